/*
 * Resolves message ids to display text: a translation map built lazily from Android string
 * resources comes first, then a string resource found by a name derived from the id, then computed
 * runtime values, then a caller fallback. The static Context must be set through c() before the
 * first get(), because the map is only built when a context is present and resource lookups need
 * it. Every result passes through replaceTokens, which resolves each [name] in the text with
 * another get call, so texts can be composed from other ids. All state is static and shared.
 */
package de.miratix;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.List;

public class MiraTixMessages {

	/**
	 * Set by c(); while it is null, get does not build the map and resource lookups return null,
	 * so ids come back unchanged or as their fallback.
	 */
	public static Context c = null;
	private static HashMap<String, String> lang = null;
	
	// Static Class -> PrivateContructor
	private MiraTixMessages() throws MiraTixException
	{
		throw new MiraTixException("Please Use this Class as Static");
	}

	public static void c( Activity a )
	{
		// Stores the application context rather than the activity itself.
		c( a.getApplicationContext() );
	}

	public static void c( Context context )
	{
		MiraTixMessages.c = context;
	}
	
	public static String get( String id_string )
	{
		return get(id_string, null);
	}
	
	public static String get( String id_string, String alternative )
	{
		String text = null;
		
		// The map is built on the first call that finds a context; an empty map also triggers a
		// rebuild, so a load in which no resource was found is tried again on the next call.
		if( lang == null || lang.size() == 0)
		{
			if( c != null )
			{
				lang = new HashMap<String, String>();
				loadTranslations();
			}
			else
			{
				Log.write( "MiraTixMessages.get: context not initilized, unable to load translations", Log.WARN);
			}
		}
		
		// default:
		text = id_string;
		
		// Lookup order is translation map, string resource, dynamic value, caller alternative,
		// ErrorCode prefix; if all of them miss, the id itself is returned, which is how
		// get("[EXIT] [AppName]") yields its two tokens resolved and joined by a space.
		if( lang != null && lang.containsKey( id_string ))
		{
			text = lang.get( id_string );
		}
		else
		{
			String lang_text = getStringResource( id_string );				
			
			if(lang_text == null )
				lang_text = getDynamicString( id_string );
			
			if(lang_text != null)
			{
				text = lang_text;
			}
			else if( alternative != null )
			{
				text = alternative;
				
			}
			else if( id_string.startsWith("ErrorCode") && id_string.length() > "ErrorCode".length() ) 
			{
				// Replaces the "ErrorCode" prefix and the one character after it with the
				// translated "ErrorCode" text; for "ErrorCode_42", substring(10) keeps "42".
				text = get("ErrorCode") + id_string.substring("ErrorCode".length() +1); 
			}
		}
	
		// Token values come from nested get calls, which replace their own tokens, so chains such
		// as about_message containing [RuntimeInfo] containing [Pid] expand at every level.
		text = replaceTokens( text );
		
		return text;
	}
	
	/**
	 * Fills lang in order; entries built with get(...) read keys added above them, so "TourStatus"
	 * must follow "Tour", and "AppVersion" must follow "AppVersionName" and "release_status".
	 */
	private static void loadTranslations()
	{			
		String text="";
		

		addString("Ok", R.string.context_positive_button );
		addString("Cancel",R.string.context_negative_button );
		
		// --- application messages
		
		addString("app welcome", R.string.app_msg_welcome );
		addString("choose_tour" , R.string.title_choose_tour );
		addString("choose_vehicle", R.string.title_choose_vehicle );
		addString("choose_einsatz", R.string.title_choose_einsatz );
		addString("choose_effort", R.string.title_choose_effort );
		addString("login menu", R.string.title_login_menu );
		addString("activation menu", R.string.title_activation_menu );

		addString("new choose_einsatz", R.string.title_choose_einsatz_new );
		addString("new choose_einsatzspecial", R.string.title_choose_sondereinsatz_new );		
		addString("new choose_effort", R.string.title_choose_effort_new );
		addString("start choose_einsatz", R.string.title_choose_einsatz_start );
		addString("finish choose_einsatz", R.string.title_choose_einsatz_finish );
		
		addString("download Tourlist", R.string.title_choose_tour_tourlist_dl );
		
		addString("tourlist download start", R.string.message_tourlist_dl_start );	
		addString("tourlist download successful", R.string.message_tourlist_dl_successful );
	
		
		addString("Tour", R.string.tour );
		addString("TourStatus", get("Tour")  );
		addString("Vehicle", R.string.vehicle );
		addString("Einsatz", R.string.einsatz );
		addString("Einsatz_pl", R.string.einsatz_pl );
		addString("EinsatzStatus", get("Einsatz") );
		addString("Effort", R.string.effort );
		addString("Sondereinsatz", R.string.sondereinsatz );
		
		addString("Tourlist", R.string.tourlist );
		addString( "activation code",R.string.activationcode );
		addString( "submit registration",R.string.lable_submit_registration );
		
		addString("successful", R.string.success );
		
		// Keys are the enum constant names, so get(status.name()) returns the localized status
		// text.
		addString( MiraTixActivity.TourStatus.STARTED.name(), R.string.started );
		addString( MiraTixActivity.TourStatus.STOPPED.name(), R.string.stopped );
	
		
		addString( MiraTixActivity.TourStatus.CHOOSEN.name(), get("choosen") );
		addString( MiraTixActivity.TourStatus.NOT_CHOOSEN.name(), get("not") +" "+ get("CHOOSEN"));
	
		addString( "No", _utils.Strings.ucfirst( get("no") ));
		
		addString("formatTourId", _defines.format.TOUR_ID );

		
		// For any release status other than DEBUG and BETA, text stays empty and AppVersion is
		// AppVersionName alone.
		switch( _defines.release_Status )
		{
			case DEBUG: text=" Build "+get("app_version_subver")+"-dev"; break;
			case BETA: text=" Build "+get("app_version_subver")+"-beta"; break;
		}
		addString( "release_status", text );
		addString( "AppVersionName", R.string.app_version_name );
		addString( "AppVersion", get("AppVersionName")+get("release_status"));
		// Gives name, subversion and status joined by hyphens, with the status in lower case, for
		// example <name>-<subver>-beta.
		addString( "AppVersionInternal", get("AppVersionName")+"-"+get("app_version_subver")+"-"+_defines.release_Status.name().toLowerCase() ); 
		
		addString("could not open [object]", R.string.could_not_open_object);
		// The resource text is used as a format pattern, and the translated "database" is its
		// argument.
		addString("could not open [database]", String.format( get("could not open [object]"), get("database") ));
		
	}
	
	private static boolean addString( String id_string, String text )
	{
		// A repeated id overwrites the earlier text.
		lang.put( id_string, text );
		return true;
	}
	
	/**
	 * Returns false and adds nothing when the resource is missing, so later get calls for that id
	 * go on to the other lookup steps.
	 */
	private static boolean addString( String id_string, int string_id )
	{
		boolean was_ok = false;
		try {
				was_ok = addString( id_string, c.getString( string_id ) );
			}
		catch (Resources.NotFoundException e) {}	
		
		return was_ok;
	}
	
	protected static String replaceTokens(String text) {
		
		// [Tokens]
		
		List<String> tokens = _utils.Strings.tokenize(text, "[", "]");
		
		for (String token : tokens) {
			
			text = text.replace( "["+token+"]", get( token ));
		}
		
		return text;
	}
	
	
	/**
	 * Returns null instead of throwing: getIdentifier yields 0 for unknown names, and getString(0)
	 * throws NotFoundException, which is caught here.
	 */
	private static String getStringResource(int id ) {
	
		String str = null;

		try {
			str = c.getString( id );
			}
		catch (Resources.NotFoundException e) { }	
		
		return str;
	}	
	
	public static String getStringResource( String lang_ident ) 
	{
		String resName_type = "string";
		String resName_string = lang_ident;
		
		// Maps an id to a resource name: spaces and hyphens become underscores and brackets are
		// dropped, so "could not open [object]" looks up could_not_open_object.
		resName_string = resName_string.replace(" ", "_").replace("-", "_").replace("[", "").replace("]", "");
		
		String str=null;
		
		if( c != null)
		{
			int id = c.getResources().getIdentifier( resName_string, resName_type, c.getPackageName() );
			str = getStringResource( id );
		}
		return str;
	}
	
	/**
	 * Returns computed texts for a fixed set of ids, and null for any other id or when computing
	 * throws, which lets get fall back further.
	 */
	public static String getDynamicString(String id_string)
	{
		String resultString = null;

		
		try {
			
            // RuntimeInfo
            
            if( "RuntimeInfo".equals( id_string ))
            {	resultString = "\nRuntimeInfo ("+_utils.getFormatedDateTime()+")\n";
            	// The bracketed placeholders are left for replaceTokens in get to fill from the
            	// Pid, ThreadId, Uid and customerServerNoSSL branches below.
            	resultString += "PID\t\t\t\t= [Pid]\n";
            	resultString += "ThreadId\t= [ThreadId]\n";       	
            	resultString += "UserId:\t\t= [Uid]\n";
            	resultString += "Kunde:\t\t= [customerServerNoSSL]\n";
            	resultString += "LangContext:\t= "+ ( c == null ? "NULL" : "OK" ) +"\n";
           		resultString += "EinsatzCont.:\t= "+ ( ImageMenuActivity.currentEinsatz == null ? "NULL" : "OK" ) +"\n";
           		resultString += "E-Handler:=\t"+Thread.getDefaultUncaughtExceptionHandler()+"\n";
           		resultString += "------- State: ";
         		resultString += CareSmartState.current;

            }    
            else if( "Pid".equals( id_string ))
            {
            	resultString =  String.valueOf( android.os.Process.myPid() );            	
            }
            else if( "ThreadId".equals( id_string ))
            {
            	resultString =  String.valueOf( Thread.currentThread().getId() );            	
            }
            else if( "Uid".equals( id_string ))
            {
    			resultString = String.valueOf( CareSmartActivity.getCurrentUserId() );
            }
            // generate full String from dynamic content
            else if( "about_message".equals( id_string ))
            {	
               	// Made only of tokens; get expands each of them, including RuntimeInfo.
               	resultString = "[AppName]  (v. [AppVersion])\n\n[about_text]\n[RuntimeInfo]";
            }

            else if( "customerServer".equals( id_string ))
            {
            	try {
            		resultString = CareSmartActivity.getKundenserverUrl();
            	}
            	catch (Exception e) {
            		// A failing server lookup gives the translated "unknown" rather than null.
            		resultString = get("unknown");
            	}
            }

            else if( "customerServerNoSSL".equals( id_string ))
            {
            	try {
            		resultString = CareSmartActivity.getKundenserverUrlNoSSLProxy();
            	}
            	catch (Exception e) {
            		resultString = get("unknown");
            	}
            }

         }
         catch( Exception e )
         {
                 // Any other failure is logged, and the method returns null.
                 Log.write("getDynamicString("+id_string+"): ",e);
         }

		return resultString;
	}
	
	public static void alert( Object msg , int LogFile )
	{
		// A non-null message is treated as an id and translated before it is written to the
		// context log and to the given log file.
		String text = msg != null ? MiraTixMessages.get( msg.toString() ) : "null";
		
		Log.write( text, c );
		Log.write( "alert: "+text, LogFile );		
	}
	
	
}
