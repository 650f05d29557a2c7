/*
 * Callback contract for handing a finished HTTP service output onward.
 */
package com.draritra.cimiql.service.http;

public interface IHttpServiceOutputPublisher {
	public void publishHttpOutput(final IHttpServiceOutput output);	
}
