package com.draritra.cimiql.service.processor;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.draritra.cimiql.CimEngineSettings;
import com.draritra.cimiql.service.IServiceInput;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class ProcessorService implements IProcessorService {
	/**
	 * Holds static instance loaded lazily.
	 */
	private static final class Singleton {
		private static final ProcessorService INSTANCE = new ProcessorService();
	}
	/**
	 * Use the <code>CimEngineSettings</code> property <code>maxProcessorThreads</code>
	 * to create the <code>IProcessor</code> executor.
	 */
	private final AtomicReference<ListeningExecutorService> fExecutorService = new AtomicReference<ListeningExecutorService>();
	/**
	 * For scheduled processors.
	 */
	private final AtomicReference<ListeningScheduledExecutorService> fScheduledExecutorService = new AtomicReference<ListeningScheduledExecutorService>();
	/**
	 * Lazy.
	 */
	public static ProcessorService get() {
		return Singleton.INSTANCE;
	}
	private ProcessorService() {}
	@Override
	public ListenableFuture<? extends IProcessorServiceOutput> request(final IServiceInput input) {
		return request((IProcessorServiceInput)input);
	}
	/**
	 * Submit the processor to the executor and receive a future.
	 */
	public ListenableFuture<? extends IProcessorServiceOutput> request(final IProcessorServiceInput input) {
		return request(input.getProcessor());
	}
	/**
	 * Submit the processor to the executor.
	 * @param processor the processor that will be call()ed.
	 */
	public ListenableFuture<? extends IProcessorServiceOutput> request(final IProcessor processor) {
		// Tasks wait in a priority queue, so they run in StatementTreePathComparator order rather
		// than in the order they were submitted.
		return getExecutorService().submit(processor);
	}
	/**
	 * Schedule the provided processor for delivery after the provided number of milliseconds.
	 * @param processor the processor that will be scheduled.
	 * @param milliseconds the duration until the processor is delivered for execution.
	 */
	public void schedule(final IProcessor processor, final long milliseconds) {
		// The scheduled executor has a single thread, so scheduled processors never run at the
		// same time as each other.
		getScheduledExecutorService().schedule(processor,milliseconds,TimeUnit.MILLISECONDS);
	}
	/**
	 * Return an executor for task submission.
	 */
	private ListeningExecutorService getExecutorService() {
		ListeningExecutorService executor = fExecutorService.get();
		if(executor != null) {
			return executor;
		}
		executor = createExecutorService();
		// A losing thread drops its own executor without shutting it down; its threads are only
		// started on first submit, so none are left running.
		if(fExecutorService.compareAndSet(null, executor)) {
			// We set the new executor.
			return executor;
		} else {
			return fExecutorService.get();
		}
	}
	/**
	 * Return a scheduled executor for task scheduling.
	 */
	private ListeningScheduledExecutorService getScheduledExecutorService() {
		ListeningScheduledExecutorService executor = fScheduledExecutorService.get();
		if(executor != null) {
			return executor;
		}
		executor = createScheduledExecutorService();
		if(fScheduledExecutorService.compareAndSet(null, executor)) {
			return executor;
		} else {
			return fScheduledExecutorService.get();
		}
	}
	/**
	 * Create the executor.
	 */
	private ListeningExecutorService createExecutorService() {
		return MoreExecutors.listeningDecorator(createExecutor());
	}
	/**
	 * Create the scheduled executor.
	 */
	private ListeningScheduledExecutorService createScheduledExecutorService() {
		return MoreExecutors.listeningDecorator(createScheduledExecutor());
	}
	/**
	 * Create a thread pool executor with statement priority processing.
	 */
	private ThreadPoolExecutor createExecutor() {
		final int corePoolSize = CimEngineSettings.get().getMaxProcessorThreads();
		final int keepAliveTime = CimEngineSettings.get().getProcessorKeepAliveTime();
		// Core and maximum sizes are equal because an unbounded queue never makes a
		// ThreadPoolExecutor grow past its core size.
		final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			corePoolSize, 
			corePoolSize, 
			keepAliveTime, 
			TimeUnit.MINUTES,
			new PriorityBlockingQueue<Runnable>(11, new StatementTreePathComparator())			
		);
		// Letting core threads time out lets an idle pool drop all its threads after the
		// keep-alive time.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
	/**
	 * Create a single-threaded scheduled processor executor.
	 */
	private ScheduledThreadPoolExecutor createScheduledExecutor(){
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		executor.setMaximumPoolSize(1);
		executor.setKeepAliveTime(CimEngineSettings.get().getProcessorKeepAliveTime(), TimeUnit.MINUTES);
		return executor;
	}
	@Override
	public void shutdown() {
		ListeningExecutorService executor = fExecutorService.get();
		// The compareAndSet ensures only one caller shuts down a given executor; the next request
		// then creates a new one.
		if(executor != null && fExecutorService.compareAndSet(executor, null)) {
			executor.shutdown();
		}
		ListeningScheduledExecutorService scheduledExecutor = fScheduledExecutorService.get();
		if(scheduledExecutor != null && fScheduledExecutorService.compareAndSet(scheduledExecutor, null)) {
			scheduledExecutor.shutdown();
		}
	}
}
