/*
 * Writes uncaught Java errors to timestamped files in the Java crash directory. init must run
 * before record: it creates the directory and registers with the JavaErrorHandler singleton, whose
 * listener passes each JavaError to record with no file name and no thread. record prints the
 * error's stack trace, including the per-thread causes that JavaError attaches, then hands off to
 * the base class.
 */
package com.brimemex.android.library.crashsdk.javacrash;

import com.brimemex.android.library.crashsdk.sys.AbstractCrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 记录java崩溃信息 */
public final class JavaCrashRecorder
    extends AbstractCrashHandler {

  private File crashDir;
  private File crashFile;

  private JavaCrashRecorder() {

  }

  /** 获取崩溃的类型 */
  @Override
  public CrashType getCrashType() {
    return CrashType.JAVACRASH;
  }


  /** 初始化，监听Java Error */
  @Override
  public void init() {
    super.init();
    crashDir = new File(getCrashType().getCrashPath(sContext));
    if (!crashDir.exists()) {
      crashDir.mkdirs();
    }

    JavaErrorHandler.getInstance().setListener(new JavaErrorHandler.ErrorListener() {
      @Override
      public void onError(JavaError error) {
        LOG.error("Java Error");
        record(null, null, error);
      }
    });
  }

  /** 记录Java异常信息到文件 */
  @Override
  public void record(final String crashfile, Thread thread, Throwable e) {
    try {
      final StringBuilder filename = new StringBuilder();
      final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
      // The name has one-second resolution (yyyyMMddHHmmss plus .crash), so two errors in the same
      // second target one file and the stream truncates it; the later error wins.
      filename.append(crashDir).append(File.separator).append(format.format(new Date())).append(".crash");
      crashFile = new File(filename.toString());
      if (!crashFile.exists()) crashFile.createNewFile();
      FileOutputStream fos = new FileOutputStream(crashFile);
      PrintWriter pw = new PrintWriter(fos);
      e.printStackTrace(pw);
      pw.flush();
      pw.close();
    } catch (final FileNotFoundException exx1) {
      exx1.printStackTrace();
    } catch (final IOException exx2) {
      exx2.printStackTrace();
    }

    // Runs even when writing failed, because I/O errors are only printed above.
    super.record(crashfile, thread, e);
  }
}
