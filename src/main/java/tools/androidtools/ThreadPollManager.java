/*
 * Holds three process-wide executors and static methods that submit work to them: a cached pool, a
 * single-thread executor and a scheduled pool of ten threads. startOnThread wraps a
 * SendDataHelperable call in TempRun and runs it on the cached pool, choosing the GET or POST call
 * by whether a payload is given. closeAllThreadPoll shuts all three down; since the fields are
 * final, later submissions are rejected for the rest of the process.
 */
package tools.androidtools;

import com.obrato.connect.newcloud.SendDataHelperable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 功能：
 * 线程的统一管理工具
 *
 */
public class ThreadPollManager
{
	public static final ExecutorService threads = Executors.newCachedThreadPool();
	public static final ExecutorService singleThread = Executors.newSingleThreadExecutor();
	public static final ScheduledExecutorService timers = Executors.newScheduledThreadPool(10);

	/**
	 * 
	 * 功能：
	 * timer
	 */
	public static ScheduledFuture startTimer(Runnable runnable, int time)
	{
		// Runs once after time seconds: 5 means one run five seconds from now.
		ScheduledFuture f = timers.schedule(runnable, time, TimeUnit.SECONDS);
		//这是一个ScheduledFuture，可以查看timer的状态
		return f;
	}
	
	/**
	 * 
	 * 功能：
	 * 单线程
	 */
	public static void startSingleThread(Runnable runnable)
	{
		// Tasks sent here run one at a time in submission order.
		singleThread.execute(runnable);
	}
	
	/**
	 * 
	 * 功能：
	 * 线程池
	 */
	public static void startThread(Runnable runnable)
	{
		threads.execute(runnable);
	}
	
	/**
	 * 
	 * 功能：
	 * 在一个线程池的线程上get请求
	 */
	public static void startOnThread(String method, SendDataHelperable helper, String TAG)
	{
		startThread(new TempRun(helper, method, TAG));
	}
	
	/**
	 * 
	 * 功能：
	 * 在一个线程池的线程上post请求
	 */
	public static void startOnThread(String method, SendDataHelperable helper, Object o, String TAG)
	{
		startThread(new TempRun(helper, method, TAG, o));
	}
	
	/**
	 * 
	 * 功能：
	 * 终止所有的线程池
	 */
	public static void closeAllThreadPoll()
	{
		threads.shutdown();
		singleThread.shutdown();
		timers.shutdown();
	}
	
	/**
	 * 
	 * 功能：
	 * 封装的一个简单的runnable
	 * 用于便捷操作
	 */
	private static class TempRun implements Runnable
	{
		private SendDataHelperable helper;
		private String method;
		private String tag;
		private Object object;
		
		public TempRun(SendDataHelperable helper, String method, String tag)
		{
			this.helper = helper;
			this.method = method;
			this.tag = tag;
		}
		
		public TempRun(SendDataHelperable helper, String method, String tag, Object o)
		{
			this.helper = helper;
			this.method = method;
			this.tag = tag;
			this.object = o;
		}
		
		@Override
		public void run()
		{
			// A null payload selects sendGetData, so a POST call given a null object also takes
			// the GET path.
			if(object == null)
				helper.sendGetData(method, tag);
			else
				helper.sendPostData(method, object, tag);
		}
	}
}
