/*
 * Recording indicator: it inflates a mic image and a hint text, loads three volume drawables, and
 * creates an EaseVoiceRecorder from a Handler and the drawable count. The handler swaps the mic
 * image to volumeDrawables[msg.what], so any message posted to it must carry what from 0 to 2. The
 * two file getters pass through to the recorder.
 */
package com.pribelio.doctor.hxchat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.model.EaseVoiceRecorder;

/**
 * 录音动画及逻辑
 */
public class EaseVoiceRecorderView extends RelativeLayout {

	protected Context context;
	protected EaseVoiceRecorder recorder;
	protected Drawable[] volumeDrawables;
	protected ImageView micImage;
	protected TextView recordingHint;
	protected PowerManager.WakeLock wakeLock;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so the image
	 * swap runs there even if messages are posted from another thread.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A what value outside 0 to 2 would index past the array.
			micImage.setImageDrawable(volumeDrawables[msg.what]);
		}
	};

	public EaseVoiceRecorderView(Context context) {
		super(context);
		init(context);
	}

	public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EaseVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.ease_widget_voice_recorder, this);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		volumeDrawables = new Drawable[] { getResources().getDrawable(R.drawable.pop_voice),
				getResources().getDrawable(R.drawable.pop_voice1), getResources().getDrawable(R.drawable.pop_voice2) };
		wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		// The recorder gets the count, 3, so the levels it posts can match the indexes the handler
		// uses.
		recorder  = new EaseVoiceRecorder(handler, volumeDrawables.length);
	}

	public String getVoiceFileName() {
		return recorder.getVoiceFileName();
	}
	
	public String getVoiceFilePath() {
		return recorder.getVoiceFilePath();
	}
}
