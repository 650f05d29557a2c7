package com.draritra.cimiql.connection;

/**
 * CIM credential tuple of username and password
 */
public interface ICimCredential {

	/**
	 * Username sent when logging in.
	 */
	public String getUsername();
	
	public String getPassword();
	
}
