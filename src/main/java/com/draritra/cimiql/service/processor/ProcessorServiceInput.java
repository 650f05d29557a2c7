/*
 * Wraps one IProcessor so ProcessorService.request(IProcessorServiceInput) can unwrap it and
 * submit it to its priority-ordered executor.
 */
package com.draritra.cimiql.service.processor;

/**
 * Implementation of <code>IProcessorServiceInput</code>.
 */
public final class ProcessorServiceInput implements IProcessorServiceInput {
	private final IProcessor fProcessor;
	/**
	 * Create from provided data.
	 */
	public ProcessorServiceInput(final IProcessor processor) {
		// Stored as given; null is not rejected.
		fProcessor = processor;
	}
	@Override
	public IProcessor getProcessor() {
		return fProcessor;
	}
}
