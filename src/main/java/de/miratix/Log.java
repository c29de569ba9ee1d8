package de.miratix;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class Log
	implements _defines
{
	public final static int VERBOSE	= android.util.Log.VERBOSE;
	public final static int DEBUG 	= android.util.Log.DEBUG;
	public final static int INFO 	= android.util.Log.INFO;
	public final static int WARN 	= android.util.Log.WARN;
	public final static int ERROR 	= android.util.Log.ERROR;
	public final static int ASSERT	= android.util.Log.ASSERT;

	public static int loglevel = VERBOSE;

	protected final static String TAG = "CareSmartLogger";

	private static String
		DateFormat 			= "mm:ss";
	private static String FileDateFormat = "yyyy-MM-dd, HH:mm:ss";
	private static String FileNameReplacement = "yyyy-MM";
	private static SimpleDateFormat
		formatter;
	private static SimpleDateFormat
		fileFormatter;
	private static SimpleDateFormat
		fileReplacement;

	static
	{
		formatter 		= new SimpleDateFormat(DateFormat);
		fileFormatter 	= new SimpleDateFormat(FileDateFormat);
		fileReplacement = new SimpleDateFormat(FileNameReplacement);
	}
	/**
	 * Writes Objects to the Log with level INFO
	 *
	 * @param o
	 */
	public static String write(Object o)
	{
		return write(o,Log.INFO);
	}
	public static String write(Object o, Context context){
		return "";
	}

	public static String write(Object o, int logtype){
		// logging is currently disabled
		return "";
	}

	public static String write(Object prefix, Throwable e)
	{
		String exString = e.getMessage();

		return write(prefix + "(" + exString + ")" ,Log.ERROR);
	}

	public static String write(Object o, Throwable e,Context context){
		String exString = e.getMessage();
		Toast.makeText(context,o + nl + "(" + exString + ")",Toast.LENGTH_LONG).show();

		return write(o, e);
	}

	public static String write(Throwable e) {
		return write(e.getClass().getSimpleName()+" ", e);
	}

	public static String getStackTraceString(Throwable e)
	{
		return android.util.Log.getStackTraceString(e);
	}

	/**
	 * Placeholder for logging a message to a file; currently does nothing.
	 *
	 * @param msg Message to be logged
	 * @param level log level
	 */
	public synchronized static String write2File(Object msg,int level)
	{
		return "";
	}
}
