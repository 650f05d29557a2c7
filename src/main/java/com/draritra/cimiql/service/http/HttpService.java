package com.draritra.cimiql.service.http;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.CimEngineSettings;
import com.draritra.cimiql.CimException;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.connection.CimCredentialCollection;
import com.draritra.cimiql.connection.ICimCredential;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.service.IServiceInput;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.message.BasicHeader;
import org.apache.http.nio.conn.NoopIOSessionStrategy;
import org.apache.http.nio.conn.SchemeIOSessionStrategy;
import org.apache.http.nio.conn.ssl.SSLIOSessionStrategy;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOReactorException;

/**
 * Implementation of the <code>IService</code> that makes HTTP requests.
 * <p>
 * This implementation makes use of a non-blocking I/O HTTP client under the
 * hood (asynchronous) thus enqueue request are processed asynchronously. 
 */
public final class HttpService implements IHttpService {
	/**
	 * Holds static instance loaded lazily.
	 */
	private static final class Singleton {
		private static final HttpService INSTANCE = new HttpService();
	}
	/**
	 * Holds the HTTP client used to make requests.
	 */
	private final AtomicReference<CloseableHttpAsyncClient> fAsyncClient = new AtomicReference<CloseableHttpAsyncClient>(createClient());
	/**
	 * Lazy.
	 */
	public static HttpService get() {
		return Singleton.INSTANCE;
	}
	private HttpService() {}
	/**
	 * Get a reference to the client object. Create it if necessary.
	 */
	public CloseableHttpAsyncClient getClient() {
		// If two threads both find the client missing, each builds one; only the compareAndSet
		// winner keeps its client, and the loser closes its own and loops to read the winner's.
		for(CloseableHttpAsyncClient client = fAsyncClient.get();;client = fAsyncClient.get()) {
			if(client != null) {
				return client;
			}
			client = createClient();
			if(fAsyncClient.compareAndSet(null,client)) {
				return client;
			} else {
				try {
					client.close();
				} catch (IOException e) {}
			}
		}
	}
	@Override
	public ListenableFuture<IHttpServiceOutput> request(final IServiceInput input) {
		// Only IHttpServiceInput is accepted; any other input fails the cast below.
		assert input != null && input instanceof IHttpServiceInput;
		return request((IHttpServiceInput)input);
	}
	/**
	 * Entry point.
	 */
	public ListenableFuture<IHttpServiceOutput> request(final IHttpServiceInput input) {
		final CimConnectionParameters params = input.getConnectionParameters();
		return request(input.getSessionId(),params,input.getRequestMessage());
	}
	/**
	 * Make an HTTP request with the provided parameters.
	 */
	public ListenableFuture<IHttpServiceOutput> request(
		final int sessionId, 
		final CimConnectionParameters connectionParameters,
		final IHttpRequestMessage requestMessage
	){
		final SettableFuture<IHttpServiceOutput> result = SettableFuture.<IHttpServiceOutput>create();
		// The retry budget starts from the connection parameters, and the same future is reused by
		// every retry.
		return request(sessionId,connectionParameters,requestMessage,result,connectionParameters.getConnectionRetries());
	}
	/**
	 * Make an HTTP request with the provided parameters and possibly retry failed requests.
	 * <p>
	 * @param sessionId the id of the session making the request.
	 * @param connectionParameters the HTTP connection parameters (credentials, debug mode, connection timeout etc).
	 * @param requestMessage the payload/message that will be sent to the server.
	 * @param result the future that will receive the response.
	 * @param retriesRemaining the number of retries left if the request fails.
	 * @return a future that will contain the result of this request/response interaction.			
	 */
	public ListenableFuture<IHttpServiceOutput> request(
		final int sessionId,
		final CimConnectionParameters connectionParameters,
		final IHttpRequestMessage requestMessage,
		final SettableFuture<IHttpServiceOutput> result,
		final int retriesRemaining
	){
	    // A fresh POST is built on every attempt, including retries, so no request state carries
	    // over between attempts.
	    assert connectionParameters != null && requestMessage != null;
		HttpPost post = new HttpPost(connectionParameters.getUrl());
		// A null config means the client-wide defaults from createDefaultRequestConfig apply
		// unchanged.
		RequestConfig config = createRequestConfig(connectionParameters);
		if(config != null) {
			post.setConfig(config);
		}
		// The payload goes out in UTF-8, the encoding its XML declaration names.
		final StringEntity entity = new StringEntity(requestMessage.getData(), "UTF-8");
		entity.setContentType(new BasicHeader("Content-Type","application/xml; charset=utf-8"));
		for(Map.Entry<String,String> header: requestMessage.getHeaders().entrySet()){
			post.setHeader(header.getKey(),header.getValue());
		}
		final CimCredentialCollection credentials = connectionParameters.getCredentials();
		ICimCredential credential = null;
		// With no credentials configured, no Authorization header is sent at all.
		if(!credentials.isEmpty()) {
			// A credential already known to work is preferred; otherwise the first untried one is
			// used, so each retry moves on to the next candidate.
			credential = credentials.getWorkingCredential();
			if(credential == null) {
				credential = credentials.getFirstUntriedCredential();
				if(credential == null) { // no untried credentials
					// With every credential tried and none working, the future completes at once
					// with status 0 and the error; no request is sent.
					result.set(new HttpServiceOutput(0,null, null, new CimException("All credentials have failed to authenticate"), false));
					return result;
				} else if(CimLog.loggingDebug()){
					CimLog.debug(new StringBuilder("Attempting to authenticate with untried credential: #").append(credentials.indexOf(credential)).toString());
				}
			}
			final String creds = new StringBuilder(credential.getUsername()).append(':').append(credential.getPassword()).toString();
			// The header value is Base64 of "user:password". For example, "a:b" gives "YTpi", sent
			// as "Basic YTpi".
			final String encoding = Base64.encodeBase64String(creds.getBytes());
			post.setHeader("Authorization", new StringBuilder("Basic ").append(encoding).toString());
		}
		post.setEntity(entity);
		// The method will not block as the response will be handled asynchronously.
		final HttpResponseFutureCallback futureCallback = new HttpResponseFutureCallback(sessionId,connectionParameters,requestMessage,result,retriesRemaining,credential);
		// The callback carries the remaining retries and the credential used, so it can record the
		// outcome or issue the next attempt into the same result future.
		getClient().execute(post,futureCallback);
		if(CimLog.loggingDebug()){
			CimLog.debug(new StringBuilder("HTTP: Enqueued message #").append(requestMessage.getId()).toString());
		}
		return result;
	}
    /**
     * Creates an <code>HttpAsyncClient</code> that will be used to make requests.
     * @return enqueue <code>HttpAsyncClient</code>.
     */
    private CloseableHttpAsyncClient createClient(){
    	CloseableHttpAsyncClient client = HttpAsyncClients.custom()
			.setConnectionManager(createConnectionManager())
			.setDefaultRequestConfig(createDefaultRequestConfig().build())
			.setMaxConnPerRoute(1)
			.setUserAgent("CimIQL/2.0.0")
			.build();
		// The client is started here because execute only works on a started async client.
		client.start();
		return client;
    }
    /**
     * Creates an <code>HttpConnectionManager</code> that will be used to handle the enqueue
     * <code>HttpAsyncClient</code> connections.
     * @return enqueue <code>HttpConnectionManager</code>.
     */
    private PoolingNHttpClientConnectionManager createConnectionManager(){
		ConnectingIOReactor ioReactor;
        try {
			ioReactor = new DefaultConnectingIOReactor();
		} catch (IOReactorException e) {
			throw new RuntimeException(e);
		}
		SSLContext sslContext = SSLContexts.createDefault();
        // The https scheme uses the platform default TLS context with browser-compatible hostname
        // checks; plain http uses no session strategy.
        SSLIOSessionStrategy sslStrategy = new SSLIOSessionStrategy(sslContext, SSLIOSessionStrategy.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        Registry<SchemeIOSessionStrategy> registry = RegistryBuilder.<SchemeIOSessionStrategy>create()
				.register("http", NoopIOSessionStrategy.INSTANCE)
		        .register("https", sslStrategy)
				.build();
		PoolingNHttpClientConnectionManager manager = new PoolingNHttpClientConnectionManager(ioReactor,registry);
		// Total connections across all routes are capped at 100.
		manager.setMaxTotal(100);
		return manager;
    }
    /**
     * Returns default timeout settings used by the asynchronous HTTP client to be used to configure the client.
     */
    public RequestConfig.Builder createDefaultRequestConfig(){
    	return RequestConfig.custom()
	    	.setConnectTimeout(CimConnectionParameters.DEFAULT_CONNECTION_TIMEOUT)
	    	.setConnectionRequestTimeout(CimConnectionParameters.DEFAULT_CONNECTION_REQUEST_TIMEOUT)
			.setSocketTimeout(CimConnectionParameters.DEFAULT_SOCKET_TIMEOUT);
    }
	/**
	 * Creates and tunes an rest/http request configuration to be applied to a request.
	 * Will return null if the default configuration of the client applies instead.
	 */
	private RequestConfig createRequestConfig(final CimConnectionParameters params){
		RequestConfig.Builder newConfig = null;
	    // The client defaults are the connection defaults, so a matching value adds no per-request
	    // config.
	    if(params.getSocketTimeout() != CimConnectionParameters.DEFAULT_SOCKET_TIMEOUT){
	    	if(newConfig == null){
	    		newConfig = createDefaultRequestConfig();
	    	}
	    	newConfig.setSocketTimeout(params.getSocketTimeout());
	    }
		if(params.getConnectionTimeout() != CimConnectionParameters.DEFAULT_CONNECTION_TIMEOUT){
			if(newConfig == null){
				newConfig = createDefaultRequestConfig();
		    }
    		newConfig.setConnectTimeout(params.getConnectionTimeout())
				.setConnectionRequestTimeout(params.getConnectionTimeout() * CimEngineSettings.get().getMaxProcessorThreads());
    	}
		return (newConfig != null)?newConfig.build():null;
	}
	@Override
	public void shutdown() {
		CloseableHttpAsyncClient client = fAsyncClient.get();
		if(client != null) {
			// Clearing the reference before closing lets getClient build a fresh client on the
			// next request.
			fAsyncClient.compareAndSet(client,null);
			try {
				client.close();
			} catch (IOException e) {}
		}
	}
}
