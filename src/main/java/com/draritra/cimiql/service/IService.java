/*
 * Service that answers each input asynchronously with a future output, plus shutdown.
 */
package com.draritra.cimiql.service;

import java.util.concurrent.Future;

public interface IService
{
	public Future <? extends IServiceOutput> request(IServiceInput request);
	public void shutdown();
}
