/*
 * Asks, with command 498, for the download key of a media file named by the last path segment of a
 * URL. The request is sent with a fixed tourist user_id, and the download_key string from the
 * reply is returned.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;

/**
 * 获取到媒体文件的下载令牌
 */
public class DownloadKeyRequest extends Request{

	private String fileName;
	
	public DownloadKeyRequest(Context context,String url) {
		super(context);
		setCmdId(498);
		
		if(!TextUtils.isEmpty(url)){
			// Split drops trailing empty parts: "a/b/c.amr" gives "c.amr", "a/b/" gives "b", and a
			// URL made only of slashes gives no parts and falls to ERROR_URL.
			String[] ss = url.split("/");
			int length = ss.length;
			if(ss != null && length > 0){
				fileName = ss[length -1];
				LogUtil.verbose("GetDownloadKeyRequest", "fileName :"+fileName);
			}else{
				LogUtil.error("GetDownloadKeyRequest", "download url error , url :"+url);
				fileName = "ERROR_URL";
			}
		}else{
			LogUtil.error("GetDownloadKeyRequest", "download url is empty !");
			fileName = "ERROR_URL";
		}
	}
	
	public String parseDownloadKey(PacketBuff buff){
		String key = buff.getString("download_key");
		// 下载令牌不写入日志
		LogUtil.debug("GetDownloadKeyRequest", "realUrl received");
		return key;
	}
	
	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", "pribelio_tourist");
		buff.putString("file_name", fileName);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff reader) {
		return parseDownloadKey(reader);
	}

}
