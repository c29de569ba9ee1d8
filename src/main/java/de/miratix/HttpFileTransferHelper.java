/*
 * Runs HTTP transfers on top of the wrapper base: a HEAD probe, GET downloads written to files on
 * external storage, a form-encoded POST upload and a hand-built multipart POST of the application
 * log. Each method builds a request, runs it through execute, logs the response headers and checks
 * the status code. The download and the form upload report file size, MIME type and completion to
 * the base class's notification listener. Content-MD5 and Content-Type are added to the shared
 * header list just before execute and removed after it returns. Depending on the method, errors
 * are either logged and turned into false or -1, or rethrown as MiraTixHttpException.
 */
package de.miratix;

import android.os.Build;
import android.os.Environment;

import de.miratix.api.exceptions.ClientProtocolException;
import de.miratix.api.http.BasicNameValuePair;
import de.miratix.api.http.HttpEntity;
import de.miratix.api.http.HttpResponse;
import de.miratix.api.http.HttpStatus;
import de.miratix.api.http.HttpWrapperInterface;
import de.miratix.api.http.NameValuePair;
import de.miratix.api.http.apache.ApacheHttpClientWrapper;
import de.miratix.api.http.entity.StringEntity;
import de.miratix.api.http.entity.UrlEncodedFormEntity;
import de.miratix.api.http.methods.HttpGet;
import de.miratix.api.http.methods.HttpHead;
import de.miratix.api.http.methods.HttpPost;
import de.miratix.api.http.methods.HttpRequestBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * HttpFileTransferHelper Class
 * downloads and uploads files via HTTP
 * @package de.miratix
 */
public class HttpFileTransferHelper extends ApacheHttpClientWrapper implements _defines {



	public boolean fetchHTTPHeaders( String source) throws MiraTixHttpException {
		boolean success = false;
		try{
			HttpHead request  = new HttpHead(source);

			HttpResponse response = this.execute(request);

			// more detail log in logHeadersToStr
			int httpStatus = response.getStatusLine().getStatusCode();

			// Only 2xx counts as success: SC_OK is 200 and SC_MULTIPLE_CHOICES is 300, so 1xx and
			// 3xx and higher all throw.
			if( httpStatus < HttpStatus.SC_OK || httpStatus >= HttpStatus.SC_MULTIPLE_CHOICES ) {
				throw new MiraTixHttpException(response);
			}
			
			// Checked only after the status test, so a failing response never updates the stored
			// server URL; only the first such header is used.
			if( response.containsHeader("X-Kundenserver")) { 
				CareSmartActivity.setKundenserverUrl( response.getFirstHeader("X-Kundenserver").getValue() );
			}

			Log.write("HTTP_HEADERS:"+nl+logHeadersToStr(response),  Log.DEBUG);
			success = true;
		}
		catch (UnknownHostException e) {
			Log.write("fetchHTTPHeaders: UnknownHostException",e);
			// Host lookup and connection failures become MiraTixHttpException with 502, so callers
			// get one exception type carrying a status.
			throw new MiraTixHttpException("[UnknownHost] \""+e.getMessage()+"\"", HttpStatus.SC_BAD_GATEWAY);
		}
		catch (ConnectException e) {
			Log.write("fetchHTTPHEaders: ConnectException",e);
			throw new MiraTixHttpException("[Connection Error] \""+e.getMessage()+"\"", HttpStatus.SC_BAD_GATEWAY);
		}
		catch( MiraTixHttpException HTTPe ) {
			// Placed before the generic catch so the status exception thrown above reaches the
			// caller instead of being swallowed.
			throw HTTPe;
		}
		catch (Exception e){
			// Any other failure is only logged and leaves success false.
			Log.write( "fetchHTTPHeaders(): "+e, Log.ERROR);
		}

		return success;
	}

	/**
	 * Writes to targetDir+targetFile by plain concatenation, so targetDir must end with a path
	 * separator.
	 */
	public boolean fetchFile(String source,String targetDir,String targetFile) throws MiraTixHttpException {
		Long 	bytes_max 	= null;
		boolean Succes 		= false;

		try{
			Log.write("DL From: "+source, Log.DEBUG);
			HttpRequestBase request  = new HttpGet(source);

			HttpResponse response = this.execute(request);

			// more detail log in logHeadersToStr
			int httpStatus =  response.getStatusLine().getStatusCode();
			Log.write("HTTP_HEADERS:"+nl+logHeadersToStr(response),  Log.DEBUG);
			switch(httpStatus) {
				case HttpStatus.SC_OK :
					HttpEntity Entity 	   = response.getEntity();
					if (response.containsHeader("Content-Length")) {
						// bytes_max stays null when no Content-Length header came, and that null
						// is passed on in every notification below.
						bytes_max 	= Entity.getContentLength();

						// Each notification uses the same seven-argument layout: type, null, a
						// value (the header, MIME string or reason phrase), the status code or
						// null, null, the expected size and the response.
						notificationListener.onNotification(
													HttpWrapperInterface.HttpNotificationListener.Notification.FILE_SIZE_IS,
													null,
													response.getFirstHeader("Content-Length"),
													null,
													null,
													bytes_max,
													response
						);
					}

					if( Entity.getContentType() != null) {
						notificationListener.onNotification(
														HttpWrapperInterface.HttpNotificationListener.Notification.MIME_TYPE_IS,
														null,
														Entity.getContentType().getValue(),
														null,
														null,
														bytes_max,
														response
						);
					}

					String state = Environment.getExternalStorageState();

					// Any state other than mounted aborts with MiraTixException, which a catch
					// below logs, so the method returns false.
					if ( !Environment.MEDIA_MOUNTED.equals(state)) {
						throw new MiraTixException("no external storage found");
					}

					File f = new File(targetDir+targetFile);

					// mkdirs on the full path creates the parent directories and the target name
					// itself as a directory; delete then removes that entry, or an old file,
					// before createNewFile.
					f.mkdirs();
					if (f.exists()) {
						f.delete();
					}

					// A false result only skips the log line; FileOutputStream below creates or
					// truncates the file anyway.
					if(f.createNewFile()) {
						Log.write("Outfile Created",Log.INFO);
					}

					OutputStream outstream = new FileOutputStream(f);
					try {
						// Streams the whole body into the file; the finally closes the stream even
						// when writing or the notification throws.
						Entity.writeTo(outstream);
						notificationListener.onNotification(
													HttpWrapperInterface.HttpNotificationListener.Notification.COMPLETED,
													null,
													response.getStatusLine().getReasonPhrase(),
													response.getStatusLine().getStatusCode(),
													null,
													bytes_max,
													response
						);

						Log.write("Outfile content written");
					} finally {
						outstream.close();
					}
					// Reached only after the stream closed without error.
					Succes = true;
					break;

				default:
					// Every status other than 200, including other 2xx codes, goes to the caller
					// through the rethrowing catch below.
					throw new MiraTixHttpException(response);
			}

			
		} 
		catch(ConnectException e) {
			// Unlike fetchHTTPHeaders, connection, argument, protocol, missing-file and other I/O
			// errors (UnknownHostException included) are only logged and give false.
			Log.write(e);
			
		}
		catch( IllegalArgumentException e) {
			Log.write(e);
		}
		catch( ClientProtocolException e) {
			Log.write(e);
		}
		catch (FileNotFoundException e) {
			Log.write(e);
		}
		catch (IOException e) {
			Log.write(e);
			Log.write(Log.getStackTraceString(e), Log.ERROR);
		}
		catch( MiraTixHttpException HTTPe ) {
			throw HTTPe;
		}
		catch (Exception e){
			// Anything else, such as the storage check failing, is logged with its stack trace and
			// also gives false.
			String outText = MiraTixMessages.get("DL [Error]: ["+e.getMessage()+"]")	;
			Log.write(outText, Log.ERROR);
			Log.write(Log.getStackTraceString(e), Log.ERROR);
		}
		return Succes;
	}

	public boolean fetchFile() throws MiraTixHttpException {
		String source ="https://www.server.example/authorize/detectMobile.php";
	    String target = CareSmartActivity.getAppWorkDir();

	    // Downloads from a fixed source into the app work directory, under the name DbHelper
	    // derives for index 0.
	    return fetchFile( source, target, DbHelper.dbNameConvert(DbHelper.getTourDbName(0), false));
	}

	public boolean uploadFileData(String target,String content) throws MiraTixException {
		Long 	bytes_max 	= null;

		try{
			HttpPost request  = new HttpPost(target);

			// Content-MD5 is computed from content as passed in, before the empty-target branch
			// may prepend a version line, so it can differ from the md5 form field.
			addHeader("Content-MD5", _utils.Strings.md5_base64(content));

			List<NameValuePair> postVars = new ArrayList<NameValuePair>(2);

			// An empty target selects the text/email/name/ok field set; any other target sends
			// content as the single export_json field.
			if( target.equals("")  ) {
				content = "Version: " + MiraTixMessages.get("AppVersion") + nl +nl+ content;
				postVars.add(new BasicNameValuePair("text",content));
				postVars.add(new BasicNameValuePair("email", "office@mail.example"));
				postVars.add(new BasicNameValuePair("name",MiraTixMessages.get("AppName")+" ("+ Build.MANUFACTURER+"  "+Build.MODEL+")" ));
				postVars.add(new BasicNameValuePair("ok", "true"));
			} else {
				postVars.add(new BasicNameValuePair("export_json",content));
			}

			String md5 = _utils.Strings.md5(content);

			// The md5 field is computed from content after the branch above and upper-cased.
			md5 = md5.toUpperCase();
			postVars.add(new BasicNameValuePair("md5",md5));

			request.setEntity( new UrlEncodedFormEntity(postVars, "UTF-8") );

			HttpResponse response = this.execute(request);
			// Removed only after execute returns, because the header list is shared with later
			// requests.
			removeHeader("Content-MD5");


			int httpStatus =  response.getStatusLine().getStatusCode();
			Log.write("Upload Result: " +response.getStatusLine().getStatusCode()+" "+response.getStatusLine().getReasonPhrase(),  Log.INFO);
			Log.write("HTTP_HEADERS:"+nl+logHeadersToStr(response),  Log.DEBUG);
			switch(httpStatus) {
				case HttpStatus.SC_OK :
				// Both 200 and 201 count as success.
				case HttpStatus.SC_CREATED :
					HttpEntity Entity 	   = response.getEntity();
					if (response.containsHeader("Content-Length")) {
						bytes_max 	= Entity.getContentLength();

						notificationListener.onNotification(
								HttpWrapperInterface.HttpNotificationListener.Notification.FILE_SIZE_IS,
								null,
								response.getFirstHeader("Content-Length"),
								null,
								null,
								bytes_max,
								response
						);
					}

					if( Entity.getContentType() != null) {
						notificationListener.onNotification(
								HttpWrapperInterface.HttpNotificationListener.Notification.MIME_TYPE_IS,
								null,
								Entity.getContentType().getValue(),
								null,
								null,
								bytes_max,
								response
						);
					}

					// The response body is saved to upload_response.html in the work directory,
					// replacing earlier content because FileOutputStream truncates.
					File f = new File(CareSmartActivity.getAppWorkDir()+"upload_response.html");
					f.createNewFile();

					OutputStream outstream = new FileOutputStream(f);
					Entity.writeTo(outstream);
					outstream.close();

					notificationListener.onNotification(
							HttpWrapperInterface.HttpNotificationListener.Notification.COMPLETED,
							null,
							response.getStatusLine().getReasonPhrase(),
							response.getStatusLine().getStatusCode(),
							null,
							bytes_max,
							response
					);

					return true;

				default:
					throw new MiraTixHttpException(response);
			}

		} catch( ClientProtocolException e) {
			Log.write(e);
		} catch (UnknownHostException e) {
			Log.write("HttpFileTransferHelper",e);
			Log.write(Log.getStackTraceString(e), Log.ERROR);
			// Host and connection errors become 502 MiraTixHttpException as in fetchHTTPHeaders;
			// protocol and other I/O errors are only logged and give false.
			throw new MiraTixHttpException("[UnknownHost] \""+e.getMessage()+"\"", HttpStatus.SC_BAD_GATEWAY);
		}
		catch (ConnectException e) {
			Log.write("HttpFileTransferHelper: ConnectException",e);
			Log.write(Log.getStackTraceString(e), Log.ERROR);
			throw new MiraTixHttpException("[Connection Error] \""+e.getMessage()+"\"", HttpStatus.SC_BAD_GATEWAY);
		} catch (IOException e) {
			Log.write(e);
			Log.write(Log.getStackTraceString(e), Log.ERROR);
		}

	    return false;
	}

	public int uploadFile(String target, String file) {
		// Sends the application log as a multipart part named datei under this file name. Returns
		// the HTTP status, or -1 when execute or a step before it fails; a failure while reading
		// the body still returns the status already read.
		String fileName = "CareSmart_" + MiraTixMessages.get("AppVersionInternal") + "_UploadTest.txt";

		try {

			int Status 	= -1;

			try {
				HttpPost request  = new HttpPost(target);

				String boundary = this.generateBoundary();
				String crlf 		= "\r\n";
				String twoHyphens 	= "--";
				String attachmentName 	= "datei";


				// Content-Type with the boundary goes on the shared headers, not the entity; the
				// outer finally removes every Content-Type header whether or not the request
				// worked.
				replaceHeader("Content-Type", "multipart/form-data;boundary=" + boundary);

				// Layout: opening delimiter line, part headers, blank line, log text, CRLF, then
				// the closing delimiter with trailing "--". With boundary abc that is "--abc",
				// headers, "", log, "--abc--".
				String MultipartString  = twoHyphens + boundary + crlf;
				MultipartString        += "Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + fileName + "\"" + crlf;
				MultipartString        += "Content-Type: application/octet-stream" + crlf;
				MultipartString        += crlf;
				MultipartString        += CareSmartApplication.getLog();
				MultipartString        += crlf;
				MultipartString        += twoHyphens + boundary + twoHyphens + crlf;

				HttpEntity entity = new StringEntity(MultipartString);
				request.setEntity(entity);

				HttpResponse response = this.execute(request);
				Log.write("HTTP_HEADERS:"+nl+logHeadersToStr(response),  Log.DEBUG);

				Status = response.getStatusLine().getStatusCode();
				InputStream is = response.getEntity().getContent();
				try {
					// Reads the response only to log each line at verbose level; the 8-character
					// buffer only limits read granularity.
					BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						Log.write("HTML: "+line, Log.VERBOSE);
					}
				} finally {
					// Closed in finally so the content stream is released even if reading or
					// logging throws.
					is.close();
				}

			} catch (Exception   e) {
				Log.write(e);
			}
			return Status;

		} finally {
			removeHeaders("Content-Type");
		}
	}

	public boolean fetchTourDB() throws MiraTixHttpException {
		boolean Success = false;

		try {
			String source = CareSmartActivity.getTourDownloadUrl();
		    String target = CareSmartActivity.getAppWorkDir();

		    String filename = _TOURLIST_DB_FILENAME;

		    // Downloads from the URL CareSmartActivity supplies into the work directory under
		    // _TOURLIST_DB_FILENAME.
		    Success = fetchFile(source,target,filename);

		}
		catch( MiraTixHttpException e ) {
			// MiraTixHttpException passes through; any other MiraTixException only logs a warning
			// and leaves Success false.
			throw e;
		}
		catch( MiraTixException e ) {
			Log.write("HttpFileTransferHelper.fetchTourDB", Log.WARN);
		}

		return Success;
	}

	protected boolean testDL() throws MiraTixException {
		String source ="/__show_headers.php";
	    String target = CareSmartActivity.getAppWorkDir();

	    // Diagnostic download from a relative path, saved as testDL.html in the work directory.
	    return fetchFile(source,target,"testDL.html");
	}

	public final boolean setAuthentication(String username, String password) {
		// Basic auth: base64 of "username:password" replaces any earlier Authorization header; a
		// null argument becomes the text "null" through concatenation.
		return replaceHeader("Authorization", "Basic " + _utils.Strings.base64_encode(username+":"+password));
	}

	public static void readToScreen(InputStream instream) {
		try {
    		byte[] tmp = new byte[512];
    		int read;
    		// Logs the stream in chunks of up to 512 bytes at ASSERT level, each chunk decoded on
    		// its own with the default charset; the finally always closes the stream.
    		while((read = instream.read(tmp)) != -1){
                Log.write("Input: " + new String(tmp, 0, read),Log.ASSERT);
            }
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			instream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
	}


}
