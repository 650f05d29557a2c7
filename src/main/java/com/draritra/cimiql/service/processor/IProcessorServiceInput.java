package com.draritra.cimiql.service.processor;

import com.draritra.cimiql.service.IServiceInput;

/**
 * The input for a request made to the <code>IProcessorService</code>.
 */
public interface IProcessorServiceInput extends IServiceInput {
	/**
	 * The processor returned here is what gets submitted to the executor.
	 */
	public IProcessor getProcessor();
}
