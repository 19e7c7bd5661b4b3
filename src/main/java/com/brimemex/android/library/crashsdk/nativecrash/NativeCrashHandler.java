/*
 * Collects native crashes. Loading the class loads its native libraries, init creates the native
 * crash directory and gives its absolute path to the native side, and record moves a crash file
 * reported by path into that directory under a timestamp name.
 */
package com.brimemex.android.library.crashsdk.nativecrash;

import com.brimemex.android.library.crashsdk.sys.AbstractCrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class NativeCrashHandler extends AbstractCrashHandler {

	private File mNativeCrashDir;
	/** native crash file */
	private File mNativeCrashFile;
	
	private native void init(String path);
	
	private NativeCrashHandler() {
	}
	
	public static native void crash();
	

	@Override
	public CrashType getCrashType() {
		return CrashType.NATIVECRASH;
	}
	
	/** 初始化native错误 */
	@Override
	public void init() {
		super.init();
		
		/** 创建保存的文件 */
		mNativeCrashDir = new File( getCrashType().getCrashPath( sContext ) );
		if ( !mNativeCrashDir.exists() ) mNativeCrashDir.mkdirs();
		// 调用本地方法初始化，传入保存目录
		init( mNativeCrashDir.getAbsolutePath() );
	}
	
	/** 记录native错误 */
	@Override
	public void record( String crashfile,Thread thread,Throwable e ) {
		LOG.debug( "Native Error" );
		
		mNativeCrashFile = new File( crashfile );
		if (mNativeCrashFile != null && mNativeCrashFile.exists() ) {
			// The new name is yyyyMMddHHmmss plus the crash type's suffix; a failed rename is only
			// logged, and the file stays where it was.
			if ( !mNativeCrashFile.renameTo( new File( mNativeCrashDir.getAbsolutePath() + File.separator +
					new SimpleDateFormat( "yyyyMMddHHmmss" ).format( new Date() ) + getCrashType().getCrashSuffix() ) ) )
				LOG.error( this + "：rename fail" );
		}
		
		// Reached whether or not the file existed or the rename worked.
		super.record( crashfile,thread,e );
	}
	
	/** 释放资源 */
	public void release() {
		
	}

	static {
		System.loadLibrary("Breakpad");
		System.loadLibrary("Crash-lib");
		System.loadLibrary("CrashCore-lib");

	}

}
