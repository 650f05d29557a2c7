/*
 * Holds the fixed settings for one connection to a CIM server: host, port, namespace, credentials,
 * retry count, timeouts, batching limits and the interop namespaces to try. Instances are made
 * through a protocol-specific subclass of the abstract Builder, which also supplies the protocol
 * and URL. Builder fields start at the DEFAULT_ constants, and the setters change them. The copy
 * constructor seeds a Builder from existing parameters so that a few values can be changed. The
 * outer constructor rejects a null hostname or namespace and a zero port, and falls back to the
 * default interop namespaces when none are given.
 */
package com.draritra.cimiql.connection;

import com.google.common.collect.Lists;
import com.draritra.cimiql.protocol.IProtocol;

import java.util.List;

/**
 * Store parameters used when connecting to a CIM server.
 * 
 * Construct with a protocol specific {@link Builder}.
 */
public abstract class CimConnectionParameters {
	
	// Default timeouts of 90 seconds
	public static final int DEFAULT_CONNECTION_TIMEOUT = 90000;
	public static final int DEFAULT_SOCKET_TIMEOUT = 90000;
	public static final int DEFAULT_CONNECTION_REQUEST_TIMEOUT = 90000;
	/**
	 * These values seed the Builder fields: no wait between requests, one host connection, one
	 * request per batch, a session timeout of zero, and two connection retries.
	 */
	public static final int DEFAULT_REQUEST_INTERVAL = 0;
	public static final int DEFAULT_HOST_CONNECTION_LIMIT = 1;
	public static final int DEFAULT_MAX_REQUESTS_PER_BATCH = 1;
	public static final int DEFAULT_SESSION_TIMEOUT = 0;
	public static final int DEFAULT_CONNECTION_RETRIES = 2;
	/**
	 * The constructor uses this list, in this order, when the caller passes a null or empty array;
	 * it stores this same array instance rather than a copy.
	 */
	public static final String [] DEFAULT_INTEROP_NAMESPACES = new String [] {
		"interop",
		"root/interop",
		"root/pg_interop",
		"pg_interop"
	};
	
	private final String fHostname;
	private final int fPort;
	private final String fNamespace;
	/**
	 * The constructor does not check this value, so it may be null.
	 */
	private final CimCredentialCollection fCredentials;
	private final int fConnectionRetries;
	private final int fConnectionTimeoutMs; // connection timeout
	private final int fSocketTimeoutMs; // response timeout
	private final int fRequestIntervalMs;
	private final int fHostConnectionLimit;
	private final int fMaxRequestsPerBatch;
	private final int fSessionTimeout;
	/**
	 * Never null or empty after construction, because an empty or null argument is replaced by the
	 * defaults.
	 */
	private final String [] fInteropNamespaces;
	
	public CimConnectionParameters(String hostname, int port, String namespace,
			String[] interopNamespace,	CimCredentialCollection credentials, int connectionRetries,
			int connectionTimeout, int socketTimeout, int requestInterval, int hostConnectionLimit, int maxRequestsPerBatch, int sessionTimeout) {
		if (hostname == null) {
			throw new IllegalArgumentException("Hostname is required.");
		}
		// Only zero is rejected here; a negative or out-of-range port passes this check.
		if (port == 0) {
			throw new IllegalArgumentException("Port is required.");
		}
		if (namespace == null) {
			throw new IllegalArgumentException("Namespace is required.");
		}
		
		fHostname = hostname;
		fPort = port;
		fNamespace = namespace;
		fCredentials = credentials;
		fConnectionRetries = connectionRetries;
		fConnectionTimeoutMs = connectionTimeout;
		fSocketTimeoutMs = socketTimeout;
		fRequestIntervalMs = requestInterval;
		fHostConnectionLimit = hostConnectionLimit;
		fMaxRequestsPerBatch = maxRequestsPerBatch;
		fSessionTimeout = sessionTimeout;
		// Both null and a zero-length array count as "not given", so an explicit empty array
		// cannot turn the defaults off.
		if (interopNamespace == null || interopNamespace.length == 0) {
			fInteropNamespaces = DEFAULT_INTEROP_NAMESPACES;
		} else {
			fInteropNamespaces = interopNamespace;
		}
	}
	
	public final String getHostname() {
		return fHostname;
	}

	/**
	 * Returns the hostname unchanged; no name lookup is done, so this is an IP address only if the
	 * hostname was given as one.
	 */
	public final String getIpAddress() {
		return fHostname;
	}

	public final int getPort() {
		return fPort;
	}

	public final String getNamespace() {
		return fNamespace;
	}

	public final int getConnectionRetries() {
		return fConnectionRetries;
	}
	
	public final int getConnectionTimeout() {
		return fConnectionTimeoutMs;
	}
	
	public final int getSocketTimeout() {
		return fSocketTimeoutMs;
	}
	
	public final int getRequestInterval() {
		return fRequestIntervalMs;
	}
	
	public final int getHostConnectionLimit() {
		return fHostConnectionLimit;
	}
	
	public final CimCredentialCollection getCredentials() {
		return fCredentials;
	}
	
	public abstract IProtocol getProtocol();
	
	public final int getMaxRequestsPerBatch() {
		return fMaxRequestsPerBatch;
	}
	
	public final int getSessionTimeout() {
		return fSessionTimeout;
	}

	public final String [] getInteropNamespaces() {
		return fInteropNamespaces;
	}
	
	public abstract String getUrl();
	
	/**
	 * If they are never set, hostname and namespace stay null and port stays 0, which the outer
	 * constructor rejects if these values reach it unchanged.
	 */
	public abstract static class Builder {
		
		protected String fHostname;
		protected int fPort;
		protected String fNamespace;
		protected int fConnectionRetries = DEFAULT_CONNECTION_RETRIES;
		protected int fConnectionTimeoutMs = DEFAULT_CONNECTION_TIMEOUT;
		protected int fSocketTimeoutMs = DEFAULT_SOCKET_TIMEOUT;
		protected int fRequestIntervalMs = DEFAULT_REQUEST_INTERVAL;
		protected int fHostConnectionLimit = DEFAULT_HOST_CONNECTION_LIMIT;
		protected int fMaxRequestsPerBatch = DEFAULT_MAX_REQUESTS_PER_BATCH;
		protected int fSessionTimeout = DEFAULT_SESSION_TIMEOUT;
		protected CimCredentialCollection fCredentials;
		/**
		 * Stays null unless one of the interop setters or the copy constructor fills it.
		 */
		protected List<String> fInteropNamespaces;
		
		public Builder() {
		}
		
		/**
		 * Every value is copied from params. The interop namespaces go into a new list, so editing
		 * this builder does not touch the source array. The credentials object is shared, not
		 * copied. Parameters that used the defaults pass them on as an explicit list.
		 */
		public Builder(CimConnectionParameters params) {
			fHostname = params.getHostname();
			fPort = params.getPort();
			fNamespace = params.getNamespace();
			fCredentials = params.getCredentials();
			fConnectionRetries = params.getConnectionRetries();
			fConnectionTimeoutMs = params.getConnectionTimeout();
			fSocketTimeoutMs = params.getSocketTimeout();
			fRequestIntervalMs = params.getRequestInterval(); 
			fHostConnectionLimit = params.getHostConnectionLimit();
			fMaxRequestsPerBatch = params.getMaxRequestsPerBatch();
			fSessionTimeout = params.getSessionTimeout();
			fInteropNamespaces = Lists.newArrayList(params.getInteropNamespaces());
		}
		
		public final Builder setHostname(String hostname) {
			fHostname = hostname;
			return this;
		}
		
		public final Builder setPort(int port) {
			fPort = port;
			return this;
		}
		
		public final Builder setNamespace(String namespace) {
			fNamespace = namespace;
			return this;
		}
		
		/**
		 * Override the default interop namespaces with a single namespace.
		 */
		public final Builder setInteropNamespace(String namespace) {
			// Guava's varargs overload turns the single string into a one-element mutable list,
			// which replaces any earlier list.
			fInteropNamespaces = Lists.newArrayList(namespace);
			return this;
		}
		
		/**
		 * Override the default interop namespaces.
		 */
		public final Builder setInteropNamespaces(String [] namespaces) {
			fInteropNamespaces = Lists.newArrayList(namespaces);
			return this;
		}
		
		public final Builder setConnectionRetries(int connectionRetries) {
			fConnectionRetries = connectionRetries;
			return this;
		}
		
		public final Builder setConnectionTimeout(int milliseconds) {
			fConnectionTimeoutMs = milliseconds;
			return this;
		}
		
		public final Builder setSocketTimeout(int milliseconds) {
			fSocketTimeoutMs = milliseconds;
			return this;
		}
		
		public final Builder setRequestInterval(int milliseconds) {
			fRequestIntervalMs = milliseconds;
			return this;
		}
		
		public final Builder setHostConnectionLimit(int hostConnectionLimit) {
			fHostConnectionLimit = hostConnectionLimit;
			return this;
		}
		
		public final Builder setMaxRequestsPerBatch(int maxRequestsPerBatch) {
			fMaxRequestsPerBatch = maxRequestsPerBatch;
			return this;
		}
		
		public final Builder setCredentials(CimCredentialCollection credentials) {
			fCredentials = credentials;
			return this;
		}
		
		/**
		 * Builds a new one-entry collection from the credential's username and password, with no
		 * result handler and fresh tried/working state; the passed object itself is not stored.
		 */
		public final Builder setCredentials(ICimCredential credential) {
			fCredentials = new CimCredentialCollection(
					credential.getUsername(), credential.getPassword());
			return this;
		}
		
		public final Builder setSessionTimeout(int milliseconds) {
			fSessionTimeout = milliseconds;
			return this;
		}
		
		public abstract CimConnectionParameters build();
		
	}
	
}
