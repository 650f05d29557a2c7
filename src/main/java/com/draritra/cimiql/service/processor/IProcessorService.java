package com.draritra.cimiql.service.processor;

import com.google.common.util.concurrent.ListenableFuture;
import com.draritra.cimiql.service.IService;
import com.draritra.cimiql.service.IServiceInput;

/**
 * An interface for classes that can run requests using the
 * <code>IProcessor</code> interface and return a result from the output method.
 */
public interface IProcessorService extends IService {
	@Override
	public ListenableFuture<? extends IProcessorServiceOutput> request(final IServiceInput input);
}
