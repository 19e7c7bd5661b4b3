/*
 * Keeps three pieces of state: mInit, which InitSdk sets and which gates the OnSDKInit message,
 * mLogin, which Login and Logout toggle, and mLoginCount, which only grows and is echoed in each
 * login answer.
 */
package com.brimemex.lhrg;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Stand-in for the channel SDK's agent (sign-in, payment, share, QR scan, data reporting), a
 * sign-in and billing service that is not rebuilt here. Login signs in a local guest, Pay always
 * answers unpaid, and the rest only log. Answers reach the game as
 * OneSDKListener.SDKCallbackUnity("name:key=value,..."), result 0 for success and 5 for failure.
 */
public class SDKAgent {
	private static final String TAG = "SDKAgent";

	private MainActivity mActivity;
	private boolean mInit = false;
	private boolean mLogin = false;
	private int mLoginCount = 0;

	public SDKAgent(MainActivity activity) {
		mActivity = activity;
	}

	private void callback(String str) {
		mActivity.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
	}

	private void submit(String type) {
		MainActivity a = mActivity;
		Log.i(TAG, "submit " + type + ": roleId=" + a.mRoleId + ",roleName=" + a.mRoleName + ",lv=" + a.mLv
				+ ",zoneId=" + a.mZoneId + ",zoneName=" + a.mZoneName + ",partyName=" + a.mPartyName
				+ ",balance=" + a.mBalance + ",vip=" + a.mVip + ",roleCreateTime=" + a.mRoleCreateTime
				+ ",zoneIdStr=" + a.mZoneIdStr + ",unionId=" + a.mUnionId + ",professionId=" + a.mProfessionId
				+ ",professionName=" + a.mProfessionName + ",sex=" + a.mSex + ",fight=" + a.mFight
				+ ",unionTitleId=" + a.mUnionTitleId + ",unionTitleName=" + a.mUnionTitleName
				+ ",friendList=" + a.mFriendList + ",serverIp=" + a.mServerIp + ",serverPort=" + a.mServerPort);
	}

	public void InitSdk() {
		mInit = true;
	}

	public boolean IsSDKInit() {
		return mInit;
	}

	public void UnityInitFinished() {
		// Called before InitSdk, this sends nothing.
		if (mInit)
			mActivity.UnitySendMessage("CGAndroid", "OnSDKInit", "success");
	}

	public void Login() {
		mLogin = true;
		mLoginCount++;
		callback("login:result=0,uid=guest,count=" + mLoginCount);
	}

	public void Logout() {
		mLogin = false;
		callback("logout:result=0");
	}

	public boolean IsHasLogin() {
		return mLogin;
	}

	public int GetLoginCount() {
		return mLoginCount;
	}

	public void Exit() {
		mActivity.finish();
	}

	public void Pay(String orderid, int amount, String name, String id, String describe, String jsonparam, String callbackUrl) {
		Log.i(TAG, "Pay orderid=" + orderid + ",amount=" + amount + ",id=" + id);
		callback("pay:orderid=" + orderid + ",result=5");
	}

	public void SubmitUserInfo_LOGIN() {
		submit("LOGIN");
	}

	public void SubmitUserInfo_LOGIN_ERROR(String str) {
		Log.i(TAG, "submit LOGIN_ERROR: " + str);
	}

	public void SubmitUserInfo_CREATE_ROLE() {
		submit("CREATE_ROLE");
	}

	public void SubmitUserInfo_ROLE_LEVEL_CHANGE() {
		submit("ROLE_LEVEL_CHANGE");
	}

	public void SubmitUserInfo_ROLE_EXIT() {
		submit("ROLE_EXIT");
	}

	public void IsShowQrCodeScan() {
		Log.i(TAG, "IsShowQrCodeScan");
	}

	public void ScanBusiness() {
		Log.i(TAG, "ScanBusiness");
	}

	public void ScanBusinessAllPlatform(String param) {
		Log.i(TAG, "ScanBusinessAllPlatform " + param);
	}

	public void CallByString(String typeStr, String paramStr) {
		Log.i(TAG, "CallByString " + typeStr + " " + paramStr);
	}

	public void ShareImage(String path, int shareType) {
		Log.i(TAG, "ShareImage " + path + " " + shareType);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onCreate(Bundle savedInstanceState) { Log.i(TAG, "onCreate"); }
	public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent"); }
	public void onStart() { Log.i(TAG, "onStart"); }
	public void onRestart() { Log.i(TAG, "onRestart"); }
	public void onResume() { Log.i(TAG, "onResume"); }
	public void onPause() { Log.i(TAG, "onPause"); }
	public void onStop() { Log.i(TAG, "onStop"); }
	public void onDestroy() { Log.i(TAG, "onDestroy"); }
	public void onAttachedToWindow() { Log.i(TAG, "onAttachedToWindow"); }
	public void onDetachedFromWindow() { Log.i(TAG, "onDetachedFromWindow"); }
	public void onSaveInstanceState(Bundle outState) { Log.i(TAG, "onSaveInstanceState"); }
	public void onRestoreInstanceState(Bundle savedInstanceState) { Log.i(TAG, "onRestoreInstanceState"); }
	public void onConfigurationChanged(Configuration newConfig) { Log.i(TAG, "onConfigurationChanged"); }
	public void onWindowFocusChanged(boolean hasFocus) { Log.i(TAG, "onWindowFocusChanged " + hasFocus); }
	public void onBackPressed() { Log.i(TAG, "onBackPressed"); }
	public void onActivityResult(int requestCode, int resultCode, Intent data) { Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode); }
}
