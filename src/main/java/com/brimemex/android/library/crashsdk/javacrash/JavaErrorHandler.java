/*
 * Singleton default uncaught-exception handler that turns each non-null uncaught throwable into a
 * JavaError with the threads' stacks, passes it to the current listener and then passes the
 * original throwable to the handler installed before it.
 */
package com.brimemex.android.library.crashsdk.javacrash;

/** java error handler */
public final class JavaErrorHandler
    implements Thread.UncaughtExceptionHandler {
  /** error listener */
  public interface ErrorListener {
    void onError(JavaError error);
  }

  private static JavaErrorHandler instance;
  private static final ErrorListener defaultListener = new ErrorListener() {
    @Override
    public void onError(JavaError error) {
      // Rethrows from inside uncaughtException, so with no listener set the previous handler is
      // not reached on that path.
      throw error;
    }
  };
  
  private ErrorListener listener = defaultListener;
  private Thread.UncaughtExceptionHandler defaultHandler;

  private JavaErrorHandler() {
    // The previous default is kept so crashes still reach it after this handler has run.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public static synchronized JavaErrorHandler getInstance() {
    if (null == instance) {
      instance = new JavaErrorHandler();
    }
    return instance;
  }

  // 在捕捉到Java异常时
  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    if (null != ex) {
    	// 创建新的JavaError( Throwable )
      JavaError error = JavaError.New(thread, ex, "", false);
      // 记录异常
      listener.onError(error);
      defaultHandler.uncaughtException(thread, ex);
    } else if( null != defaultHandler ) {
    	defaultHandler.uncaughtException(thread, ex);
    }
  }

  public JavaErrorHandler setListener(ErrorListener listener) {
    // Passing null restores the rethrowing default.
    this.listener = (listener == null ? defaultListener : listener);
    return this;
  }

}
