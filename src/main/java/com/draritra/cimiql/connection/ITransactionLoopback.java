package com.draritra.cimiql.connection;

import com.draritra.cimiql.CimException;
import com.draritra.cimiql.protocol.response.IResponseMessage;
import com.draritra.cimiql.request.message.IRequestMessage;

/**
 * Executes a single request against the host described by the connection parameters.
 */
public interface ITransactionLoopback {

	/**
	 * Sends one request to the host in the parameters and returns its response, or throws
	 * CimException.
	 */
	public IResponseMessage loopback(CimConnectionParameters connectionParameters, IRequestMessage requestMsg) throws CimException;
	
}
