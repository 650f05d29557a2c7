package com.draritra.cimiql.log.transaction;

import com.google.gson.annotations.SerializedName;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.response.IResponseMessage;
import com.draritra.cimiql.request.message.IRequestMessage;

import java.io.Serializable;

/**
 * A {@link Transaction} is a container for the information contained within a
 * CIM server request and response. It includes the following:
 * <UL>
 * <LI>IP Address of the CIM server that transmitted the response</LI>
 * <LI>Request message that was sent to the CIM server</LI>
 * <LI>Response message that was received from the CIM server</LI>
 * </UL>
 */
public final class Transaction implements Serializable {
	
	/**
	 * Written through Entry with Java serialization; the request and response objects must
	 * themselves be Serializable or serializing a Transaction fails.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * IP Address, serialized to JSON as "ip".
	 */
	@SerializedName( "ip" )
	private final String fIp;

	/**
	 * Port Number, serialized to JSON as "port".
	 */
	@SerializedName( "port" )
	private final int fPort;
	
	/**
	 * Request message, serialized to JSON as "requestMessage".
	 */
	@SerializedName( "requestMessage" )
	private final IRequestMessage fRequestMessage;
	
	/**
	 * Response message, serialized to JSON as "responseMessage".
	 */
	@SerializedName( "responseMessage" )
	private final IResponseMessage fResponseMessage;
	
	/**
	 * Constructor.
	 * 
	 * @param cimConfig Connection configuration.
	 * @param requestMsg Request message.
	 * @param responseMsg Response message.
	 */
	public Transaction( final CimConnectionParameters cimConfig, final IRequestMessage requestMsg, final IResponseMessage responseMsg ) {
		// cimConfig must not be null; ip and port are copied out here, so later changes to the
		// parameters object do not reach this transaction.
		fIp = cimConfig.getIpAddress();
		fPort = cimConfig.getPort();
		fRequestMessage = requestMsg;
		fResponseMessage = responseMsg;
	}
	
	/**
	 * Constructor - responseMessage is not available, so only the
	 * request message is provided.
	 * 
	 * @param cimConfig Connection configuration.
	 * @param requestMsg Request Message.
	 */
	public Transaction( final CimConnectionParameters cimConfig, final IRequestMessage requestMsg ) {
		fIp = cimConfig.getIpAddress();
		fPort = cimConfig.getPort();
		fRequestMessage = requestMsg;
		// A transaction built this way has no response, so the JSON form and a later lookup return
		// a null response message.
		fResponseMessage = null;
	}
	
	/**
	 * Constructor - Only the response message is available.
	 * 
	 * @param responseMsg Response message.
	 */
	public Transaction( final IResponseMessage responseMsg ) {
		// With no connection data, ip is null and port 0, and there is no request message;
		// TransactionStreamWriter.write needs a request message and cannot store this form.
		fIp = null;
		fPort = 0;
		fRequestMessage = null;
		fResponseMessage = responseMsg;
	}

	/**
	 * Returns the IP Address of the CIM Server that transmitted the response.
	 * 
	 * @return IP Address.
	 */
	public String getIp() {
		return fIp;
	}
	
	/**
	 * Returns the Port number that the CIM Server transmitted the response.
	 * 
	 * @return Port number.
	 */
	public int getPort() {
		return fPort;
	}
	
	/**
	 * Returns the request message that was sent to the CIM server for this entry.
	 * 
	 * @return Request message.
	 */
	public IRequestMessage getRequestMessage() {
		return fRequestMessage;
	}
	
	/**
	 * Returns the response message that was received from the CIM server for this entry.
	 * 
	 * @return response message.
	 */
	public IResponseMessage getResponseMessage() {
		return fResponseMessage;
	}
	
}
