package com.draritra.cimiql.connection;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Collection of CIM credentials
 */
public final class CimCredentialCollection {

	/**
	 * Returns a mutable one-element list that the constructor then wraps as unmodifiable.
	 */
	private static List<ICimCredential> createCredentials(String username, String password) {
		List<ICimCredential> credentials = Lists.newArrayList();
		credentials.add(new CimCredential(username, password));
		return credentials;
	}
	
	private final ConcurrentHashMap<ICimCredential, Boolean> fCredentialsTried = new ConcurrentHashMap<ICimCredential, Boolean>();
	private final AtomicReference<ICimCredential> fWorkingCredential = new AtomicReference<ICimCredential>();
	private final List<ICimCredential> fCredentials;
	private final ICimCredentialResultHandler fResultHandler;
	
	/**
	 * @param resultHandler optional handler that is called with each login result
	 */
	public CimCredentialCollection(List<ICimCredential> credentials,
			ICimCredentialResultHandler resultHandler) {
		// This is a read-only view, not a copy; changes to the caller's list still show through
		// it.
		fCredentials = Collections.unmodifiableList(credentials);
		fResultHandler = resultHandler;
	}
	
	public CimCredentialCollection(List<ICimCredential> credentials) {
		this(credentials, null);
	}
	
	/**
	 * @param resultHandler optional handler that is called with each login result
	 */
	public CimCredentialCollection(String username, String password, ICimCredentialResultHandler resultHandler) {
		this(createCredentials(username, password), resultHandler);
	}
	
	public CimCredentialCollection(String username, String password) {
		this(username, password, null);
	}
	
	public List<ICimCredential> getCredentials() {
		return fCredentials;
	}
	
	public boolean isEmpty() {
		return fCredentials.isEmpty();
	}
	
	/**
	 * Indicate that the provided credential worked or not.
	 * A success is ignored if another credential has already worked.
	 */
	public void worked(ICimCredential credential, boolean successful) {
		// Only the first success is recorded; a later success for any credential returns here, is
		// not marked tried and does not reach the handler.
		if (successful && !fWorkingCredential.compareAndSet(null, credential)) {
			return;
		}
		
		// Failures and the first success mark the credential tried, so getFirstUntriedCredential
		// skips it from then on.
		fCredentialsTried.putIfAbsent(credential, true);
		
		// call result handler
		if (fResultHandler != null) {
			fResultHandler.handleLoginResult(credential, successful);
		}
	}
	
	public boolean worked(ICimCredential credential) {
		ICimCredential working = fWorkingCredential.get();
		return working != null && working.equals(credential);
	}
	
	public ICimCredential getWorkingCredential() {
		return fWorkingCredential.get();
	}
	
	/**
	 * @return the first untried credential or NULL if all have been tried
	 */
	public ICimCredential getFirstUntriedCredential() {
		// Walks in list order, so earlier credentials are tried first; returns null once each has
		// been reported once.
		for (ICimCredential credential : fCredentials) {
			Boolean tried = fCredentialsTried.get(credential);
			if (tried == null) {
				return credential;
			}
		}
		return null;
	}
	
	public int indexOf(ICimCredential credential) {
		return fCredentials.indexOf(credential);
	}
	
}
