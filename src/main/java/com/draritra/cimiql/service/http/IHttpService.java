package com.draritra.cimiql.service.http;

import com.draritra.cimiql.service.IService;
import com.draritra.cimiql.service.IServiceInput;
import com.draritra.cimiql.service.IServiceOutput;

import java.util.concurrent.Future;

/**
 * Implemented by classes that can make http requests.
 */
public interface IHttpService extends IService {
	/**
	 * This narrows the service contract to inputs handled as HTTP requests.
	 */
	@Override
	public Future<? extends IServiceOutput> request(final IServiceInput input);
}
