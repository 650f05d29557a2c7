package com.draritra.cimiql.connection;

/**
 * CIM credential result handler invoked after login attempt.
 * Handler must be provided to the CimCredentialCollection.
 */
public interface ICimCredentialResultHandler {
	
	/**
	 * Called once per reported result, on the thread that reported it.
	 */
	public void handleLoginResult(ICimCredential credential, boolean successful);
	
}
