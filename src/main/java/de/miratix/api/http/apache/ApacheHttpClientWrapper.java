/*
 * Runs requests given in the application's own HTTP types through an Apache DefaultHttpClient. The
 * public execute converts the request with ApacheTypeConverter. The protected execute adds the
 * User-Agent and shared headers, then sends the request with one HttpContext that every call
 * shares. ConvertResponseHandler turns the Apache response back into the application's type.
 * Redirects pass through fixedRedirectHandler, which records an X-Kundenserver header and notifies
 * the listener before the library resolves the Location.
 */
package de.miratix.api.http.apache;

import de.miratix.CareSmartActivity;
import de.miratix.MiraTixMessages;
import de.miratix.HttpClientTransferHelper;
import de.miratix.Log;
import de.miratix._defines;
import de.miratix.api.http.AbstractHttpMessage;
import de.miratix.api.http.HttpWrapperInterface;
import de.miratix.api.http.ProtocolVersion;
import de.miratix.api.http.apache.entity.DummyEntity;
import de.miratix.api.http.entity.InputStreamEntity;
import de.miratix.api.http.methods.HttpRequestBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.CircularRedirectException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Apache HttpClient based implementation of HttpClientTransferHelper.
 *
 */
public class ApacheHttpClientWrapper extends HttpClientTransferHelper implements _defines {
	

	/**
	 * Backed by a SingleClientConnManager, so it holds at most one connection at a time.
	 */
	protected DefaultHttpClient client;
	/**
	 * One context for every request, so attributes the library stores in it, such as the visited
	 * redirect locations, carry over from one call to the next.
	 */
	protected HttpContext HTTP_CONTEXT;

	public ApacheHttpClientWrapper() {
		
		// Strict verification is used for the client's https scheme and, further down, as the
		// process-wide default for HttpsURLConnection.
		HostnameVerifier hnv = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;	
		DefaultHttpClient clientDefault = new DefaultHttpClient();

		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		
		socketFactory.setHostnameVerifier((X509HostnameVerifier) hnv);		
		registry.register(new Scheme("https", socketFactory, 443));
		SingleClientConnManager mgr = new SingleClientConnManager(clientDefault.getParams(), registry);
		this.client = new DefaultHttpClient(mgr, clientDefault.getParams());
		
		// This changes the default for every HttpsURLConnection created afterwards in the process,
		// not only for this client.
		HttpsURLConnection.setDefaultHostnameVerifier(hnv);
	
		this.client.setRedirectHandler(new fixedRedirectHandler());
		HTTP_CONTEXT = new BasicHttpContext();
	
		setNotificationListener(null);
	}

	public void logHeaders(HttpResponse response) {

		Log.write(logHeadersToStr(response), Log.DEBUG);
		}

	/**
	 * The status line comes first under index 0, then the headers are numbered from 1. For a 200
	 * response with one Server header, the result reads "Header  0: HTTP/1.1 200 OK", then "Header
	 * 1: Server = value".
	 */
	public static String logHeadersToStr(HttpResponse response) {

		Header[] h = response.getAllHeaders();

		String status = "Header" + String.format("%3d", 0) + ": " + response.getStatusLine().toString();
		return status + "\n" + logHeadersToStr(h);
	}

	public static String logHeadersToStr(Header[] headers) {

		String result = "";

		for (int i = 0; i < headers.length; i++) {
			result += "Header" + String.format("%3d", (i + 1)) + ": " + headers[i].getName() + " = " + headers[i].getValue() + "\n"; 
		}

		return result;
	}


	/**
	 * addHeader appends, so a header with the same name already on the request is kept next to the
	 * added one. It runs once per send, and the circular-redirect retry reuses the already
	 * prepared request.
	 */
	private void prePrepareRequest(HttpMessage request) {
		if (UserAgent != null) {
			request.addHeader("User-Agent", UserAgent);
		}

		// generelle Header hinzufügen
		for(AbstractHttpMessage.Header header : getAllHeaders()) {
			request.addHeader(header.getName(), header.getValue());
		}

		Log.write("HTTP_REQ_HEADERS:" + nl + logHeadersToStr(request.getAllHeaders()), Log.DEBUG);
	}

	@Override
	public de.miratix.api.http.HttpResponse execute(HttpRequestBase request)
			throws IOException, ClientProtocolException {
		
		de.miratix.api.http.HttpResponse response;
		
		try {
			response = execute(ApacheTypeConverter.convertRequest(request), new ConvertResponseHandler());
		} catch (Exception e) {
			// Apache's HttpResponseException is a subclass of ClientProtocolException, so it must
			// be tested before the last branch; its status code is kept.
			if (e instanceof org.apache.http.client.HttpResponseException) {
				throw new de.miratix.api.exceptions.HttpResponseException(
						((org.apache.http.client.HttpResponseException)e).getStatusCode(), 
						e.getMessage());
			} else if (e instanceof IOException && !(e instanceof ClientProtocolException)) {
				// network failures (UnknownHost, Connect) reach the callers as they are
				throw (IOException) e;
			} else {
				// Everything else is wrapped in the application's ClientProtocolException,
				// including Apache ClientProtocolExceptions and runtime exceptions from conversion
				// or the listener.
				throw new de.miratix.api.exceptions.ClientProtocolException(e);
			}
		}
		
		return response;
	}
	

    public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
    	
        if (responseHandler == null) {
            throw new IllegalArgumentException("Response handler must not be null.");
        }

        return responseHandler.handleResponse(execute(request));
    }
    
    /**
     * Executes the request with the shared context and retries once
     * after a circular redirect was reported.
     */
	@Deprecated
	protected HttpResponse execute (org.apache.http.client.methods.HttpUriRequest request) throws IOException, ClientProtocolException {
		
		Log.write("HttpFTH: " + request.getRequestLine(), Log.DEBUG);
		
		HttpResponse response;
		prePrepareRequest(request);


		try {
			response = client.execute(request, this.HTTP_CONTEXT);
		
			// The CONNECT notification fires only on this first-attempt path. A response obtained
			// by the retry below is returned without it.
			notificationListener.onNotification(HttpWrapperInterface.HttpNotificationListener.Notification.CONNECT, null, response.getStatusLine().getReasonPhrase(), response.getStatusLine().getStatusCode(), null, null, response);


	} catch (ClientProtocolException e) {

		Throwable cause = e.getCause();

		// With a shared context, the library's list of visited redirect targets grows across
		// calls, so a target seen in an earlier request can be reported as circular. Clearing that
		// attribute and sending again gives one fresh attempt.
		if (cause != null && (cause instanceof CircularRedirectException) && this.HTTP_CONTEXT.getAttribute("http.protocol.redirect-locations") != null) {

			Log.write("CircularRedirect Bug abgefangen", Log.VERBOSE);

			this.HTTP_CONTEXT.removeAttribute("http.protocol.redirect-locations");

			// The retry is outside the try, so any failure here, including a second circular
			// redirect, propagates to the caller.
			response = client.execute(request, HTTP_CONTEXT);

			} else {
				Log.write("-------------------------------------", Log.DEBUG);
				throw e;
			}
		}

		return response;
	}
			
	
	
	public static class ApacheTypeConverter {
		private static final String TAG = "ApacheTypeConverter";


		/*
		 * Caresmart HttpRequestBase->Apache HttpUriRequest
		 */
		public static org.apache.http.client.methods.HttpUriRequest convertRequest(final HttpRequestBase request) {
			
			Log.write("ApacheTypeConverter.convertRequest(CS.Request)", Log.DEBUG);
			
			org.apache.http.client.methods.HttpRequestBase apacheRequest = null;
			
					
			// A request without a body becomes an anonymous HttpRequestBase. Any other request
			// becomes an entity-enclosing request whose entity is converted from the source on
			// every getEntity call, so each call returns a new wrapper over the same source.
			if (!request.isEntityEnclosing()) {
				
				apacheRequest = new org.apache.http.client.methods.HttpRequestBase() {
					@Override
					public String getMethod() {
						return request.getMethod();
					}
				};
			}
		else {
			apacheRequest = new HttpEntityEnclosingRequestBase() {
					@Override
					public HttpEntity getEntity() {
						return ApacheTypeConverter.convertEntity(request.getEntity());
						}
						
				@Override
				public String getMethod() {
				return request.getMethod();
				}
			};
		}	
			
	
		// The URI is read once here, while the method and entity are read from the source request
		// on demand.
		apacheRequest.setURI(request.getURI());

		return apacheRequest;
	}
		
		
		
		/*
		 * Caresmart HttpEntity->Apache HttpEntity
		 */
		public static HttpEntity convertEntity(final de.miratix.api.http.HttpEntity entity) {
			
			Log.write("ApacheTypeConverter.convertEntity(CS.Entity)", Log.DEBUG);
			
			// Wraps rather than copies: content, length, encoding and type are read from the
			// source entity on every call. A null entity gives null.
			return entity == null ? null : new BasicHttpEntity() {

				@Override
				public InputStream getContent() throws IllegalStateException {

					InputStream inputStream = null;
					try {
						// An IOException from the source yields a null stream, because this
						// override cannot throw IOException.
						inputStream = entity.getContent();
					} catch (IOException e) {
					}
					return inputStream;
				}

				@Override
				public long getContentLength() {

					return entity.getContentLength();
				}

				public Header getContentEncoding() {
					return entity.getContentEncoding() != null ? new BasicHeader(
							"Content-Encoding", entity.getContentEncoding()				
									.getValue()) : null;
				}

				@Override
				public Header getContentType() {
					return entity.getContentType() != null ? new BasicHeader(
							"Content-Type", entity.getContentType().getValue())
							: null;
				}

			};

		}
		
		
	/*
	 * Apache HttpResponse -> Caresmart HttpResponse
	 */
	public static de.miratix.api.http.HttpResponse convertResponse(final HttpResponse apacheResponse) {
		
		Log.write("ApacheTypeConverter.convertResponse()", Log.DEBUG);
		
		//new Statusline and copy StatusCode
        org.apache.http.StatusLine apacheSLine = apacheResponse.getStatusLine();
        ProtocolVersion proto = new ProtocolVersion(apacheSLine.getProtocolVersion().toString());
        de.miratix.api.http.StatusLine statusLine = new de.miratix.api.http.StatusLine.BasicStatusLine(proto, 
        		apacheSLine.getStatusCode(),
        		apacheSLine.getReasonPhrase());
        //new HttpResponse  with Statusline
        de.miratix.api.http.HttpResponse response = new de.miratix.api.http.HttpResponse(statusLine);
        
		//Entity aus Apache-Resonse erzeugen und diese setzen
        response.setEntity(convertEntity(apacheResponse.getEntity()));
        
        // Once the stream belongs to the converted response, the Apache response keeps only a
        // content-less entity, so later reads or consumption on the Apache side do not touch that
        // stream.
        apacheResponse.setEntity(new DummyEntity());
        //Headers...
        response.setHeaders(convertHeader(apacheResponse.getAllHeaders()));
         
        return response;
	}
		
		
	/*
	 * Apache HttpEntity -> Caresmart HttpEntity
	 */
	
	public static de.miratix.api.http.HttpEntity convertEntity(final HttpEntity apacheEntity) {

		Log.write("ApacheTypeConverter.convertEntity()", Log.DEBUG);
		
		// Stays null when there is no entity, or when reading the content fails; the failure is
		// logged, not thrown.
		de.miratix.api.http.HttpEntity entity = null;

		try {
			// a HEAD response has no entity, an empty response no content type
			if (apacheEntity != null)
			entity = new InputStreamEntity(apacheEntity
					.getContent(), apacheEntity.getContentLength(),
					apacheEntity.getContentType() != null ? apacheEntity.getContentType().getValue() : null);
		} catch (IOException e) {
			
			Log.write("convertEntity: Could not copy entity-InputStream", Log.ERROR);
			Log.write(Log.getStackTraceString(e), Log.ERROR);
		}

		return entity;
	}

		
	public static AbstractHttpMessage.Header convertHeader(Header apacheHeader) {
	
		de.miratix.api.http.AbstractHttpMessage.Header header = null;
		
		if(apacheHeader != null){
			
			header = new de.miratix.api.http.AbstractHttpMessage.Header(apacheHeader.getName(), apacheHeader.getValue()); 
		}
		
		return header;
	}
	
	/**
	 * A null array gives null. Otherwise the result has the same length and order, and each null
	 * element stays null.
	 */
	public static AbstractHttpMessage.Header[] convertHeader(Header... apacheHeaders) {
		
		de.miratix.api.http.AbstractHttpMessage.Header[] headers;
		
		if(apacheHeaders == null){
			headers = null;
		}
		else{
			headers = new de.miratix.api.http.AbstractHttpMessage.Header[apacheHeaders.length];
			
			for (int i = 0; i < apacheHeaders.length; i++) {
				headers[i] = convertHeader(apacheHeaders[i]);
			}
		}

		return headers;
	}
	}
	
	
	public static class ConvertResponseHandler extends ApacheTypeConverter
	implements ResponseHandler<de.miratix.api.http.HttpResponse> {

		@Override
		public de.miratix.api.http.HttpResponse handleResponse(HttpResponse apacheResponse)
								throws ClientProtocolException, IOException {
			
		Log.write("ConvertResponseHandler.handleResponse()", Log.DEBUG);
		
		return convertResponse(apacheResponse);
		}
	}
	
	
	/**
	 * Non-static, so it can reach the wrapper's notificationListener.
	 */
	private class fixedRedirectHandler extends DefaultRedirectHandler {
		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
	
			// remember the customer server announced by the response
			if (response.containsHeader("X-Kundenserver")) {
				// The value is stored before any Location handling, even when the response carries
				// no Location.
				CareSmartActivity.setKundenserverUrl(response.getFirstHeader("X-Kundenserver").getValue()); 
			}
		
			if (response.containsHeader("Location")) {		
				Log.write(MiraTixMessages.get("Redirect") + " " + response.getStatusLine().getStatusCode() + " => " + response.getFirstHeader("Location").getValue(), Log.INFO);
				// The REDIRECTED notification carries the Location value and status code. It fires
				// before super resolves the URI, so it is sent even if the library then rejects
				// the redirect, for example as circular.
				notificationListener.onNotification(HttpWrapperInterface.HttpNotificationListener.Notification.REDIRECTED, null, response.getFirstHeader("Location").getValue(), response.getStatusLine().getStatusCode(), null, null, response);
			}
				
			return super.getLocationURI(response, context);
		}
	}
}
