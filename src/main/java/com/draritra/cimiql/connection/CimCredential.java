package com.draritra.cimiql.connection;

/**
 * Stores the username and password used to authenticate CIM requests.
 */
public final class CimCredential implements ICimCredential {

	/**
	 * Both values may be null; nothing here checks them.
	 */
	private final String fUsername;
	private final String fPassword;
	
	public CimCredential(String username, String password) {
		fUsername = username;
		fPassword = password;
	}
	
	@Override
	public String getUsername() {
		return fUsername;
	}

	@Override
	public String getPassword() {
		return fPassword;
	}

}
