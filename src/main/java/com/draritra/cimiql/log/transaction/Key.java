package com.draritra.cimiql.log.transaction;

import java.io.Serializable;

/**
 * Index record written just before each Entry; numBytes is the Entry's data length. The reader
 * reads past a non-matching entry as a whole object.
 */
final class Key implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String ip;
	public final int port;
	/**
	 * Only the request hash is stored, so two different requests with equal hashCode values on the
	 * same ip and port are indistinguishable to the reader.
	 */
	public final int requestMessageHash;
	public final int numBytes;
	
	Key( final String ip, final int port, final int requestHash, final int numBytes ) {
		this.ip = ip;
		this.port = port;
		this.requestMessageHash = requestHash;
		this.numBytes = numBytes;
	}
	
}
