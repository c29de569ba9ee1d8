package de.miratix;

import android.content.Context;
import android.widget.Toast;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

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
	/**
	 * Shows the message to the user as a toast and logs it with level INFO
	 */
	public static String write(Object o, Context context){
		Toast.makeText(context, String.valueOf(o), Toast.LENGTH_LONG).show();

		return write(o);
	}

	/**
	 * Writes the message to logcat with the given level (those of android.util.Log); from
	 * loglevel on it also goes to the app's log buffer and to the log file.
	 *
	 * @return the message
	 */
	public synchronized static String write(Object o, int logtype){
		String text = String.valueOf(o);
		android.util.Log.println(logtype, TAG, text);

		if (logtype >= loglevel) {
			CareSmartApplication.writeLog(formatter.format(new Date()) + " " + text + nl);
			write2File(text, logtype);
		}
		return text;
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
	 * Appends the message to this month's log file in the work folder
	 * (debug.logfile, %date% as yyyy-MM)
	 *
	 * @param msg Message to be logged
	 * @param level log level
	 * @return the line written
	 */
	public synchronized static String write2File(Object msg,int level)
	{
		Date now = new Date();
		String line = fileFormatter.format(now) + " [" + level + "] " + msg + FileNl;
		String workDir = CareSmartActivity.getAppWorkDir();

		if (workDir != null) {
			try (Writer file = new FileWriter(workDir + debug.logfile.replace("%date%", fileReplacement.format(now)), true)) {
				file.write(line);
			} catch (IOException e) {
				android.util.Log.w(TAG, "could not write log file: " + e.getMessage());
			}
		}
		return line;
	}
}
