package com.draritra.cimiql.service.processor;

import com.draritra.cimiql.StatementTreePath;

import java.util.concurrent.Callable;

/**
 * An interface used to manipulate data and produce a result, in the context of making a request.
 * Implementations of this interface are submitted to the <code>IProcessorService</code>
 * for processing. 
 */
public interface IProcessor extends Callable<IProcessorOutput>{
	/**
	 * The priority path sets the run order in the processor executor's queue.
	 */
	public StatementTreePath getPriorityPath();
}
