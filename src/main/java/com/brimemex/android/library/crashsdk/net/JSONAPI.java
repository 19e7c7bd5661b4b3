/*
 * Builds the JSON bodies exchanged with the crash server and signs them. generateHeadJSON gathers
 * app, user-strategy and device data into a HeaderJSON. The init and upload builders copy its app
 * id, add timestamp and time zone, then call sign, which mixes the header's fields with the body's
 * fields and the app key. Each builder serializes its result with Moshi only to log it and returns
 * the object; the separate 2String methods produce the string to send.
 */
package com.brimemex.android.library.crashsdk.net;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brimemex.android.framework.utilssdk.device.DeviceUtils;
import com.brimemex.android.library.crashsdk.log.Logger;
import com.brimemex.android.library.crashsdk.net.json.DeviceInfoJSON;
import com.brimemex.android.library.crashsdk.net.json.HeaderJSON;
import com.brimemex.android.library.crashsdk.net.json.PostInitJSON;
import com.brimemex.android.library.crashsdk.net.json.PostUploadJSON;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

public final class JSONAPI
{
	private static Logger	LOG	= Logger.getLogger( JSONAPI.class );
	
	/** 生成头部json数据 */
	public static HeaderJSON generateHeadJSON(Context ctx)
	{
		HeaderJSON jsonObj = new HeaderJSON();
		try
		{
			// If the package lookup fails nothing has been set yet, so an empty HeaderJSON is
			// returned.
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(),0 );
			
			jsonObj.setProcessName( DeviceUtils.getProcessName( ctx ) );
			jsonObj.setSdkVersion( "1.3.2" );
			jsonObj.setPackageName( packageInfo.packageName );
			jsonObj.setAppId( CrashCore.sUserStrategy.getAppID() );
			jsonObj.setAppVersion( packageInfo.versionName + "(" + packageInfo.versionCode + ")" );
			jsonObj.setChannel( CrashCore.sUserStrategy.getAppChannel() );
			jsonObj.setSubChannel( CrashCore.sUserStrategy.getAppSubChannel() );
			
			DeviceInfoJSON deviceInfoJSON = new DeviceInfoJSON();
			
			deviceInfoJSON.setDeviceId( DeviceUtils.getUniqueDeviceUUID( ctx ) );
			deviceInfoJSON.setDeviceType( Build.BRAND );
			deviceInfoJSON.setDeviceModel( Build.MODEL );
			deviceInfoJSON.setDeviceSys( Build.VERSION.RELEASE );
			deviceInfoJSON.setDeviceName( Build.MODEL );
			// 获取磁盘空间
			if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
			{
				File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
				StatFs stat = new StatFs( path.getPath() );
				long blockSize = stat.getBlockSizeLong(); // 获取block的SIZE
				long totalBlocks = stat.getBlockCountLong(); // 获取BLOCK数量
				long availableBlocks = stat.getAvailableBlocksLong(); // 可使用的Block的数量
				// Sizes are whole gigabytes, truncated: 30,000,000 blocks of 4096 bytes is
				// 122,880,000,000 bytes, which divided by 1,073,741,824 gives "114G". When
				// external storage isn't mounted the disk fields stay unset.
				deviceInfoJSON.setDiskTotal( ( totalBlocks * blockSize ) / ( 1024 * 1024 * 1024 ) + "G" );
				deviceInfoJSON.setDiskFree( ( blockSize * availableBlocks ) / ( 1024 * 1024 * 1024 ) + "G" );
			}
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			ActivityManager mActivityManager = (ActivityManager)ctx.getSystemService( Context.ACTIVITY_SERVICE );
			mActivityManager.getMemoryInfo( outInfo );
			// Same truncation: 4,000,000,000 bytes gives 3.73, reported as "3G", and anything
			// under one gigabyte reports "0G".
			deviceInfoJSON.setRamTotal( outInfo.totalMem / ( 1024 * 1024 * 1024 ) + "G" );
			deviceInfoJSON.setRamFree( outInfo.availMem / ( 1024 * 1024 * 1024 ) + "G" );
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
			{
				BatteryManager manager = (BatteryManager)ctx.getSystemService( Context.BATTERY_SERVICE );
				deviceInfoJSON.setBatteryFree( manager.getIntProperty( BatteryManager.BATTERY_PROPERTY_CAPACITY )
						+ "%" );
			} else
			{
				IntentFilter ifilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
				// Registering a null receiver for the sticky battery broadcast just returns its
				// last intent.
				Intent batteryStatus = new ContextWrapper( ctx.getApplicationContext() ).registerReceiver( null,ifilter );
				int level = batteryStatus.getIntExtra( BatteryManager.EXTRA_LEVEL,-1 );
				int scale = batteryStatus.getIntExtra( BatteryManager.EXTRA_SCALE,-1 );
				// Level is scaled to percent: level 180 of scale 200 gives 18000 / 200 = 90,
				// reported as "90%".
				deviceInfoJSON.setBatteryFree( ( level * 100 ) / scale + "%" );
			}
			// 1 for portrait, 2 for any other orientation.
			deviceInfoJSON.setOrientation( ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2 );
			WindowManager wm = (WindowManager)ctx.getSystemService( Context.WINDOW_SERVICE );
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics( outMetrics );
			// Reported as width*height, e.g. "1080*1920".
			deviceInfoJSON.setScreenResolution( outMetrics.widthPixels + "*" + outMetrics.heightPixels );
			deviceInfoJSON.setLanguage( Locale.getDefault().getLanguage() );
			deviceInfoJSON.setCountry( Locale.getDefault().getCountry() );
			deviceInfoJSON.setOsType( "android" );
			deviceInfoJSON.setArch( Build.CPU_ABI );
			deviceInfoJSON.setNetType( DeviceUtils.getNetworkState( ctx ) );
			deviceInfoJSON.setRoot( DeviceUtils.isRoot() ? 1 : 0 );
			deviceInfoJSON.setRom( DeviceUtils.getRom() );
			
			jsonObj.setDeviceInfo( deviceInfoJSON );

			
		} catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}
		
		return jsonObj;
	}
	
	/** 生成头部json数据 String格式 */
	public static String generateHeadJSON2String(Context ctx)
	{
		HeaderJSON headerJSON = generateHeadJSON( ctx );
		Moshi moshi = new Moshi.Builder().build();
		JsonAdapter jsonAdapter = moshi.adapter( HeaderJSON.class );
		String headerJSONStr = jsonAdapter.toJson( headerJSON );
		LOG.debug( "HeaderJSON：" + headerJSONStr );
		
		return headerJSONStr;
	}
	
	/** 生成初始化服务器的json */
	public static PostInitJSON generatePostInitJSON(HeaderJSON headerJSON)
	{
		PostInitJSON postInitJSON = new PostInitJSON();
		
		postInitJSON.setAppId( headerJSON.getAppId() );
		// Seconds since the epoch.
		postInitJSON.setTimestamp( System.currentTimeMillis() / 1000 );
		// Whole hours, truncated: an offset of +5:30 is 19,800,000 ms / 3,600,000 = 5.
		postInitJSON.setTimeZone( TimeZone.getDefault().getOffset( System.currentTimeMillis() ) / ( 1000 * 60 * 60 ) );
		// Signed after appId, timestamp and timeZone are set, since sign reads the body's fields
		// as they are at call time.
		String sign = sign( headerJSON, postInitJSON );
		postInitJSON.setSign( sign );
		
		Moshi moshi = new Moshi.Builder().build();
		JsonAdapter jsonAdapter = moshi.adapter( PostInitJSON.class );
		// Serialized only for the debug log; callers turn the returned object into a string with
		// generatePostInitJSON2String.
		String postInitJSONStr = jsonAdapter.toJson( postInitJSON );
		LOG.debug( "PostInitJSON：" + postInitJSONStr );
		
		return postInitJSON;
	}
	
	/** 生成初始化服务器的json String格式 */
	public static String generatePostInitJSON2String(PostInitJSON postInitJSON)
	{
		Moshi moshi = new Moshi.Builder().build();
		JsonAdapter jsonAdapter = moshi.adapter( PostInitJSON.class );
		String postInitJSONStr = jsonAdapter.toJson( postInitJSON );
		
		return postInitJSONStr;
	}
	
	/** 生成崩溃上传的json */
	public static PostUploadJSON generatePostUploadJSON(HeaderJSON headerJSON,int crashType,String crashtime)
	{
		PostUploadJSON postUploadJSON = new PostUploadJSON();
		
		postUploadJSON.setAppId( headerJSON.getAppId() );
		postUploadJSON.setTimestamp( System.currentTimeMillis() / 1000 );
		postUploadJSON.setCrashType( crashType );
		try
		{
			// crashtime must be a yyyyMMddHHmmss stamp, the pattern the recorders use in file
			// names, and is rewritten as yyyy-MM-dd HH:mm:ss. If it doesn't parse, the trace is
			// printed and the crash time stays unset.
			SimpleDateFormat format1 = new SimpleDateFormat( "yyyyMMddHHmmss" );
			Date date = format1.parse( crashtime );
			SimpleDateFormat format2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			crashtime = format2.format( date );
			postUploadJSON.setCrashTime( crashtime );
		} catch ( ParseException e )
		{
			e.printStackTrace();
		}
		postUploadJSON.setTimeZone( TimeZone.getDefault().getOffset( System.currentTimeMillis() ) / ( 1000 * 60 * 60 ) );
		// TODO 获取进程运行时间
		postUploadJSON.setProcessUpTime( 0L );
		// Extra info comes from the CRASHCORE preferences, with the literal text NULL when none is
		// stored.
		String extra = CrashCore.sContext.getSharedPreferences( "CRASHCORE",Context.MODE_PRIVATE )
				.getString( "EXTRAINFO","NULL" );
		postUploadJSON.setExtraInfo( extra );
		// Signed last so every field set above takes part.
		String sign = sign( headerJSON,postUploadJSON );
		postUploadJSON.setSign( sign );
		
		Moshi moshi = new Moshi.Builder().build();
		JsonAdapter jsonAdapter = moshi.adapter( PostUploadJSON.class );
		String postUploadJSONStr = jsonAdapter.toJson( postUploadJSON );
		LOG.debug( "PostUploadJSON：" + postUploadJSONStr );
		
		return postUploadJSON;
	}
	
	/** 生成崩溃上传的json String格式 */
	public static String generatePostUploadJSON2String(PostUploadJSON postUploadJSON)
	{
		Moshi moshi = new Moshi.Builder().build();
		JsonAdapter jsonAdapter = moshi.adapter( PostUploadJSON.class );
		String postUploadJSONStr = jsonAdapter.toJson( postUploadJSON );
		
		return postUploadJSONStr;
	}
	
	/** 签名算法 */
	private static synchronized String sign(HeaderJSON headerJSON,Object obj)
	{
		// Builds the string to sign in two rounds, each ordered by field name through a TreeMap so
		// the order returned by getDeclaredFields doesn't matter. First each non-null header
		// field, with deviceInfo flattened into its own fields, is joined value after value into
		// one string. That string becomes the headerInfo entry beside the body's non-null fields,
		// and all values are joined again in key order and followed by the app key. A reflection
		// failure returns null.
		String sign = null;
		try
		{
			SortedMap<String,String> sortedMap = new TreeMap<>();
			
			for (Field field : headerJSON.getClass().getDeclaredFields())
			{
				field.setAccessible( true );
				// deviceInfo's fields go in under their own names, so if one shares a header
				// field's name only one value survives.
				if ( field.getName().equals( "deviceInfo" ) )
				{
					for (Field subField : field.get( headerJSON ).getClass().getDeclaredFields())
					{
						subField.setAccessible( true );
						if ( field.get( headerJSON ) != null )
							sortedMap.put( subField.getName(),String.valueOf( subField.get( field.get( headerJSON ) ) ) );
					}
				} else
				{
					if ( field.get( headerJSON ) != null )
						sortedMap.put( field.getName(),String.valueOf( field.get( headerJSON ) ) );
				}
			}
			
			// These names are dropped so they never enter the signed string.
			sortedMap.remove( "$change" );
			sortedMap.remove( "serialVersionUID" );
			
			StringBuilder stringBuilder1 = new StringBuilder();
			for (String value : sortedMap.values())
			{
				stringBuilder1.append( value );
			}
			
			sortedMap.clear();
			sortedMap.put( "headerInfo",stringBuilder1.toString() );
			
			// Example: for body fields appId, timestamp and timeZone, keys sort as appId,
			// headerInfo, timeZone, timestamp (uppercase Z sorts before s), so the string is
			// appId's value, the header string, the zone, then the timestamp.
			for (Field field : obj.getClass().getDeclaredFields())
			{
				field.setAccessible( true );
				if ( field.get( obj ) != null ) sortedMap.put( field.getName(),String.valueOf( field.get( obj ) ) );
			}
			
			sortedMap.remove( "$change" );
			sortedMap.remove( "serialVersionUID" );
			// The sign field is excluded so a previously stored signature doesn't feed into the
			// new one.
			sortedMap.remove( "sign" );
			
			StringBuilder stringBuilder = new StringBuilder();
			for (String value : sortedMap.values())
			{
				stringBuilder.append( value );
				LOG.debug( "TreeMap.value = " + value );
			}
			
			LOG.debug( "start sign = " + stringBuilder.toString() );
			
			sign = com.brimemex.android.library.crashsdk.utils.SignUtils.sign( stringBuilder.toString() + CrashCore.sUserStrategy.getAppKEY() );
			
			LOG.debug( "end sign = " + sign );
			
		} catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		return sign;
	}
}
