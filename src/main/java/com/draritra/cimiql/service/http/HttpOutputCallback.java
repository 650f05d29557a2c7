/*
 * Acts as a Callable that returns whatever output was last published to it, or null if nothing has
 * been published yet.
 */
package com.draritra.cimiql.service.http;

import java.util.concurrent.Callable;

public final class HttpOutputCallback implements Callable <IHttpServiceOutput>, IHttpServiceOutputPublisher
{
	private IHttpServiceOutput fResponse = null;

	@Override
	public void publishHttpOutput(final IHttpServiceOutput output)
	{
		this.fResponse = output;
	}

	@Override
	public IHttpServiceOutput call() throws Exception
	{
		return this.fResponse;
	}
}
