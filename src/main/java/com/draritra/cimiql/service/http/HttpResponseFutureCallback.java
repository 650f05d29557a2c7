/*
 * Handles the outcome of one asynchronous HTTP request, for a session that is registered. It
 * either completes a settable future with an IHttpServiceOutput or starts a retry that reuses the
 * same future. Redirects (301 or 302) rebuild WBEM connection parameters from the Location header,
 * store them in the session and resend. A 401, or a timeout under several credentials, records the
 * credential as failed and resends while an untried credential remains. Other timeouts resend with
 * one fewer retry. The credential collection is told whether the credential in use worked after a
 * 401, any status other than 301 and 302, a cancellation, or a timeout that leads to a credential
 * switch.
 */
package com.draritra.cimiql.service.http;

import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.CimException;
import com.draritra.cimiql.Session;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.connection.CimCredentialCollection;
import com.draritra.cimiql.connection.ICimCredential;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.processors.HttpRetryProcessor;
import com.draritra.cimiql.service.processor.IProcessor;
import com.draritra.cimiql.service.processor.ProcessorService;
import com.draritra.cimiql.wbem.WbemConnectionParameters;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;

final class HttpResponseFutureCallback implements FutureCallback <HttpResponse>
{
	/**
	 * Charset name used when reading the response body.
	 */
	private static final String UTF8 = "utf8";

	private final int fSessionId;
	private final CimConnectionParameters fConnectionParameters;
	private final IHttpRequestMessage fRequestMessage;
	private final SettableFuture <IHttpServiceOutput> fFuture;
	/**
	 * Timeout retries left. Only the timeout path decrements it; redirect and credential retries
	 * pass it on unchanged.
	 */
	private final int fRetriesRemaining;
	private final ICimCredential fCredential;

	public HttpResponseFutureCallback(
			final int sessionId,
			final CimConnectionParameters connectionParameters,
			final IHttpRequestMessage requestMessage,
			final SettableFuture <IHttpServiceOutput> future,
			final int retriesRemaining,
			final ICimCredential credential)
	{
		this.fSessionId = sessionId;
		this.fConnectionParameters = connectionParameters;
		this.fRequestMessage = requestMessage;
		this.fFuture = future;
		this.fRetriesRemaining = retriesRemaining;
		this.fCredential = credential;
	}

	@Override
	public void completed(final HttpResponse response)
	{
		final Session session = Session.Registry.get().getSession(this.fSessionId, "HttpResponseFutureCallback: ");
		if (session == null)
		{
			// No session registered for this id; nothing to report to.
			return;
		}

		// The output is built before the switch, so the body is read and consumed for every
		// status, including redirects.
		final IHttpServiceOutput output = createHttpOutput(response, null, false);

		final int statusCode = output.getStatusCode();

		switch (statusCode)
		{
			case 301:
			case 302:
			{
				// Only WBEM parameters can be rebuilt with a new host, so other connection types
				// end with an error.
				if (!(this.fConnectionParameters instanceof WbemConnectionParameters))
				{
					this.fFuture.set(createHttpOutput(null, new CimException("CIMOM has moved"), false));
					return;
				}

				final URI redirectUri;

				try
				{
					redirectUri = createRedirectUri(response);

				}
				catch (final ProtocolException e)
				{
					this.fFuture.set(createHttpOutput(null, new CimException(e), false));
					return;
				}

				// URI.getPort returns -1 when the Location header has no explicit port, and that
				// value is passed on as is.
				final int port = redirectUri.getPort();

				final WbemConnectionParameters.Builder paramBuilder = new WbemConnectionParameters.Builder(this.fConnectionParameters);
				paramBuilder.setHostname(redirectUri.getHost()).setPort(port);

				try
				{
					paramBuilder.setSchema(WbemConnectionParameters.Schema.forPort(port));
				}
				catch (final IllegalArgumentException e)
				{
					// No schema known for this port; keep the current one.
				}
				final CimConnectionParameters redirectParameters = paramBuilder.build();
				// Storing the new parameters in the session makes later requests go to the
				// redirected host, not only this retry.
				session.modifyConnectionParameters(redirectParameters);
				final IProcessor retryProcessor = new HttpRetryProcessor(this.fSessionId, redirectParameters, this.fRequestMessage, this.fFuture, this.fRetriesRemaining);
				ProcessorService.get().request(retryProcessor);

				break;
			}

			case 401:
			{
				// The current credential is recorded as failed before the collection is asked for
				// an untried one.
				updateCredentialSet(false);

				final CimCredentialCollection credentials = this.fConnectionParameters.getCredentials();
				final ICimCredential nextCredential = credentials.getFirstUntriedCredential();
				if (nextCredential != null)
				{
					if (CimLog.loggingWarning())
					{
						CimLog.warning("HttpResponseFutureCallback: Authentication failed. Retrying with new credential.");
					}
					final IProcessor retryProcessor = new HttpRetryProcessor(this.fSessionId, this.fConnectionParameters, this.fRequestMessage, this.fFuture, this.fRetriesRemaining);
					ProcessorService.get().request(retryProcessor);
				}
				else
				{
					this.fFuture.set(createHttpOutput(null, new CimException("Failed to authenticate with credentials"), false));
				}

				break;
			}

			default:
			{
				// Any status other than 301, 302 or 401, including 500, counts as the credential
				// working, and the caller receives the output unchanged.
				updateCredentialSet(true);

				this.fFuture.set(output);
			}
		}
	}

	@Override
	public void failed(final Exception ex)
	{
		final Session session = Session.Registry.get().getSession(this.fSessionId, "HttpResponseFutureCallback: ");
		if (session == null)
		{
			// No session registered for this id; nothing to report to.
			return;
		}

		// Only timeouts are retried; any other exception goes straight to the final set.
		if (ex instanceof SocketTimeoutException)
		{
			final CimCredentialCollection credentials = this.fConnectionParameters.getCredentials();

			// With several credentials and none known to work yet, mark this one
			// as failed and retry with a credential that has not been tried.
			if (this.fCredential != null && credentials.getCredentials().size() > 1)
			{
				// Once some credential is known to work, a timeout is treated as a plain network
				// retry instead.
				final ICimCredential workingCredential = credentials.getWorkingCredential();
				if (workingCredential == null)
				{
					credentials.worked(this.fCredential, false);

					final ICimCredential nextCredential = credentials.getFirstUntriedCredential();
					if (nextCredential != null)
					{
						// Use the new credential.
						if (CimLog.loggingWarning())
						{
							CimLog.warning("HttpResponseFutureCallback: Timed out. Retrying with new credential.");
						}
						final IProcessor retryProcessor = new HttpRetryProcessor(this.fSessionId, this.fConnectionParameters, this.fRequestMessage, this.fFuture, this.fRetriesRemaining);
						// A positive interval delays the retry; zero or a negative value resends
						// at once.
						final int requestInterval = this.fConnectionParameters.getRequestInterval();
						if (requestInterval > 0)
						{
							// Wait for the configured request interval before retrying.
							ProcessorService.get().schedule(retryProcessor, requestInterval);
						}
						else
						{
							// Request now.
							ProcessorService.get().request(retryProcessor);
						}
						return;
					}

					// Every credential has been tried, so the caller gets an authentication error
					// instead of the timeout.
					this.fFuture.set(createHttpOutput(null, new CimException("Failed to authenticate with credentials"), false));
					return;
				}
			}

			// Example: with 2 retries left, the log says 1 and the request passes 1. At 0 the code
			// falls through and the timeout exception is reported. This path resends through
			// HttpService directly, not through a retry processor.
			if (this.fRetriesRemaining > 0)
			{
				if (CimLog.loggingWarning())
				{
					CimLog.warning(new StringBuilder("HttpResponseFutureCallback: Timed out. Retries remaining: ").append(this.fRetriesRemaining - 1).toString());
				}
				HttpService.get().request(this.fSessionId, this.fConnectionParameters, this.fRequestMessage, this.fFuture, this.fRetriesRemaining - 1);
				return;
			}
		}

		// Reached for non-timeout exceptions and for timeouts with no retries or credential switch
		// left.
		this.fFuture.set(createHttpOutput(null, ex, false));
	}

	@Override
	public void cancelled()
	{
		// Cancellation counts as a credential failure; the output carries status 0 and the
		// cancelled flag.
		updateCredentialSet(false);
		this.fFuture.set(createHttpOutput(null, null, true));
	}

	private void updateCredentialSet(final boolean success)
	{
		final CimCredentialCollection credentials = this.fConnectionParameters.getCredentials();
		credentials.worked(this.fCredential, success);
	}

	/**
	 * Without a response, the status is 0, the headers are empty and the body is null. Repeated
	 * header names keep the last value. A body read failure is rethrown unchecked out of the
	 * caller.
	 */
	private IHttpServiceOutput createHttpOutput(final HttpResponse response, final Exception ex, final boolean cancelled)
	{
		int statusCode = 0;
		final Map<String, String> headers = new HashMap<String, String>();
		String body = null;

		if (response != null)
		{
			statusCode = response.getStatusLine().getStatusCode();

			for (final Header header : response.getAllHeaders())
			{
				headers.put(header.getName(), header.getValue());
			}

			try
			{
				body = EntityUtils.toString(response.getEntity(), UTF8);
			}
			catch (final Exception e)
			{
				throw new RuntimeException(e);
			}
		}

		return new HttpServiceOutput(statusCode, body, headers, ex, cancelled);
	}

	private URI createRedirectUri(final HttpResponse response) throws ProtocolException
	{
		final Header locationHeader = response.getFirstHeader("location");
		if (locationHeader == null)
		{
			throw new ProtocolException("Received redirect response " + response.getStatusLine()
					+ " but no location header");
		}
		final String location = locationHeader.getValue();
		try
		{
			final URIBuilder b = new URIBuilder(new URI(location).normalize());

			final String host = b.getHost();
			if (host != null)
			{
				b.setHost(host.toLowerCase(Locale.US));
			}
			final String path = b.getPath();
			if (TextUtils.isEmpty(path))
			{
				b.setPath("/");
			}
			return b.build();
		}
		catch (final URISyntaxException ex)
		{
			throw new ProtocolException("Invalid redirect URI: " + location, ex);
		}
	}
}
