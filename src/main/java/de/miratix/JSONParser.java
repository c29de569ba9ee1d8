/*
 * Downloads JSON arrays over HTTP POST and loads them into local databases through DbHelper.
 * getJSONFromUrl sends the request and reports size, MIME type, progress and completion to
 * notificationListener. It also records the X-Kundenserver header, checks the body against a
 * Content-MD5 header and parses it. The fetch methods open a database, feed it the array and close
 * it. The response stream and body text live in static fields shared by all instances. Tour
 * download and upload URLs are looked up first; if that lookup fails, the registration server is
 * queried before a second lookup.
 */
package de.miratix;

import android.content.Context;

import de.miratix.api.http.HttpEntity;
import de.miratix.api.http.HttpResponse;
import de.miratix.api.http.HttpStatus;
import de.miratix.api.http.HttpWrapperInterface;
import de.miratix.api.http.methods.HttpPost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser
	extends HttpFileTransferHelper
{

	/**
	 * These fields are static, so each call overwrites the values left by the previous call, from
	 * any instance.
	 */
	static InputStream is = null;
	static JSONObject jObj = null;
	static JSONArray jArr = null;
	static String json = "";

	/*
	 * HttpPost request for a JSON array from a REST API URL
	 */
	public JSONArray getJSONFromUrl(final String url)
		throws MiraTixException
	{
		// Stays null when no Content-MD5 header arrives, and then the checksum test after reading
		// is skipped.
		String DownloadMd5 = null;
		// Null unless a Content-Length header is present; every notification passes it as the
		// expected total.
		Long bytes_max = null;
		// Making HTTP request
		try {
			final HttpPost request = new HttpPost(url);
			final HttpResponse httpResponse = execute(request);
			final int httpStatus = httpResponse.getStatusLine().getStatusCode();

			Log.write("HTTP_HEADERS:"+nl + logHeadersToStr(httpResponse) , Log.DEBUG);

			// Only status 200 goes on to read the body; every other status becomes a
			// MiraTixHttpException built from the response.
			switch (httpStatus) {
				case HttpStatus.SC_OK:
				{
					HttpEntity Entity = httpResponse.getEntity();
					if(httpResponse.containsHeader("Content-Length")) {
						bytes_max = Entity.getContentLength();
						notificationListener.onNotification(
							HttpWrapperInterface.HttpNotificationListener.Notification.FILE_SIZE_IS,
							null,
							httpResponse.getFirstHeader("Content-Length"),
							null,
							null,
							Entity.getContentLength(),
							httpResponse
						);
					}

					notificationListener.onNotification(
						HttpWrapperInterface.HttpNotificationListener.Notification.MIME_TYPE_IS,
						null,
						Entity.getContentType().getValue(),
						null,
						null,
						bytes_max,
						httpResponse
					);
					// Any successful download can carry this header, so each one can replace the
					// server URL stored on CareSmartActivity.
					if(httpResponse.containsHeader("X-Kundenserver")) {
						CareSmartActivity.setKundenserverUrl(
							httpResponse.getFirstHeader("X-Kundenserver").getValue()
						);
					}


					if(httpResponse.containsHeader("Content-MD5")) {
						DownloadMd5 = httpResponse.getFirstHeader("Content-MD5").getValue();
					} else {
						Log.write("Kein Md5 Header erhalten, Download kann nicht geprueft werden" , Log.WARN);
					}

					is = Entity.getContent();
					break;
				}
				default:
					throw new MiraTixHttpException(httpResponse);
			}
		} catch (MiraTixHttpException he) {
			//Forward Exception
			throw he;
		} catch (UnknownHostException e) {
			Log.write("JSON Parser: UnknownHostException", e);
			// Name-resolution failures and connection failures are both reported with
			// SC_BAD_GATEWAY, so callers see them as HTTP errors. Any other failure is wrapped as
			// a plain MiraTixException.
			throw new MiraTixHttpException("[UnknownHost] \"" + e.getMessage() + "\"", HttpStatus.SC_BAD_GATEWAY);
		} catch (ConnectException e) {
			Log.write("JSON Parser: ConnectException", e);
			Log.write(Log.getStackTraceString(e),Log.ERROR);
			throw new MiraTixHttpException("[Connection Error] \"" + e.getMessage() + "\"", HttpStatus.SC_BAD_GATEWAY);
		} catch (Exception e) {
			Log.write("JSON Parser",e);
			Log.write(Log.getStackTraceString(e),Log.ERROR);
			throw new MiraTixException("[http error]",e);
		}

		/* Reading Content */
		try {
			// reading the response body
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
			StringBuilder sb = new StringBuilder();

			char[] b = new char[blockSize];
			int readlen;
			// Reads blockSize characters at a time and reports the running character count after
			// each block as progress.
			while((readlen = reader.read(b)) != -1)
			{
				sb.append(b,0,readlen);
				notificationListener.onNotification(
					HttpWrapperInterface.HttpNotificationListener.Notification.PROGRESS,
					null,
					null,
					null,
					sb.length(),
					bytes_max,
					is
				);
			}
			is.close();
			json = sb.toString();

			notificationListener.onNotification(
				HttpWrapperInterface.HttpNotificationListener.Notification.COMPLETED,
				null,
				null,
				null,
				json.length(),
				bytes_max,
				is
			);
		} catch (Exception e) {
			throw new MiraTixException("Buffer Error: Error converting result ",e);
		}

		Log.write("Md5 Check: \""+ DownloadMd5 +"\" == \""+ _utils.Strings.md5_base64(json) +"\"" , Log.ASSERT);

		// A mismatch rejects the whole download with code 418 before any JSON is parsed. Without
		// the header, the body is accepted unchecked.
		if(	DownloadMd5 != null &&
			!DownloadMd5.equals(_utils.Strings.md5_base64(json)))
		{
			throw new MiraTixHttpException("Download MD5 != Content-MD5 Header",418);
		}

		// try parse the string to a JSON array
		try {
			// A body whose top level is not a JSON array raises a MiraTixException carrying the
			// parser's message.
			jArr = new JSONArray(json);
		} catch (JSONException e) {
			throw new MiraTixException("JSON Parser: Error parsing data: " + e.getMessage() );
		}
		return jArr;
	}

	public boolean fetchDBfromJSONUrl(DbHelper Db, String dbDownloadUrl)
		throws MiraTixException
	{
		boolean success = false;
		try {
			JSONArray jsonArray = getJSONFromUrl(dbDownloadUrl);
			Log.write("JsonLen: " + jsonArray.length(), Log.DEBUG);
			Db.createFromJson(jsonArray);
			// Only MiraTixException reaches the caller. Any other failure, for example from
			// createFromJson, goes to unhandledError, and the method returns false.
			success = true;
		} catch (MiraTixException e) {
			throw e;
		} catch (Exception e) {
			CareSmartActivity.unhandledError(e);
		}
		return success;
	}

	public boolean fetchDBfromJSONUrl(String dbname, String dbDownloadUrl,Context Context)
		throws MiraTixException
	{
		boolean success = false;

		// The name passes through dbNameConvert before the database is opened. If open fails,
		// nothing is downloaded and false is returned.
		DbHelper Db	= new DbHelper(Context,DbHelper.dbNameConvert(dbname,true));

		// only if the database could be opened
		if(Db.open()) {
			try {
				success = fetchDBfromJSONUrl(Db,dbDownloadUrl);
			} catch (MiraTixException e) {
				throw e;
			} finally {
				// Closing in finally keeps the database from staying open when the download or
				// import throws.
				Db.close();
			}
		}
		return success;
	}

	/**
	 * Downloads the json userdata list from the registration server
	 * @param Context uses Context to access int Db
	 * @return boolean false on Error, true when Db was downloaded and created
	 * @throws MiraTixException
	 */
	protected boolean fetchTourDBfromJSONUrl(Context Context)
		throws MiraTixException
	{
		String url = REGISTRATION_SERVER + REGISTRATION_SCRIPT_PATH;
		return fetchDBfromJSONUrl(_TOURLIST_DB_FILENAME,url,Context);
	}

	/**
	 * downloads the JSON touren list from the JSON api
	 * Uses the tour download Url.
	 * If it doesn't exist yet, it gets fetched from the regserver first.
	 *
	 * @param Context for accessing the database
	 * @param id_tour id of the tour to download
	 * @return boolean false on Error true when Db was downloaded and created
	 * @throws MiraTixException
	 */
	protected boolean fetchTourplanDBfromJSONUrl(Context Context, int id_tour)
		throws MiraTixException
	{
		String dbDownloadUrl;

		try {
			// A MiraTixException here means no download URL is available yet. The registration
			// server is then asked with q=getKundenummer and the lookup is retried; a second
			// failure propagates to the caller.
			dbDownloadUrl = CareSmartActivity.getTourDownloadUrl();
		} catch (MiraTixException e) {
			Log.write("KundenserverUrl nicht gefunden, frage RegServer" , Log.WARN);
			fetchHTTPHeaders(REGISTRATION_SERVER + REGISTRATION_SCRIPT_PATH + "?q=getKundenummer");
			dbDownloadUrl = CareSmartActivity.getTourDownloadUrl();
		}

		// The tour id goes out as a request header, and the target database name is derived from
		// the same id.
		replaceHeader("X-Tour-Id",id_tour);
		String dbname = DbHelper.getTourDbName(id_tour);

		return fetchDBfromJSONUrl(dbname,dbDownloadUrl,Context);
	}


	public boolean uploadFileData(String fname) throws MiraTixException
	{
		String uploadUrl;
		try {
			uploadUrl = CareSmartActivity.getTourUploadUrl();
		}
		catch (MiraTixHttpException e)
		{
			// HTTP failures from the lookup are passed on unchanged; other MiraTixExceptions
			// trigger the registration server query and a second lookup.
			throw e;
		}
		catch (MiraTixException e)
		{
			fetchHTTPHeaders(REGISTRATION_SERVER + REGISTRATION_SCRIPT_PATH + "?q=getKundenummer");
			uploadUrl = CareSmartActivity.getTourUploadUrl();
		}

		// In DEBUG builds, an extra upload with an empty URL argument runs first. Its exceptions
		// are only shown as an alert and do not stop the real upload.
		if(release_Status == _defines.ReleaseStatus.DEBUG)
		{
			try {
				uploadFileData("",fname);
			} catch (Exception e) {
				// alert error and ignore it
				MiraTixMessages.alert("Fehler beim Upload auf DebugServer ("+e.getMessage()+")", Log.ERROR);
			}
		}
		return uploadFileData(uploadUrl,fname);
	}
}
