/*
 * Records microphone audio as AMR narrow-band into a temp folder under the app directory, one file
 * per recording named by its start timestamp. startRecording stops any earlier recording and
 * returns 0 on success. It returns 2 when setup or start fails, and 3 when start fails during a
 * call. stopRecording returns that timestamp, and getRecordFile and deleteRecord take it to find
 * the file again. getSampleLength gives whole seconds since the start.
 */
package com.pribelio.doctor.activity.im;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.pribelio.common.util.FileUtil;
import com.pribelio.common.util.LogUtil;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

	Context context;
	MediaRecorder recorder;
	long startTime = 0;
	int sampleLength = 0;

	File recordFile = null;
	private long fileTimestamp;

	public VoiceRecorder(Context context) {
        this.context = context;
	}
	/**
	 * With clear true the file is deleted before the recorder stops; recordFile must already have
	 * been set by startRecording.
	 */
	public long stopRecording(boolean clear) {
        if(clear && recordFile.exists()){
            recordFile.delete();
        }

		if (recorder != null) {
			try {
				recorder.setOnErrorListener(null);
				recorder.stop();
				recorder.release();
				recorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			long stopTime = System.currentTimeMillis();
			LogUtil.debug("VoiceRecorder", "停止录音时间:" + stopTime);
			LogUtil.debug("VoiceRecorder", "录音总时长:" + (stopTime - startTime));
			// Integer division drops the fraction, so 7,999 ms gives 7 s.
			sampleLength = (int) ((stopTime - startTime) / 1000);

			LogUtil.debug("VoiceRecorder", "mSampleLength:" + sampleLength);
			LogUtil.debug("VoiceRecorder", "recoder file path:" + recordFile.getPath() + "file len:" + recordFile.length());
		}

		return fileTimestamp;
	}

	public synchronized File getSampleDir() {
		File sampleDir = new File(FileUtil.getAppDirectory() + "/temp");
		if (!sampleDir.exists()) {
			sampleDir.mkdirs();
		}
		LogUtil.verbose("lw", "sampleDir-->" + sampleDir.getAbsolutePath()
				+ sampleDir.exists());
		return sampleDir;
	}

    public File getRecordFile(long timestamp){
        File sound = new File(getSampleDir(), timestamp + ".amr");
        if ( !sound.exists() )
            return null;
        return sound;
    }

	public int startRecording() {
		int errorCode = 0;
		stop();
		sampleLength = 0;

		fileTimestamp = System.currentTimeMillis();
		recordFile = new File(getSampleDir(), fileTimestamp + ".amr");
		// The empty file is created ahead of time; if createNewFile fails, the error is only
		// logged and setup goes on.
		if (!recordFile.exists()) {
			try {
				recordFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			if (recorder == null) {
				recorder = new MediaRecorder();
			} else {
				recorder.reset();
			}
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordFile.getAbsolutePath());
			recorder.prepare();
		} catch (Exception e) {
			recorder.reset();
			recorder.release();
			recorder = null;
			return 2;
		}

		try {
			recorder.start();
		} catch (Exception e) {
			// The audio mode is read only after start fails, to tell a busy call line (3) from
			// other errors (2).
			AudioManager audMgt = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			boolean isOnCall = (audMgt.getMode() == AudioManager.MODE_IN_CALL)
					|| (audMgt.getMode() == AudioManager.MODE_IN_COMMUNICATION);
			recorder.reset();
			recorder.release();
			recorder = null;
			if (isOnCall) {
				return 3;
			} else {
				return 2;
			}
		}

		// Set only after a successful start, so a failed start leaves the previous value in place.
		startTime = System.currentTimeMillis();

		return errorCode;
	}

    public boolean deleteRecord(long timestamp){
        File f = getRecordFile(timestamp);
        if ( null != f){
            return f.delete();
        }
        return false;
    }

	public long stop() {
		return stopRecording(false);
	}

	public int getSampleLength() {
		long stopTime = System.currentTimeMillis();
		// Also overwrites sampleLength, counting from startTime even while recording is still
		// running.
		sampleLength = (int) ((stopTime - startTime) / 1000);
		return sampleLength;
	}
}
