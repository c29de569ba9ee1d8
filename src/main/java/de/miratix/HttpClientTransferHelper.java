/*
 * Base for an HTTP wrapper. It holds shared state that subclasses use when sending requests: an
 * ordered list of default headers, a user agent, a notification listener and a redirect handler.
 * The single-argument execute(request) is left to subclasses. The handler-taking execute runs it
 * and passes the response on to the handler. Headers are stored in insertion order and a name may
 * repeat, so replaceHeader first removes every entry with that name and then appends one. Static
 * helpers build multipart boundaries, dump headers for logging and do a minimal URL encoding.
 */
package de.miratix;

import de.miratix.api.exceptions.ClientProtocolException;
import de.miratix.api.http.AbstractHttpMessage;
import de.miratix.api.http.AbstractHttpMessage.Header;
import de.miratix.api.http.HttpRequest;
import de.miratix.api.http.HttpResponse;
import de.miratix.api.http.HttpWrapperInterface;
import de.miratix.api.http.ResponseHandler;
import de.miratix.api.http.methods.HttpRequestBase;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public abstract class HttpClientTransferHelper implements HttpWrapperInterface {
	/**
	 * converte some Chars
	 *
	 */
	private static String[][] toEncode   = {
			{" ", "%20"}
	};
	/**
	 * Stays null until setNotificationListener is called; that setter substitutes a logging
	 * default when given null.
	 */
	protected HttpWrapperInterface.HttpNotificationListener  notificationListener;
	protected int blockSize 	= 1024;
	protected HttpWrapperInterface.RedirectHandler redirectHandler = null;

	protected String  UserAgent = null;
	/**
	 * Default headers in insertion order; duplicate names are allowed, and a null value is kept as
	 * a Header whose value is null.
	 */
	protected List<Header> headers  = new Vector<Header>();

	public final String getUserAgent() {
		return UserAgent;
	}

	public final void setUserAgent(String userAgentString) {
		this.UserAgent = userAgentString;
	}


	public boolean addHeader(String name, Object value) {
		// A null value stays null rather than becoming the text "null"; the result is the List.add
		// result, which is true for a Vector.
		return this.headers.add(new Header(name, (value != null) ? value.toString() : null));
	}

	public boolean replaceHeader(String name, Object value) {
		// Removing all matches first means a name added several times ends with exactly one entry,
		// placed at the end of the list.
		this.removeHeaders(name);
		return this.addHeader(name, value);
	}

	public boolean removeHeader(String name) {
		// Removes only the first header whose name matches exactly (case-sensitive) and returns at
		// once, so iteration never continues after the list changed.
		for( Header h : headers  ) {
			if( name.equals(h.getName())) {
				return headers.remove(h);
			}
		}
		return false;
	}

	public void removeHeaders(String name) {
		boolean has;
		do {
			// Repeats single removals until one finds nothing, so every header with this name
			// goes; each pass rescans from the start.
			has = removeHeader(name);
		} while(has != false);
	}

	public Header[] getAllHeaders() {
		return headers.toArray( new Header[headers.size()]);
	}

	protected String generateBoundary() {
		final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		StringBuilder buffer = new StringBuilder();
		Random rand = new Random();
		// 30 + nextInt(11) gives a length from 30 to 40, each character drawn from the 64 letters,
		// digits, '-' and '_'.
		int count = 30 + rand.nextInt(11);
		for (int i = 0; i < count; i++) {
			buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
		}
		return buffer.toString();
	}

	public static String logHeadersToStr(AbstractHttpMessage message) {
		Header[] h = message.getAllHeaders();

		String status = "";
		status += "------------------------\nDEBUG - HttpClientTransferHelper\n-------------------------\n";
		if( message instanceof HttpResponse) {
			// The start line is printed as header 0, so the numbered headers from the array
			// overload start at 1.
			status += "Header"+String.format("%3d",0)+": "+((HttpResponse)message).getStatusLine().toString();
		}
		if( message instanceof HttpRequest) {
			status += "Header"+String.format("%3d",0)+": "+((HttpRequest)message).getRequestLine().toString();
		}
		status +=  "\n" + logHeadersToStr( h );

		return status;
	}
	public static String logHeadersToStr(Header[] h) {
		String result = "";
		for(int i = 0; i < h.length; i++) {
			// Example: two headers print as "Header  1: A = x" and "Header  2: B = y", with the
			// index right-aligned in three columns.
			result += "Header"+String.format("%3d",i+1)+": "+h[i].getName() +" = "+ h[i].getValue() + "\n";
		}

		return result;
	}

	@Override
	public	<T> T execute(HttpRequestBase  request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
		if (responseHandler == null) {
			throw new IllegalArgumentException("Response handler must not be null.");
		}

	    // Delegates to the subclass's single-argument execute; exceptions from it or from the
	    // handler propagate unchanged.
	    return responseHandler.handleResponse( execute(request) );
	}

	public final HttpNotificationListener getNotificationListener() {
		return notificationListener;
	}

	public final void setNotificationListener(HttpWrapperInterface.HttpNotificationListener notificationListener) {
		// Null is replaced by a listener that only logs, so code reading notificationListener
		// after this setter has run never sees null.
		if( notificationListener != null  ) {
			this.notificationListener = notificationListener;
		} else {
			this.notificationListener = new DefaultHttpNotificationListener();
		}
	}

	@Override
	public void setRedirectHandler(HttpWrapperInterface.RedirectHandler redirectHandler) {
		this.redirectHandler = redirectHandler;
	}

	public final synchronized HttpWrapperInterface.RedirectHandler getRedirectHandler() {
		return redirectHandler;
	}

	/**
	 * simple replacement to Apaches URLEncoder
	 */
	protected static String urlEncode(String str) {
		// Plain literal replacement in table order; a null str throws NullPointerException.
		for(String[] encodeEntry : HttpClientTransferHelper.toEncode) {
			str = str.replace(encodeEntry[0], encodeEntry[1]);
		}
		return str;
	}

	public static class DefaultHttpNotificationListener implements HttpWrapperInterface.HttpNotificationListener {
		protected String	name = "HttpNotification";

		public DefaultHttpNotificationListener(String name) {
			this.name = name;
		}

		public DefaultHttpNotificationListener() {
			this("HttpNotification");
		}

	    @Override
	    public boolean onNotification(Object... params) {
			// Builds "name(a, b, )" with a comma after every parameter; null parameters print as
			// nothing, so (x, null) gives "HttpNotification(x, , )". Objects whose simple class
			// name contains HttpResponse or EofSensorInputStream are shown by that label instead
			// of their toString. The method returns false after logging.
			String msg = this.name + "(";

			for(  Object param : params  ) {
				if( param != null ) {
					String classname = param.getClass().getSimpleName();
					if( classname.indexOf("HttpResponse") != -1  ) {
						msg += "HttpResponse";
					} else if ( classname.indexOf("EofSensorInputStream") != -1  ) {
						msg += "EofSensorInputStream";
					} else {
						msg += param;
					}
				}
				msg += ", ";
			}

			Log.write(msg+")",       Log.VERBOSE);
	        return false;
	    }
	}

}
