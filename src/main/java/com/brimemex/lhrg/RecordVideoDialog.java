/*
 * Shows a live preview of camera 0 on a SurfaceView inside a dialog and records it with
 * MediaRecorder to mPath plus mName. Creating the surface opens the camera and starts the preview;
 * the first press of the button hands the camera to the recorder and starts recording. A second
 * press, the back key or loss of the surface stops recording, releases the camera and restores
 * brightness through MainActivity. The recording settings live in a SetData object filled in init
 * and adjusted by startPreview.
 */
package com.brimemex.lhrg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class RecordVideoDialog extends Dialog implements SurfaceHolder.Callback,
		View.OnClickListener {

	private String mPath;
	private String mName;
	private SurfaceView surfaceview;
	private Button startBtn;
	private Button timeText;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediarecorder;
	private Context mcontext;
	private Handler handler;
	private boolean mIsSufaceCreated = false;
	private static final int CAMERA_ID = 0;
	private Camera mCamera;
	private int count = 0;
	SetData sData;
	/**
	 * False until the first press; the next press stops and dismisses instead of recording.
	 */
	private boolean click = false;
	public final int ENDING = 1;
	private MainActivity mMainActivity;
	/**
	 * WIDTH and HEIGHT start as the wanted size and are replaced by the largest supported preview
	 * size that fits inside it.
	 */
	public class SetData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public int WIDTH ;// 设置视频宽度

		public int HEIGHT;// 设置视频高度

		public int FPS ; // 设置视频录制帧率

		public int FORMAT ;

		public boolean HIGHDEFINE ;

		/**
		 * Multiplied by 64 KiB to give the video bit rate: 15 gives 983,040 bits per second.
		 */
		public int FREQUENCY ;

		public int VC;

		public int AC;

		/**
		 * Maximum recording length in milliseconds for setMaxDuration; 30000 is 30 seconds.
		 */
		public int TIME ;

	}
	
	public RecordVideoDialog(Context context, String path, String name, MainActivity mainActivity) {
		super(context);
		mcontext = context;
		mPath = path;
		mName = name;
		mMainActivity = mainActivity;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	private void init() {	
		RelativeLayout mLayout = new RelativeLayout(mcontext);

		timeText = new Button(mcontext);
		RelativeLayout.LayoutParams layoutText = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		timeText.setLayoutParams(layoutText);		
		timeText.setGravity(Gravity.BOTTOM);	
		timeText.setText("00:00");
		
		startBtn = new Button(mcontext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		startBtn.setLayoutParams(layoutParams);
		startBtn.setGravity(Gravity.BOTTOM);
		startBtn.setOnClickListener(this);
		int  video_startID;
		// The button images are looked up by name among the app's drawables at run time; a missing
		// name gives id 0 and no background.
		video_startID = mcontext.getResources().getIdentifier("video_start", "drawable", mcontext.getPackageName());
		startBtn.setBackgroundResource(video_startID);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		surfaceview = new SurfaceView(mcontext);
		
		surfaceview.setLayoutParams(params);
		final SurfaceHolder holder = surfaceview.getHolder();
		// The callback ties opening and releasing the camera to the surface's life.
		holder.addCallback(this);
		sData = new SetData();
		sData.WIDTH = 800;// 设置视频宽度
		sData.HEIGHT = 480;// 设置视频高度
		sData.FPS = 15; // 设置视频录制帧率
		sData.FORMAT = MediaRecorder.OutputFormat.MPEG_4;
		sData.HIGHDEFINE = false;
		sData.FREQUENCY = 15;
		sData.VC = MediaRecorder.VideoEncoder.H264;
		sData.AC = MediaRecorder.AudioEncoder.DEFAULT;
		sData.TIME = 30000;
		// Views added later draw on top, so both buttons sit over the preview.
		mLayout.addView(surfaceview);

		mLayout.addView(startBtn);
		mLayout.addView(timeText);
		setContentView(mLayout);
	}
	/**
	 * Runs with the camera already unlocked and the preview surface live, since the recorder takes
	 * over both.
	 */
	public void initRecord(int width,int height) {
		mediarecorder = new MediaRecorder(); 
		mediarecorder.reset();
		mediarecorder.setCamera(mCamera);
		// 这两项需要放在setOutputFormat之前
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// 这两项需要放在setOutputFormat之后
		if (sData.HIGHDEFINE) {
			CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			mediarecorder.setProfile(camcorderProfile);
		} else {
			mediarecorder.setOutputFormat(sData.FORMAT);
			mediarecorder.setAudioEncoder(sData.AC);
			mediarecorder.setVideoEncoder(sData.VC);
		}

		// 设置视频录制的分辨率。必须放在设置编码和格式的后面，否则报错
		mediarecorder.setVideoSize(width,height);
		
		// 设置video编码比特率
		mediarecorder.setVideoEncodingBitRate(sData.FREQUENCY * 64 * 1024);
		// 设置最大录制时间（放在Format之前就报错）
		mediarecorder.setMaxDuration(sData.TIME);

		//设置录像文件输出地址
		mediarecorder.setOutputFile(mPath + mName );	

		//预览
		mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
			
		try {
			// prepare has to succeed before start; either failure lands in the catch below.
			mediarecorder.prepare();
			mediarecorder.start();
			int  video_endingID;
			video_endingID = mcontext.getResources().getIdentifier("video_ending", "drawable", mcontext.getPackageName());
			startBtn.setBackgroundResource(video_endingID);
			showGuideView();
			
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
			// Nothing records: the recorder goes, and the next press tries again.
			mediarecorder.release();
			mediarecorder = null;
			click = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the first back event counts, not auto-repeats, and the recorder and camera are
		// stopped before the dialog goes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			stopPreview();
			this.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("VideoRecorder", "surfaceCreated");
		// The camera is opened only once the surface exists, because the preview needs it as its
		// display.
		surfaceHolder = holder;
		mIsSufaceCreated = true;
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceview = null;
		surfaceHolder = null;
		mIsSufaceCreated = false;
		// A recording in progress is stopped and finished before its camera is released, and
		// the full brightness that startPreview forced is undone.
		stopPreview();
	}

	/**
	 * Returns with no preview when camera 0 can't be opened, leaving mCamera unset, so onClick
	 * then starts no recording.
	 */
	private void startPreview() {
		try {
			mCamera = Camera.open(CAMERA_ID);
		} catch (RuntimeException ex) {
			Log.i("VideoRecorder", ex.toString());
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		// 获取当前最佳分辨率下的大小
		Camera.Size size = getBestPreviewSize(sData.WIDTH, sData.HEIGHT,
				parameters);
		// With no supported size inside WIDTH by HEIGHT, the camera keeps its own preview size and
		// sData keeps the wanted numbers.
		if (size != null) {
			sData.WIDTH = size.width;
			sData.HEIGHT = size.height;
			parameters.setPreviewSize(size.width, size.height);
		}
		// setParameters throws on a mode or rate that the camera doesn't list.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		List<Integer> rates = parameters.getSupportedPreviewFrameRates();
		if (rates != null && rates.contains(sData.FPS))
			parameters.setPreviewFrameRate(sData.FPS);
		RefreshCamera();
		mCamera.setParameters(parameters);

		try {
			mCamera.setPreviewDisplay(surfaceHolder);
		} catch (Exception ex) {
		}
		mCamera.startPreview();
		// Full brightness holds while the preview runs; stopPreview restores it.
		mMainActivity.BrightnessSetValueForce(1.0f);

	}

	/**
	 * Sets the display orientation to 90 minus the screen rotation, modulo 360: ROTATION_0 gives
	 * 90, ROTATION_180 gives 270. mcontext has to be an Activity, or the cast throws.
	 */
	public void RefreshCamera() {
		if (mCamera == null) {
			return;
		}
		int rotation = ((Activity) mcontext).getWindowManager()
				.getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			mCamera.setDisplayOrientation(90);
			break;
		case Surface.ROTATION_90:
			mCamera.setDisplayOrientation(0);
			break;
		case Surface.ROTATION_180:
			mCamera.setDisplayOrientation(270);
			break;
		case Surface.ROTATION_270:
			mCamera.setDisplayOrientation(180);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Can run again after a full stop: both fields are null then, and only the brightness restore
	 * repeats.
	 */
	private void stopPreview() {
		if (mediarecorder != null) {
			// stop() throws on a recorder that was never started or got no data yet.
			try {
				mediarecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediarecorder.release();
			mediarecorder = null;

		}

		if (mCamera != null) {		
			try {
				// The preview display is detached first; an error there is ignored since the
				// camera is released right after.
				mCamera.setPreviewDisplay(null);
			} catch (Exception e) {

			}

			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;

		}
		mMainActivity.BrightnessRecover();
	}
	
	/**
	 * Returns the supported preview size with the largest area whose sides both fit within width
	 * and height, or null if none fits. Example: for 800x480 and sizes 1280x720, 800x480 and
	 * 640x480, 1280x720 is too wide and 800x480 beats 640x480.
	 */
	private Camera.Size getBestPreviewSize(int width, int height,
			Camera.Parameters parameters) {
		Camera.Size result = null;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					// On equal areas the size found first is kept.
					if (newArea > resultArea) {
						result = size;
					}
				}
			}
		}

		return result;
	}
	
	private void end() {
		this.dismiss();
	}
	
	private void showGuideView() {

	}
	public void onClick(View v) {
		if (v == startBtn) {
			
			// 第一次点击开始录制，第二次点击停止录制并关闭
			if (!click) {
				click = true;
				if (count < 1 && mCamera != null) {
					// unlock lets MediaRecorder take the camera through setCamera in initRecord.
					mCamera.unlock();
					try {
						Log.i("VideoRecorder", "initRecord");
						initRecord(sData.WIDTH,sData.HEIGHT);
					} catch (java.lang.RuntimeException e) { 
						mediarecorder.release();  
						initRecord(sData.WIDTH,sData.HEIGHT);
					}
				}
			}
			else{
				Log.i("VideoRecorder", "stopPreview");
				// Second press: the recording is stopped and finished, the camera released and the
				// dialog closed.
				stopPreview();
				end();
			}

		}
	}
	
}
