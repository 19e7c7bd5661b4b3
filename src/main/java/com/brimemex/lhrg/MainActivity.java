/*
 * Connects a Unity game to Android services. The game calls public methods here, which pass the
 * call on to the SDK agent, camera, brightness, local-notification and file-storage helpers.
 * Results go back to the game through UnitySendMessage, as a target object name, a method name and
 * a string. onCreate closes this activity if a running task already has the native Unity activity
 * as its base; otherwise Init may end the process on low RAM, then builds the helpers. Lifecycle
 * overrides call the superclass first and then the agent, which exists only when isDebugLogin is
 * false.
 */
package com.brimemex.lhrg;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends UnityPlayerActivity 
{
    private static final String TAG = "jdoe_android_log";
    private static final String PACKET_NAME = "com.brimemex.lhrg.android";
    private boolean isLogcat = true;
    /**
     * When true, Init skips creating the SDK agent. The agent-backed methods then do nothing or
     * return false or 0, and UnityInitFinished reports success to Unity itself.
     */
    public boolean isDebugLogin = false;
    private MainActivity mContext = this;
    private String packetName = "";
	private SDKAgent mAliSDKAgent = null;
	private PhoneCamera mPhoneCamera = null;
	private BrightManager mBrightManager = null;
	private XgPushSDK mXgPush = null;
	private AliYunSDK mAliyun = null;
	private WebViewActivity webdialog = null;
	private RecordVideoDialog recordVideoDialog = null;
	/**
	 * Role details pushed from Unity by SyncUserInfo; the single-space, empty and "0" defaults
	 * remain until the first sync.
	 */
	String mRoleId = " ";
	String mRoleName = " ";
	String mLv = " ";
	int mZoneId = 0;
	String mZoneName = " ";
	String mPartyName = " ";
	String mBalance = "";
	String mVip = "0";
	String mRoleCreateTime = " ";
	/**
	 * Filled by SyncUserInfo2; these keep their defaults until it is called.
	 */
	String mZoneIdStr = "";
	String mUnionId = "0";
	String mProfessionId = "0";
	String mProfessionName = "无";
	String mSex = "无";
	String mFight = "0";
	String mUnionTitleId = "0";
	String mUnionTitleName = "无";
	String mFriendList = "无";
	
	/**
	 * Set by SyncUserInfo3, which turns a null argument into "", so these never become null.
	 */
	String mServerIp = "";
	String mServerPort = "";

    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// When a running task already has the native Unity activity as its base, this instance
    	// closes before Init. No second agent or helper set is built, and the return keeps Init
    	// off a finishing activity.
    	if(isExistMainActivity(UnityPlayerNativeActivity.class))
    	{
    		mContext.LogPhone("已经存在MainActiivty,finish()!!");
    		this.finish();
    		return;
    	}

    	Init(savedInstanceState);
    }

    /**
     * Most recent intent delivered to onNewIntent; null until one arrives.
     */
    Intent onHomeIntent;
	@Override
    protected void onNewIntent(Intent intent) 
    {
		super.onNewIntent(intent);
		if (mAliSDKAgent != null)
			mAliSDKAgent.onNewIntent(intent);
		
		onHomeIntent = intent;
	}

    /**
     * Order matters here. The package name is read first so it can be logged, and Bomb may end the
     * process before any SDK starts. The agent also gets onCreate before InitSdk.
     */
    private void Init(Bundle savedInstanceState)
    {
    	packetName = getApplicationContext().getPackageName();
    	LogPhone("packetName = " + packetName);

        Bomb();

    	if (!isDebugLogin)
    	{
    		mAliSDKAgent = new SDKAgent(this);
    		mAliSDKAgent.onCreate(savedInstanceState);
    		mAliSDKAgent.InitSdk();
    	}
    	
    	mXgPush = new XgPushSDK(this);
    	mPhoneCamera = new PhoneCamera(this);
    	mBrightManager = new BrightManager(this);
    	mAliyun = new AliYunSDK(this);
    	
    	// The 1x1 GL view draws nothing. Adding it lets its renderer run onSurfaceCreated and
    	// record the GPU name in MyGLSurfaceView.gpu.
    	MyGLSurfaceView glSurfaceView = new MyGLSurfaceView(this);  
        this.addContentView(glSurfaceView, new ViewGroup.LayoutParams( 1,1)); 
    }
    
    /**
     * Resolves the class to a component and scans up to 10 running tasks for one whose base
     * activity matches. Returns false when the class does not resolve or no task matches.
     */
    private boolean isExistMainActivity(Class<?> activity)
	{
		Intent intent = new Intent(this, activity);
		ComponentName cmpName = intent.resolveActivity(getPackageManager());
		boolean flag = false;
		if (cmpName != null) { // 说明系统中存在这个activity
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
				if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
					flag = true;
					break; // 跳出循环，优化效率
				}

			}

		}
		return flag;
	}

  //---------------------------------SDK-----------------------------------------------------
    public void Login()
    {
    	// These SDK entry points pass the call to the agent and are silently skipped when no agent
    	// was created.
    	LogPhone("Android Login()");
    	if (mAliSDKAgent != null)
    		mAliSDKAgent.Login();
    }
    
    public void Logout()
    {
    	LogPhone("Android Logout()");
    	if (mAliSDKAgent != null)
    		mAliSDKAgent.Logout();
    }
    
    public void Exit()
    {
    	LogPhone("Android Exit()");
    	if (mAliSDKAgent != null)
    		mAliSDKAgent.Exit();
    }

    public void IsShowQrCodeScan()
    {
        LogPhone("IsShowQrCodeScan()");
        if (mAliSDKAgent != null)
            mAliSDKAgent.IsShowQrCodeScan();
    }

    public void ScanBusiness()
    {
        if (mAliSDKAgent != null)
            mAliSDKAgent.ScanBusiness();
    }

    public void ScanBusinessAllPlatform(String param)
    {
        LogPhone("ScanBusiness() param = " + param);
    	if (mAliSDKAgent != null)
    		mAliSDKAgent.ScanBusinessAllPlatform(param);
    }

    /**
     * Without an agent this reports "not logged in"; IsSDKInit and GetLoginCount likewise fall
     * back to false and 0.
     */
    public boolean IsHasLogin()
    {
    	if (mAliSDKAgent != null)
    		return mAliSDKAgent.IsHasLogin();
    	
    	return false;
    }

    public boolean IsSDKInit()
    {
        if (mAliSDKAgent != null)
            return mAliSDKAgent.IsSDKInit();

        return false;
    }

    public int GetLoginCount()
    {
        if (mAliSDKAgent != null)
            return mAliSDKAgent.GetLoginCount();

        return 0;
    }

    public String GetPacketName()
    {
        return packetName;
    }

    /**
     * With no agent and debug login on, this answers OnSDKInit with "success" to the CGAndroid
     * object, so the game carries on without the SDK. With no agent and debug login off, it only
     * logs.
     */
    public void UnityInitFinished()
    {
		if (mAliSDKAgent != null)
			mAliSDKAgent.UnityInitFinished();
		else
		{
			LogPhone("Debug login UnityInitFinished");
            if (isDebugLogin)
            	UnitySendMessage("CGAndroid","OnSDKInit","success");
		}
    }

    /**
     * Sets an RTC alarm one second ahead that starts this activity again, then ends the process.
     * FLAG_CANCEL_CURRENT replaces any earlier pending restart that uses request code 123456.
     */
    public void ReStart()
    {
        Intent mStartActivity = new Intent(mContext, MainActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
        // System.exit ends the process without running onDestroy, so the alarm set above is what
        // relaunches the game.
        System.exit(0);
    }
    
  //---------------------------------生命周期-----------------------------------------------------
	@Override
    protected void onStart() 
	{
		// Each lifecycle override calls the Unity base activity first, so the player handles the
		// event before the agent hears of it.
		super.onStart();
		if (mAliSDKAgent != null)
			mAliSDKAgent.onStart();
	}

	@Override
    public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		if (mAliSDKAgent != null)
			mAliSDKAgent.onAttachedToWindow();
	}

	@Override
    public void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		if (mAliSDKAgent != null)
			mAliSDKAgent.onDetachedFromWindow();
	}

	@Override
    protected void onPause() 
	{
		super.onPause();
		if (mAliSDKAgent != null)
			mAliSDKAgent.onPause();
	}

	@Override
    protected void onResume() 
	{
		super.onResume();
		
		if (mAliSDKAgent != null)
			mAliSDKAgent.onResume();
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		if (mAliSDKAgent != null)
			mAliSDKAgent.onSaveInstanceState(outState);
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (mAliSDKAgent != null)
			mAliSDKAgent.onRestoreInstanceState(savedInstanceState);
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		if (mAliSDKAgent != null)
			mAliSDKAgent.onConfigurationChanged(newConfig);
	}

	@Override
    protected void onRestart() 
	{
		super.onRestart();
		if (mAliSDKAgent != null)
			mAliSDKAgent.onRestart();
	}

	@Override
    protected void onStop() 
	{
		super.onStop();
		if (mAliSDKAgent != null)
			mAliSDKAgent.onStop();
	}

	@Override
    protected void onDestroy() 
	{
		super.onDestroy();
		
		if (mAliSDKAgent != null)
			mAliSDKAgent.onDestroy();
		// The memory reports and the battery receiver hold the activity: both stop with it.
		DebugMemory(false);
		try {
			unregisterReceiver(mBatInfoReveiver);
		} catch (IllegalArgumentException e) {
			// RegisterBattery was never called.
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// The superclass handler is not called here: the agent's answer is returned directly, or
    	// false when there is no agent.
    	if (mAliSDKAgent != null)
    		return mAliSDKAgent.onKeyDown(keyCode, event);
    	
    	return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The agent, the camera and the latest web dialog each receive every result in turn, with
		// no filtering by request code.
		if (mAliSDKAgent != null)
			mAliSDKAgent.onActivityResult(requestCode, resultCode, data);
    	
    	// mPhoneCamera is assigned in Init, so this assumes onCreate got past the duplicate-task
    	// check.
    	mPhoneCamera.onActivityResult(requestCode, resultCode, data);
    	if(webdialog != null)
    		webdialog.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
	{
        super.onWindowFocusChanged(hasFocus);
        
        if (mAliSDKAgent != null)
        	mAliSDKAgent.onWindowFocusChanged(hasFocus);
        
        // Regaining focus reapplies the brightness set through the manager; losing focus changes
        // nothing here.
        if (hasFocus == true && mBrightManager != null)
		{
	        this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					mBrightManager.onResume();
				}
			});
		}
    }

	@Override
	public void onBackPressed()
	{
		// The base class handles the press before the agent is told.
		super.onBackPressed();
        if (mAliSDKAgent != null)
        	mAliSDKAgent.onBackPressed();
    }
	
	//---------------------------------支付和上传数据-----------------------------------------------------
	public void Pay(String orderid, 
			int amount, 
			String name, 
			String id, 
			String describe, 
			String jsonparam, 
			String callbackUrl)
	{
		// Payment details are passed on unchanged; without an agent the request is dropped with no
		// callback to Unity.
		if (mAliSDKAgent != null)
        	mAliSDKAgent.Pay(orderid, amount, name, id, describe, jsonparam,callbackUrl);
	}
	
	public void SubmitUserInfo_LOGIN()
	{
		if (mAliSDKAgent != null)
			mAliSDKAgent.SubmitUserInfo_LOGIN();
	}

	public void SubmitUserInfo_LOGIN_ERROR(String str)
	{
		if (mAliSDKAgent != null)
			mAliSDKAgent.SubmitUserInfo_LOGIN_ERROR(str);
	}

	public void SubmitUserInfo_CREATE_ROLE()
	{
		if (mAliSDKAgent != null)
			mAliSDKAgent.SubmitUserInfo_CREATE_ROLE();
	}

	public void SubmitUserInfo_ROLE_LEVEL_CHANGE()
	{
		if (mAliSDKAgent != null)
			mAliSDKAgent.SubmitUserInfo_ROLE_LEVEL_CHANGE();
	}

	public void SubmitUserInfo_ROLE_EXIT()
	{
		if (mAliSDKAgent != null)
			mAliSDKAgent.SubmitUserInfo_ROLE_EXIT();
	}
	
	/**
	 * Replaces all nine role fields in one call with no null checks, so a null from Unity
	 * overwrites the default.
	 */
	public void SyncUserInfo(String RoleId, String RoleName,
			String Lv, int ZoneId,
			String ZoneName,String PartyName,
			String Balance, String Vip,String RoleCreateTime)
	{
		mRoleId = RoleId;
		mRoleName = RoleName;
		mLv = Lv;
		mZoneId = ZoneId;
		mZoneName = ZoneName;
		mPartyName = PartyName;
		mBalance = Balance;
		mVip = Vip;
		mRoleCreateTime = RoleCreateTime;
	}
	
	/**
	 * Like SyncUserInfo, every field is overwritten as given.
	 */
	public void SyncUserInfo2(String ZoneIdStr, String UnionId,
			String ProfessionId, String ProfessionName,
			String Sex,String Fight,
			String UnionTitleId, String UnionTitleName,String FriendList)
	{
		mZoneIdStr = ZoneIdStr;
		mUnionId = UnionId;
		mProfessionId = ProfessionId;
		mProfessionName = ProfessionName;
		mSex = Sex;
		mFight = Fight;
		mUnionTitleId = UnionTitleId;
		mUnionTitleName = UnionTitleName;
		mFriendList = FriendList;
	}

	/**
	 * Only ext1 and ext2 are kept, as server IP and port. RoleLevelTime and ext3 to ext7 are
	 * accepted but not stored.
	 */
	public void SyncUserInfo3(String RoleLevelTime, String ext1,
			String ext2, String ext3,
			String ext4,String ext5,
			String ext6, String ext7)
	{
		mServerIp = (ext1 == null)?"":ext1;
		mServerPort = (ext2 == null)?"":ext2;
	}
	
	public void CallByString(String typeStr, String paramStr)
	{
		if (mAliSDKAgent != null)
			mAliSDKAgent.CallByString(typeStr, paramStr);
	}

	public void ShareImage(String path, int shareType)
	{
		if (mAliSDKAgent != null)
			mAliSDKAgent.ShareImage(path, shareType);
	}
	
	public int GetAndroidVersion()
	{
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public String GetManufacture()
	{
		return android.os.Build.MANUFACTURER;
	}
	
	/**
	 * A device that reports no light sensor counts as an emulator, so real hardware without one
	 * also returns true.
	 */
	public boolean IsSimulator()
	{
	    SensorManager sensor_manager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
	    Sensor sensor = sensor_manager.getDefaultSensor(Sensor.TYPE_LIGHT);
	    
	    return (sensor == null);
	}
	
	/**
	 * Reads paramMap as a JSON object and copies each value into a string map. url and error are
	 * then taken from that map and stay "" when absent.
	 */
	public void LogEvent(String eventName, String paramMap, int sdktype)
	{
		String url="";
		String error="";
		JSONObject obj = JSON.parseObject(paramMap);

		Map<String, String> param = new HashMap<String,String>(); 
		
		for(String key: obj.keySet()){
			// getString turns non-string JSON values into text; for example, a number 3 becomes
			// "3".
			param.put(key, obj.getString(key));
		}

		if(param!=null)
		{
			if(param.containsKey("url"))
			{
				url = param.get("url");
			}
			if(param.containsKey("error"))
			{
				error = param.get("error");
			}
		}

		if("gameResReqBegin".equals(eventName))
		{
		}
		else if("gameResReqError".equals(eventName))
		{
		}
		else if("gameResReqSuccess".equals(eventName))
		{
		}
		else if("gameUpdateAssetBegin".equals(eventName))
		{
		}
		else if("gameUpdateAssetError".equals(eventName))
		{
		}
		else if("gameUpdateAssetSuccess".equals(eventName))
		{
		}
		else if("gameResDecBegin".equals(eventName))
		{
		}
		else if("gameResDecError".equals(eventName))
		{
		}
		else if("gameResDecSuccess".equals(eventName))
		{
		}
		else if("gameGetServerListBegin".equals(eventName))
		{
		}
		else if("gameGetServerListSuccess".equals(eventName))
		{
		}
		else if("gameGetServerListError".equals(eventName))
		{
		}
	}
	
	public void LogEventOnlyName(String eventName, int sdktype)
	{
		Map<String, String> param = new HashMap<String,String>();
	}

	//---------------------------------拍照-----------------------------------------------------
	public void TakePicture(String dir, String filename, boolean bcapture, int iconscale, int maxpixelnum, String func, String target, String logfunc)
	{
		mPhoneCamera.TakePicture(dir, filename, bcapture, iconscale, maxpixelnum, func, target, logfunc);
	}

	public void TakeVideo(String dir, String filename, boolean bcapture, String func, String target, String logfunc, int quality, int maxsize, int maxduration)
	{
		mPhoneCamera.TakeVideo(dir, filename, bcapture, func, target, logfunc, quality, maxsize, maxduration);
	}
	
	//---------------------------------亮度调节-----------------------------------------------------
	public void BrightnessSetValue(final float brightValue)
	{
		// The change is posted to the UI thread because window brightness must be changed there,
		// and calls from Unity arrive on another thread.
		if (mBrightManager != null)
		{
	        this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					mBrightManager.BrightnessSetValue(brightValue, false);
				}
			});
		}
	}
	
	/**
	 * Same as BrightnessSetValue, except that true is passed as the second argument.
	 */
	public void BrightnessSetValueForce(final float brightValue)
	{
		if (mBrightManager != null)
		{
	        this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					mBrightManager.BrightnessSetValue(brightValue, true);
				}
			});
		}
	}
	
	public void BrightnessRecover()
	{
		if (mBrightManager != null)
		{
	        this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Undoes the brightness changes through the manager, also on the UI thread.
					mBrightManager.BrightnessRecover();
				}
			});
		}
	}
	
	//---------------------------------WebView-----------------------------------------------------
	public void StartWebView(final String str)
	{
		// Builds a new dialog for each call and stores it in webdialog, so onActivityResult
		// reaches only the latest one.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					
					webdialog = new WebViewActivity(MainActivity.this);
					webdialog.setData(MainActivity.this,str);
					webdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					webdialog.getWindow()
					.getDecorView().setPadding(5, 5, 5, 5);
					
					WindowManager.LayoutParams lp = webdialog
					.getWindow().getAttributes();
					
					// Full screen width with height fitted to content, inside the 5-pixel decor
					// padding set above.
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					
					webdialog.getWindow().setAttributes(lp);
					webdialog.show();
				} catch (Exception e) {
					// A failure while building or showing the dialog is only printed; Unity gets
					// no callback.
					e.printStackTrace();
				}
			}
		});
	}
	
	//---------------------------------xinge-----------------------------------------------------
	public void PushLocalNotification(long id, String title, String content, String date)
	{
		// The push helper is built in Init regardless of debug login, so these calls work without
		// the SDK agent.
		if (mXgPush != null)
			mXgPush.PushLocalNotification(id, title, content, date);
	}
	
	public void PushLocalNotificationLoop(long id, String title, String content, String date, int dayloop)
	{
		if (mXgPush != null)
			mXgPush.PushLocalNotificationLoop(id, title, content, date, dayloop);
	}
	
	public void ClearLocalNotification()
	{
		if (mXgPush != null)
			mXgPush.ClearLocalNotification();
	}
	
	//---------------------------------电量-----------------------------------------------------
	private int 	lastBattery 	= -100;
	/**
	 * For each battery broadcast, stores the level and scale (0 and 100 if the extras are missing)
	 * and passes them on.
	 */
	private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
				String action = intent.getAction();
				if (Intent.ACTION_BATTERY_CHANGED.equals(action))
				{
					intLevel = intent.getIntExtra("level", 0);
					intScale = intent.getIntExtra("scale", 100);
					
					onBatteryInfoReceiver(intLevel,intScale);
				}
			}
	};
	
	private int intLevel;
	private int intScale;

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state at
	 * once and Unity gets a first report straight away.
	 */
	public void RegisterBattery()
	{
		registerReceiver(mBatInfoReveiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	/**
	 * Reports only changes of 3 points or more. Because lastBattery starts at -100, the first
	 * reading in the 0 to 100 range is always sent. Example: level 57 and scale 200 give 28 by
	 * integer division; with lastBattery at 50, a reading of 52 is skipped and 47 is sent, making
	 * 47 the new baseline.
	 */
	private void onBatteryInfoReceiver(int intLevel, int intScale)
	{
		int nowBattery = intLevel * 100 / intScale;
		if (nowBattery != lastBattery && 
	        Math.abs(nowBattery-lastBattery) >= 3)
		{
			lastBattery = nowBattery;
			String battery = String.valueOf(nowBattery);
			String str = "battery_receiver:battery=" + battery;
			UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
		}
		return;
	}

	//---------------------------------AliYun-----------------------------------------------------
	public void InitAliYunByData(String accessKeyId, 
			String secretKeyId, 
			String endPoint, 
			String bucket)
	{
		if (mAliyun != null)
			mAliyun.InitAliYunByData(accessKeyId, secretKeyId, endPoint, bucket);
	}
	
	public void UpLoadFileBucket(String bucket, String key, String filePath)
	{
		if (mAliyun != null)
			mAliyun.UpLoadFileBucket(bucket, key, filePath);
	}
	
	public void UploadFile(String key, String filePath)
	{
		if (mAliyun != null)
			mAliyun.UploadFile(key, filePath);
	}
	
	public void DownloadFile(String bucket, String key, String filePath,
			boolean isOverride) 
	{
		mContext.LogPhone("安卓调用下载接口，filePath = "+filePath);
		if (mAliyun != null)
			mAliyun.DownloadFile(bucket, key, filePath, isOverride);
	}

    //---------------------------------Bomb-----------------------------------------------------
    public void Bomb()
    {
    	// Compares the total RAM from AndroidTool with 1300. Below that, the activity finishes and
    	// the process kills itself, so nothing after Bomb in Init runs.
    	float Ram = AndroidTool.getTotalRamInt(mContext);
    	if(Ram < 1300)
    	{
    		LogPhone("内存过小，炸掉!! Ram = "+Ram);
    		this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
    	}
    }

	public String MakePhotoDir()
	{
		// Returns the public DCIM path as a string; it does not create the folder or check that
		// storage is mounted.
		File path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		String pathstring=path.getAbsolutePath();
		LogPhone("MakePhotoDir = "+pathstring);

		return pathstring;
	}

	public void NotifyAlbum(String target)
	{
		Uri targeturi = Uri.parse("file://" + target); 
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targeturi));
	}
	
	Timer timer = null;
	/**
	 * false cancels and drops the timer. true schedules a report every 1000 ms, starting at once.
	 * Calling true twice adds a second task to the same timer, so reports arrive twice a second
	 * until false is passed.
	 */
	public void DebugMemory(boolean isDebug)
	{
		if(isDebug == false)
		{
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
		}
		else
		{
			if(timer == null)
			{
				timer = new Timer();
			}
			
			TimerTask task = new TimerTask()
			{
				public void run()
				{
					SyncMemory();
				}
			};

			timer.scheduleAtFixedRate(task, 0, 1000);
		}
	}
	
	/**
	 * Queries only this process, so the array has one entry. Reports private dirty, shared dirty
	 * and total PSS, all in kB, as for example "memory:USS=1200,RSS=300,PSS=1500". Runs on the
	 * timer's thread.
	 */
	public void SyncMemory()
	{
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		
		Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]
		{ 
			android.os.Process.myPid()
		});

		for (Debug.MemoryInfo pidMemoryInfo: memoryInfoArray)
		{
			int USS = pidMemoryInfo.getTotalPrivateDirty();
			int RSS = pidMemoryInfo.getTotalSharedDirty();
			int PSS = pidMemoryInfo.getTotalPss();
			
			String str = "memory:" + "USS=" + USS + ",RSS=" + RSS + ",PSS=" + PSS;
			UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
		}
	}
	
	@Override
	public void onTrimMemory(int level) 
	{
		super.onTrimMemory(level);
		if(mAliSDKAgent != null){
			if(mAliSDKAgent.IsHasLogin())
	        {
		        if (level == TRIM_MEMORY_RUNNING_LOW) 
		        {
		        	String str = "onTrimMemory:level=" + level;
		        	UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
		        }
		        else if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		        {
		        	String str = "onTrimMemory:level=" + level;
		        	UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
				} 
		        else if (level == TRIM_MEMORY_RUNNING_MODERATE)
		        {
		        	// All three running levels send the same message format.
		        	String str = "onTrimMemory:level=" + level;
		        	UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
				}
	        }
		}
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Uses the same agent-and-login condition as onTrimMemory and sends the bare text
		// "onLowMemory".
		if(mAliSDKAgent != null)
		{
			if(mAliSDKAgent.IsHasLogin())
            {
				String str = "onLowMemory";
	        	UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
			}
		}
	}
	
	public void StartVideoRecord()
	{
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
				
					// Each call builds a new dialog with the fixed name "myVideo.3gp" under
					// "/sdcard/" and replaces the earlier reference; the layout matches the web
					// dialog.
					recordVideoDialog = new RecordVideoDialog(MainActivity.this, "/sdcard/", "myVideo.3gp", MainActivity.this);
					recordVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					recordVideoDialog.getWindow()
					.getDecorView().setPadding(5, 5, 5, 5);
					
					WindowManager.LayoutParams lp = recordVideoDialog
					.getWindow().getAttributes();
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					
					recordVideoDialog.getWindow().setAttributes(lp);
					recordVideoDialog.show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	//---------------------------------System-----------------------------------------------------
    public void UnitySendMessage(String nameObj, String nameFunc, String msg)
    {
    	// Every callback to the game passes through here. Unity finds the GameObject by name and
    	// calls the named method with msg as its single string argument.
    	UnityPlayer.UnitySendMessage(nameObj, nameFunc, msg);
    }

    public void LogPhone(String log)
    {
    	// isLogcat starts true and this class never changes it, so every LogPhone call reaches
    	// logcat.
    	if(isLogcat)
    		Log.i(TAG, log);
    }

	public void OnSdkInitSucess()  // 初始化成功调用
    {
        // In this class, permission checks start only from this callback, after SDK
        // initialisation, not from onCreate.
        PermissionUtil.checkPermissions(this);
    }
}
