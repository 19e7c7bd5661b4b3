/*
 * Builds one Error that carries a stack snapshot of each selected thread. New collects the
 * threads' stacks into a sorted map, replaces the crashed thread's entry with the throwable's own
 * stack, and chains one ThreadTrace per thread as nested causes. The JavaError itself has no
 * frames, so printing it lists each thread as a cause labelled with its name and state.
 */
package com.brimemex.android.library.crashsdk.javacrash;

import android.os.Looper;

import com.brimemex.android.library.crashsdk.log.Logger;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** java error */
public final class JavaError
		extends Error
{
	private static final long	serialVersionUID	= 1L;
	private static Logger	logger	= Logger.getLogger( "JavaError" );
	
	private static class StackSnapshot
			implements Serializable
	{
		private final String			mName;
		private final StackTraceElement[]	mStackTrace;
		
		private StackSnapshot(String name,StackTraceElement[] stack)
		{
			mName = name;
			mStackTrace = stack;
		}
		
		/**
		 * Its fillInStackTrace runs from the Throwable constructor and installs the snapshot's
		 * frames in place of the frames where the trace object was built.
		 */
		private class ThreadTrace
				extends Throwable
		{
			private ThreadTrace(ThreadTrace nested)
			{
				super( mName,nested );
			}
			
			@Override
			public Throwable fillInStackTrace()
			{
				setStackTrace( mStackTrace );
				return this;
			}
		}
	}
	
	private JavaError(String message,StackSnapshot.ThreadTrace trace)
	{
		super( "SDK-JavaError:" + message,trace );
	}
	
	private static String describeThread(Thread t)
	{
		StringBuilder sb = new StringBuilder();
		sb.append( t.getName() );
		sb.append( " (state = " );
		sb.append( t.getState() );
		sb.append( ")" );
		return sb.toString();
	}
	
	/** 填充栈信息 */
	@Override
	public Throwable fillInStackTrace()
	{
		// Left empty because the frames of interest live in the chained ThreadTrace causes, not
		// where this wrapper was created.
		setStackTrace( new StackTraceElement[0] );
		return this;
	}
	
	// 创建Java错误，并获取所有线程的方法栈
	static JavaError New(Thread crashedThread,final Throwable th,String ignorePrefix,boolean keepEmptyThread)
	{
		final Thread mainThread = Looper.getMainLooper().getThread();

		SortedMap<Thread,StackTraceElement[]> stacks = new TreeMap<Thread,StackTraceElement[]>( new Comparator<Thread>()
		{
			@Override
			public int compare(Thread lhs,Thread rhs)
			{
				if ( lhs == rhs ) return 0;
				
				if ( crashedThread != null && ( lhs == crashedThread || rhs == crashedThread ) ) return 1;
				if ( lhs == mainThread ) return 1;
				if ( rhs == mainThread ) return -1;
				
				// Other threads sort by name in reverse, so "b" comes before "a"; the main thread
				// is placed after them.
				return rhs.getName().compareTo( lhs.getName() );
			}
		} );
		
		// 获取所有的线程名和方法栈保存到stacks中
		Map<Thread,StackTraceElement[]> allStacks = Thread.getAllStackTraces();
		for (Map.Entry<Thread,StackTraceElement[]> e : allStacks.entrySet())
		{
			logger.debug("Thread："+e.getKey().getName());
			// The crashed thread is left out here because its entry is taken from the throwable
			// further down.
			if ( !e.getKey().getName().equals(crashedThread.getName()))
			{
				// Threads whose name doesn't start with ignorePrefix are skipped; the rest are
				// kept when keepEmptyThread is set or their stack has frames.
				if( !e.getKey().getName().startsWith(ignorePrefix)) continue;
				if ( keepEmptyThread || e.getValue().length > 0 ) stacks.put( e.getKey(),e.getValue() );

			}


		}
		// 确保主线程的方法栈也被记录
		if ( crashedThread != mainThread && !stacks.containsKey( mainThread ) ) stacks.put( mainThread,mainThread.getStackTrace() );


		stacks.put( crashedThread,th.getStackTrace() );
		
		// 创建新的异常，类型为JavaError(Throwable)
		StackSnapshot.ThreadTrace trace = null;
		for (Map.Entry<Thread,StackTraceElement[]> e : stacks.entrySet())
		{
			// Each trace takes the previous one as its cause, so the first thread in sort order
			// ends up innermost and the last becomes the direct cause of the JavaError.
			trace = new StackSnapshot(describeThread(e.getKey()),e.getValue()).new ThreadTrace(trace);
		}
		
		return new JavaError(th.toString(),trace);
	}
}
