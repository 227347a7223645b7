/*
 * Requests upload details under command 89. onPacket sends the fixed op code req_upload together
 * with the message type from setMsgType. The reply's file type, file name and upload service come
 * back in a FileUploadInfo.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class FileUploadRequest extends Request {
	/**
	 * These share msgType's int kind, but setMsgType accepts any int, so nothing limits msgType to
	 * them.
	 */
	public static int TYPE_1 = 1;
	public static int TYPE_IMAGE = 2;
	public static int TYPE_VOICE = 3;
	public static int TYPE_4 = 4;
	public static int TYPE_5 = 5;
	public static int TYPE_LOG = 6;
	int msgType;

	public FileUploadRequest(Context context) {
		super(context);
		setCmdId(89);
	}

	/**
	 * 解析文件上传信息
	 */
	public FileUploadInfo parseUploadInfo(PacketBuff in) {
		FileUploadInfo fileUploadInfo = new FileUploadInfo();
		fileUploadInfo.setFileType(in.getString("file_type"));
		fileUploadInfo.setFileName(in.getString("file_name"));
		fileUploadInfo.setUploadService(in.getString("upload_service"));

		return fileUploadInfo;
	}
	
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("op_code", "req_upload");
		buff.putInt("msg_type", msgType);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseUploadInfo(buff);
	}

	/**
	 * FileUploadInfo is an inner, non-static class, so each instance is tied to the
	 * FileUploadRequest that created it. parseUploadInfo is where its three strings are filled.
	 */
	public class FileUploadInfo {
		String fileType;
		String uploadService;
		String fileName;

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public String getUploadService() {
			return uploadService;
		}

		public void setUploadService(String uploadService) {
			this.uploadService = uploadService;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

	}

}
