package de.miratix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.io.File;
import java.net.URLDecoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DbHelper extends SQLiteOpenHelper implements _defines, _defines_database {

	protected synchronized SQLiteDatabase openDatabase() throws MiraTixException{

		return openDatabase(this.getDatabaseFileName());

	}

	protected synchronized SQLiteDatabase openDatabase(String dbFileName) throws MiraTixException{
		// create the db-directory recursivly, if not exists
    	new File(DbHelper.getDatabasePath()).mkdirs();

		if(dbFileName == null){
			throw new MiraTixException(MiraTixMessages.get("dbFileName is not set"), new NullPointerException());
		}

		try{
			DbInstance instance;

			// the map is shared by all helpers, and closeDb changes it under the class lock
			synchronized(DbHelper.class){
				if(!instances.containsKey(dbFileName) || !(instance = instances.get(dbFileName)).getDb().isOpen()){
					SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath() + dbFileName, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
					instance = new DbInstance(db);

					DbHelper.instances.put(dbFileName, instance);
				}

				instance.link();
			}
			return instance.getDb();
		}catch( Exception e ){
			throw new MiraTixException(MiraTixMessages.get("could not open [database]"), e);
		}
	}

	protected synchronized SQLiteDatabase getDatabase(){

		return ourDatabase;
	}
	
	/** ID for unknown version number */
	public final static int INVALID_VERSION = -1;

	private static final String
		TAG = DbHelper.class.getSimpleName(),
		QuoteStr = "'",
		EscapeChar = "'"
	;

	private static final String[] forbiddenStrings = {
		"'"
			};

	public enum TType {
		TABLE,
		VIEW,
		INDEX;
		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	public static int queryLogLevel = Log.VERBOSE;

	private SQLiteDatabase ourDatabase;

	/** please treat "DEFAULT_DATABASE_NAME" as private to this Class
	 * just use getDatabaseName() */
	private static String
		DEFAULT_DATABASE_NAME = _TOURLIST_DB_FILENAME
	;

	private String
		databaseName = DEFAULT_DATABASE_NAME
	;

	public String
		NULL_VALUE = "NULL"
	;


	class RecordSet extends LinkedHashMap<Integer, HashMap<Integer, String>> implements Iterable<RecordRow>{

		public RecordSet(AbstractMap<Integer, HashMap<Integer, String>> data, List<String> Cols){
			super();
			this.putAll(data);

			ColumnNames = Cols;
		}

		public RecordSet(AbstractMap<Integer, HashMap<Integer, String>> data){
			this(data, null);
		}

		protected List<String> ColumnNames = null;

		public final List<String> getColumnNames(){
			return ColumnNames;
		}

		public RecordRow getLineAssoc(int index){
			HashMap<Integer, String> line = this.get(index);

			RecordRow AssocLine = null;
			if(line != null){
				List<String> ColNames = this.getColumnNames();
				AssocLine = new RecordRow(line.size());

				for(int i = 0; i < ColNames.size(); i++){
					AssocLine.put(ColNames.get(i), line.get(i));
				}
			}

			return AssocLine;
		}

		/**
		 * @returns Iterator over the rows, each as a map of column name and value
		 */
		@Override
		public Iterator<RecordRow> iterator() {
			return new LineIterator();
		}

		private class LineIterator implements Iterator<RecordRow> {

			private int current = 0;

			@Override
			public boolean hasNext() {
				return current < RecordSet.this.size();
			}

			@Override
			public RecordRow next() {
				return getLineAssoc(current++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

		}
	}

	class RecordRow extends LinkedHashMap<String, String>{

		private static final long serialVersionUID = -3370804558683459138L;

		public RecordRow() {
			super();
		}
		public RecordRow(int initialCapacity, float loadFactor, boolean accessOrder) {
			super(initialCapacity, loadFactor, accessOrder);
		}
		public RecordRow(int initialCapacity, float loadFactor) {
			super(initialCapacity, loadFactor);
		}
		public RecordRow(int initialCapacity) {
			super(initialCapacity);
		}
		public RecordRow(Map<? extends String, ? extends String> map) {
			super(map);
		}
		@SuppressWarnings("unchecked")
		public <T> T get(String Key, T default_val ){
			T result;
			String value = get(Key);
			if(value == null){
				result = default_val;
			} else if(( default_val instanceof Number) || ( default_val instanceof Enum)){
				Number number = null;
				try{
					if(default_val instanceof Integer){
						number = Integer.valueOf(value);
					} else if((default_val instanceof Long)){
						number = Long.valueOf(value);
					} else if((default_val instanceof Float)){
						number = Float.valueOf(value);
					} else {
						number = Double.valueOf(value);
					}
				}catch(NumberFormatException e){
					number = null;
				}
				if(number == null){
					result = default_val;
				} else if ((default_val instanceof Enum)){
					Integer index = Integer.valueOf(number.intValue());
					result = (T) _utils.TypeMagic.intToEnum(index, (Enum) default_val);
				} else {
					result = (T) number;
				}
			} else {
				result = (T) value;
			}

			return result;

		}
	}

	public DbHelper(){
		this((Context)null, DEFAULT_DATABASE_NAME);
	}

	public DbHelper(String dbName){
		this((Context)null, dbName);
	}

	public DbHelper(Context context){
		this(context, DEFAULT_DATABASE_NAME);
	}

	@Deprecated
	public DbHelper(Context context, int tourId){
		this(context, getTourDbName(tourId));
	}

	@Deprecated
	public static String getTourDbName(int tourId) {
		return
				( tourId == -1)
			?
				null
			:
				( _TOUR_DB_NAMEMASK.contains(format.TOUR_ID) ? String.format(_TOUR_DB_NAMEMASK, tourId) : _TOUR_DB_NAMEMASK )
			;
	}

	public DbHelper(Context context, String dbName){
		super(context, dbName, null, DATABASE_VERSION_DB_OPENHELPER);
		this.setDatabaseName(dbName);
	}

	protected DbHelper(SQLiteDatabase database, String dbName) {
		this(/*context = */ (Context)null, dbName);
		ourDatabase = database;
	}

	@SuppressLint({"NewApi", "Override"})
	@Override
	public String getDatabaseName(){
		return dbNameConvert(this.databaseName, true);
	}

	public String getDatabaseFileName(){
		return (getDatabaseName() != null) ? getDatabaseName() + SQLITE_FILE_EXTENSION : null;
	}

	public void setDatabaseName(String databaseName){
		this.databaseName = databaseName;
	}

	public static final String getDatabasePath(){
		return CareSmartActivity.getAppWorkDir();
	}

	/**
	 *	import json in DB (might be from a web query)
	 *
	 * @param json
	 * @throws MiraTixException
	 */

	public void createFromJson(JSONArray json) throws MiraTixException{
		String errorString = null;
		String
			FUNCTION = TAG + "[ " + this.getDatabaseName() + " ].createFromJson()",
			Query
		;

		FUNCTION += ": ";
		Log.write(FUNCTION, Log.DEBUG);

		long Start;

		Start = System.currentTimeMillis();

		// make all queries atomic
		ourDatabase.beginTransaction();

		try {
			// first delete all data...
			if(json.length() > 0){
				if(!this.clearDB())
					Log.write(FUNCTION + MiraTixMessages.get("could not clear [database]"), Log.WARN);
			}

			for(int i = 0; i < json.length(); i++){
				errorString = null;

				if(!json.isNull(i)){
					try {
						Query = URLDecoder.decode(json.getString(i), "ISO-8859-1");
						if(!doQuery(Query)){
							errorString = "SQL Error in Query";
						}
					} catch (Exception e) {
						errorString = e.toString();
					}
				}

				if(errorString != null){
					throw new MiraTixException("could not execute Query #" + i + " (" + errorString + ")");
				}
			}

			ourDatabase.setTransactionSuccessful();

		} finally {
			ourDatabase.endTransaction();

			Start = System.currentTimeMillis() - Start;

			Log.write(FUNCTION + "Dauer: " + Start + " ms", Log.DEBUG);
		}
	}

	/**
	 * default implementation is returning INVALID_VERSION (-1)
	 * @return the current version of the database or INVALID_VERSION, if it's not available
	 */
	public int getVersion(){
		SQLiteDatabase db = getDatabase();
		return ( db == null )
			?
				INVALID_VERSION
			:
				db.getVersion()
		;
	}

	/**
	 *
	 * @note:
	 * default implementation is returning INVALID_VERSION (-1).
	 * This function is derived by Db classes implemented from this class,
	 * because this base db class is not bound to a fix tablestructure.
	 *
	 * @return the current min version, which might be reached by onUpgrade
	 */
	public int getMinVersion(){
		return INVALID_VERSION;
	}

	/**
	 * set the new version of the database
	 */
	public void setVersion(int newVersion){

		SQLiteDatabase db = getDatabase();

		db.beginTransaction();
		try{
			onVersionChange(newVersion);

			db.setVersion(newVersion);
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * change version of database (upgrade/downgrade)
	 * override it in inherited class, but do not forget to setTheNewVersionUp!
	 */
	protected void onVersionChange(int newVersion){
		SQLiteDatabase db = getDatabase();

		int oldVersion = db.getVersion();

		if (oldVersion != newVersion) {
			if (db.isReadOnly()) {
				throw new android.database.sqlite.SQLiteException("Can't upgrade read-only database from version " +
						oldVersion + " to " + newVersion + ": " + getDatabaseName());
			}

			// Create new DB if no version is set yet
			if(oldVersion == 0){
				onCreate(db);

			// Downgrade
			} else if(oldVersion > newVersion) {
				onDowngrade(db, oldVersion, newVersion);

			// Upgrade
			} else {
				onUpgrade(db, oldVersion, newVersion);
			}
		}
	}

	protected boolean clearDB() throws MiraTixException{

		boolean returnVal = true;
		String functionName = TAG + "[ " + this.getDatabaseName() + " ].ClearDB()";

		Log.write(functionName + ": ", Log.DEBUG);

        for ( String table : MetaTables(TType.TABLE)) {
        	String query = "DROP TABLE " + QuoteStr(table);

        	if(doQuery(query)){
        		returnVal = true;
        	} else {
        		returnVal = false;
        		break;
        	}
        }

		return returnVal;
	}

	public String[] MetaTables(TType ttype) throws MiraTixException{
		String requestQuery = "SELECT name AS " + QuoteStr("Name") + " FROM sqlite_master";
		if( ttype != null ){
			requestQuery += " WHERE type=" + QuoteStr(ttype.toString());
			requestQuery += "   AND ";
		} else {
			requestQuery += "  WHERE ";
		}
		requestQuery += " name != " + QuoteStr("sqlite_sequence");
		requestQuery += " ORDER BY " + QuoteStr("name");

		HashMap<Integer, HashMap<Integer, String>> map  = getData(requestQuery);
		String[] tables = new String[map.size()];

		for( Integer lineNr : map.keySet()){
			HashMap<Integer, String> line = map.get(lineNr);
			tables[lineNr] = line.get(0);
		}

		return tables;
	}

	public String[] MetaTables() throws MiraTixException{
		return MetaTables(null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.write(TAG + ".onCreate");

		ourDatabase = db;

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.write(TAG + "[ " + this.getDatabaseName() + " ].onUpgrade(" + oldVersion + " => " + newVersion + ")");
	}

	@SuppressLint("Override")
	@TargetApi(11)
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.write(TAG + "[ " + this.getDatabaseName() + " ].onDowngrade(" + oldVersion + " => " + newVersion + ")");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		ourDatabase = db;
	}

	public synchronized boolean open(){
		boolean returnValue = false;

		try {
			if(ourDatabase == null || !ourDatabase.isOpen()){
				ourDatabase = this.openDatabase(this.getDatabaseFileName());

				int minVersion = getMinVersion();
				Log.write(this.getClass().getSimpleName() + ".open() MinVersion=" + minVersion);

				if(minVersion != INVALID_VERSION)
					setVersion(minVersion);

				onOpen(ourDatabase);
			}

			returnValue = ourDatabase.isOpen();

		} catch( Exception e ) {
			Log.write(TAG + "(" + databaseName + ").open(): " + MiraTixMessages.get("could not open [database]"), e);
			Log.write(Log.getStackTraceString(e), Log.WARN );
		}

		return returnValue;
	}

	public LinkedHashMap<Integer, HashMap<Integer, String>> getData() throws MiraTixException{
		String Query = "SELECT * FROM sqlite_sequence";
		return getData(Query);
	}

	/**
	 * A record of java objects, representing tuple of tuples (table) as a stand alone session
	 * Add some functionality allowing access to single tuple values as java objects
	 *
	 * @param Query
	 * @return a RecordSet object containing the results of the query
	 * @throws MiraTixException
	 */
	public synchronized RecordSet getData(String Query) throws MiraTixException{
		LinkedHashMap<Integer, HashMap<Integer, String>> table;
		ArrayList<String> Cols = new ArrayList<String>();

		table = getData(Query, Cols);
		RecordSet rs = new RecordSet(table, Cols);

		return rs;
	}

	/**
	 * Execute Query on DB and fill result in table (datastructure: java type LinkedHashMap), indexed with Record number (AKA row) and
	 * Column Number (datastructure, as tuple of tuples : java type HashMap)
	 *
	 * 	Rows<0 ColumnName0 ColumnName1 ... ColumnNameN
	 * 	:		:			:	   :	   :
	 * 	RowM
	 *
	 * @param Query (String)
	 * @return HashMap
	 */
	public synchronized LinkedHashMap<Integer, HashMap<Integer, String>> getData(String Query, List<String> ColList) throws MiraTixException{

		if(ourDatabase == null){
			throw new MiraTixException("DB is not initialised - please call DBHelper.open() first");
		}

		LinkedHashMap<Integer, HashMap<Integer, String>> table = new LinkedHashMap<Integer, HashMap<Integer, String>>();

		Cursor c = null;

		try {
			c = ourDatabase.rawQuery(Query, null);

			String[] Cols = c.getColumnNames(); 

			if(ColList!=null){
				Collections.addAll(ColList, Cols);
			}
			c.moveToFirst();

			while (c.isAfterLast() == false) {
				LinkedHashMap<Integer, String> lineMap = new LinkedHashMap<Integer, String>();

				for(int i = 0; Cols.length > i; i++) {
					String colValue;

					if(c.isNull(i))
						colValue = NULL_VALUE;
					else
						colValue = c.getString(i);

					lineMap.put(i, colValue);
				}

				table.put(c.getPosition(), lineMap);

				c.moveToNext();
			}

		} catch ( Exception e ) {
			Log.write("DB.GetData", e);
			Log.write(Log.getStackTraceString(e), Log.ERROR );

		} finally {
			if(c != null)
				c.close();
		}


		return table;

	}	

	/**
	 * execute Query on DB and return the values of getMenuHashMap as array
	 *
	 * @param sqlQuery
	 * @return the values (without keys), or an empty array on error
	 */
	@Deprecated
	public String[] getMenuArray(String sqlQuery){
		String
			data[] = {}
		;

		try {
			data = getMenuHashMap(sqlQuery).values().toArray(data);
		} catch (MiraTixException e) {
			Log.write(TAG + ".getMenuArray(): ", e);
		}

		return data;
	}

	/**
	 * execute Query on DB and map each row:
	 * the first column is used as key, the remaining columns are joined with "\n" as value.
	 * If the Query returns only one column, the row index is used as key.
	 *
	 * @param sqlQuery
	 * @return map of key and value per row
	 * @throws MiraTixException: if the key column is NULL
	 * @throws SQLiteException: if cursor cannot be created.
	 */
	public LinkedHashMap<Integer, String> getMenuHashMap(String sqlQuery) throws MiraTixException, SQLiteException{
		LinkedHashMap<Integer, String> itemsMap = new LinkedHashMap<Integer, String>();
		String
			line
		;
		Cursor c = ourDatabase.rawQuery(sqlQuery, null);
		int
			colCount,
			startCol = 1
		;

		c.moveToFirst();
		while(c.isAfterLast() == false){
			Integer key;
			line = "";

			colCount = c.getColumnCount();
			if(!c.isNull(0) || colCount == 1){

				if( colCount >= 2 ){
					key = c.getInt(0);
				} else {
					key = c.getPosition();
					startCol = 0;

					if(key == 0)
						Log.write("DB Helper.getMenuHashMap(): too less columns in Query: " + showQuery(sqlQuery) + " Using rowIndex as ID", Log.WARN);
				}


				for ( int i = startCol; colCount > i ; i++) {
					if(c.isNull(i)){
						line += "";
					} else {
						if( i > startCol && line.length() > 0 )
							line += "\n";
						line += c.getString(i);
					}
				}

				itemsMap.put(key, line);
			} else {
				c.close();
				throw new MiraTixException("DB Helper.getMenuHashMap(): Invalid Key column in Query: " + showQuery(sqlQuery));
			}
			c.moveToNext();
		}
		c.close();
		return itemsMap;
	}

	public String getString(String query) throws MiraTixException{
		Cursor c = null;

		String result = null;

		try{
			c = ourDatabase.rawQuery(query, null);

			switch(c.getCount()){
			case 1:
				c.moveToFirst();
				if(c.getColumnCount() != 1){
					throw new MiraTixException("Wrong number of columns in results of Query: " + showQuery(query));
				}

				c.getString(0);

				if(c.getCount() == 1){
					c.moveToFirst();

					if(c.getColumnCount() != 1){
						throw new MiraTixException("Wrong number of columns in results of Query: " + showQuery(query));
					}

					result = c.getString(0);
				} else if (c.getCount() == 0){
					throw new CSEmptySqlResultException("Empty Result of Query: " + showQuery(query));
				} else {
					throw new MiraTixException("Wrong number of rows in results of Query: " + showQuery(query));
				}
				break;
			case 0:
				throw new CSEmptySqlResultException("Empty Result of Query: " + showQuery(query));

			default:
				throw new MiraTixException("Wrong number of rows in results of Query: " + showQuery(query));
			}
		} catch ( MiraTixException cs ) {
			throw cs;
		} catch ( Exception e ) {
			throw new MiraTixException(TAG + ".getString: Unknown error in Query " + showQuery(query), e);
		} finally {
			if(c != null)
				c.close();
		}

		return result;
	}

	/**
	 * execute the Query and return the first row of the first column
	 *
	 * Usage samples:
	 *
	 * 1. get entry Name using a string query
	 * String ResultOfType = String.class.newInstance();		// Creates a String instance
	 * String SqlQuery = "...";
	 * ResultOfType = db.getValue(SqlQuery, ResultOfType);
	 *
	 *
	 * 2. using an enum, containing all possible values of field 'enum_field', to cast int value to the enum value:
	 * EnumFieldValues ResultOfType = defaultValue;				// if defaultValue = null, the default value is "NULL"
	 * String SqlQuery = "...";
	 *
	 * ResultOfType = db.getValue(SqlQuery, ResultOfType);
	 *
	 * @param Query
	 * @param default_val	// the object to return if the Database Query returns NULL
	 *
	 * @return Value of type default_val.getclass()
	 *
	 * @throws MiraTixException
	 *
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String Query, T default_val) throws MiraTixException{
		T value;
		Cursor c = null;
		boolean return_default = false;

		try{
			open();
			c = ourDatabase.rawQuery(Query, null);

			switch(c.getCount()){
			case 1:
				c.moveToFirst();
				if(c.getColumnCount() != 1){
					throw new MiraTixException("Wrong number of columns in results of Query: " + showQuery(Query));
				}

				return_default = c.isNull(0);

				if(default_val instanceof Long){
					value = (T) (Long) c.getLong(0);

				} else if((default_val instanceof Integer) || (default_val instanceof Enum)){

					Integer Tmp = c.getInt(0);
					if(default_val instanceof Enum){
						value = (T) _utils.TypeMagic.intToEnum(Tmp.intValue(), (Enum) default_val);
					} else {
						value = (T) Tmp;
					}

				} else {
					value = (T) c.getString(0);
				}
				break;

			case 0:
				value = default_val;
				break;

			default:
				throw new MiraTixException("Wrong number of rows in results of Query: " + showQuery(Query));
			}
		} catch ( MiraTixException cs ) {
			throw cs;
		} catch ( Exception e ) {
			Log.write(e);
			throw new MiraTixException(TAG + ".getValue: Unknown error in Query " + showQuery(Query), e);
		} finally {
			if(c != null)
				c.close();
		}

        return return_default ? default_val : value;
	}

	public void doQuery(String... querys){
		SQLiteDatabase db = getDatabase();

		for(String query : querys){
			Log.write(query, Log.VERBOSE);

			db.execSQL(query);
		}
	}

	public boolean doQuery(String Query) {
		boolean success = true;
		/**
		 * If the code includes a SQL query that contains WHERE clause arguments,
		 * you should always use the execSQL(String, Object[]) method to compile the statement and bind the arguments. 
		 * Using untrusted input when constructing raw SQL statement, makes the application vulnerable to SQL injection attacks.
 		 *
 		 * @TODO use bindArgs!
		 */

		try {
			ourDatabase.execSQL(Query);
		}catch( Exception e ) {
			Log.write(TAG + ".doQuery: ", e);
			Log.write(Log.getStackTraceString(e), Log.ERROR );
			success = false;
		}

		return success;

	}

	public JSONObject exportToJson() throws JSONException, MiraTixException{
		long SystemTime = ( System.currentTimeMillis() / 1000 );

		String Kundenserver = "NULL";

		try{
			Kundenserver = CareSmartActivity.getKundenserverUrl();

		} catch (Exception e) {
			Kundenserver += "(" + e.getMessage() + ")";
		}

		String[][] TablesToExport = {
					{ "einsaetze",				"*", "WHERE ist_ein = 1 ORDER BY ist_reihenfolge_ein ASC" },
					{ "einsaetze_leistungen",	"*" },
					{ "tourenplan",				"*"},
					{
						"_export_info",
							"" +
									"CURRENT_TIMESTAMP                  AS 'CURRENT_TIMESTAMP', " +
									SystemTime + " AS 'AndroidTimestamp', " +
									QuoteStr(targetOs) + " AS 'Betriebssystem', " +
									QuoteStr(Kundenserver) + " AS 'KundenServer', " +
									CareSmartActivity.getCurrentUserId() + " AS 'id_Anwender'"
					}
				};
		return exportToJson(TablesToExport);

	}

	public JSONObject exportToJson(String[][] TablesToExport) throws JSONException, MiraTixException {

		String Query = "SELECT %s";

		JSONObject json = new JSONObject();

		List<String> PossibleTables = Arrays.asList(MetaTables(TType.TABLE));

		for(String[] table : TablesToExport){

			if(!PossibleTables.contains(table[0])){
				if(table[0].startsWith("_")){
					// ok, it is not really a table...
				} else {
					Log.write(	TAG + ".exportToJson: Table '" + table[0] + "' is not in DB, and can`t be exported",
								Log.WARN
					);
					continue;
				}
			}

			JSONObject jsonTable = new JSONObject();
			String TmpQuery = String.format(Query, table[1]);

			if(!table[0].startsWith("_")){
				TmpQuery += " FROM " + table[0];
			}

			if(table.length > 2){
				if(table[2] != null){
					TmpQuery += " " + table[2];
				}
			}

			Cursor c = ourDatabase.rawQuery(TmpQuery, null);

			JSONArray JsonNames = new JSONArray();
			for(String name : c.getColumnNames()){
				JsonNames.put(name);
			}
			jsonTable.put("ColNames", JsonNames);

			JSONArray JsonValues = new JSONArray();

			c.moveToFirst();

			while (c.isAfterLast() == false) {
				JSONArray JsonLine = new JSONArray();
				int cols = c.getColumnCount();

				for(int i = 0; cols > i; i++) {
					if(c.isNull(i)){
						JsonLine.put(null);
					} else {
						JsonLine.put(c.getString(i));
					}
				}

				JsonValues.put(JsonLine);
				c.moveToNext();
			}
			jsonTable.put("values", JsonValues);
			json.put(table[0], jsonTable);

			c.close();

		}
		return json;
	}

	public void showTables() throws MiraTixException{
		 MetaTables(TType.TABLE);
	}

	public boolean is_empty() {
		int	entries = 0;

		try{
	        for ( String table : MetaTables(TType.TABLE)) {
	        	try{
	        		entries = Integer.valueOf(
	        						getData(
	        								String.format(QueryCount, table)
	        							).get(0).get(0)
	        					);
	        	}catch(Exception e){
	        		Log.write(TAG + "Empty or broken sqlite table:" + table, e);
	        	}

	        	if(	entries > 0 ){
	        		return false;
	        	}
	        }
		}catch(MiraTixException e){
				Log.write(TAG + "[ " + this.getDatabaseName() + " ].is_empty(): ", e);
		}

		return true;
	}

	@Deprecated
	public static String changeDb(String DbName){
		String oldDbName = DEFAULT_DATABASE_NAME;

		DEFAULT_DATABASE_NAME = DbName;

		return oldDbName;
	}

	public static String QuoteStr(Object str){
		String cleanStr;

		if(str == null)
			cleanStr = "NULL";
		else {

			for(String search : forbiddenStrings) {
				str = _utils.Strings.replaceAll(str.toString(), search, EscapeChar + search);
			}

			cleanStr = QuoteStr + str + QuoteStr;
		}

		return cleanStr;

	}

	private static final String
		QueryCount = "SELECT COUNT(*) AS 'Entries' FROM %s"
	;

	// HashMap to store the DBHelper for given DB name
    private static HashMap<
    	String,			// DB name
        DbInstance
    > // DB Instance
	instances = new HashMap<String, DbInstance>()
	;

	public class DbInstance{

		private SQLiteDatabase db = null;
		private int linkCount = 0;

		public DbInstance(SQLiteDatabase db){
			if(db == null) {
				throw new NullPointerException("DbInstance Konstruktur darf nicht null sein");
			}

			this.db = db;
		}

		public final SQLiteDatabase getDb(){
			return this.db;
		}

		public final int LinkCount(){
			return this.linkCount;
		}

		public synchronized void unlink(){
			this.linkCount--;
		}

		public synchronized void link(){
			this.linkCount++;
		}
	}

	/**
	 * returns a DbHelper instance for the given db name
	 *
	 * @return DbHelper instance
	 */
	public static synchronized DbHelper getInstance(String dbName){
		return getInstance(DbHelper.class, dbName);
	}

	/**
	 * @param extras: receives the name of the db and the (derived) class of the db Helper
	 * @see getInstance - variants
	 */
	@SuppressWarnings("unchecked")
	public static synchronized DbHelper getInstance(Bundle extras){
		DbHelper dbInstance;

		if(extras != null){
			String
			dbName
				= extras.getString(MiraTixActivity.Extras.BASE_DATABASE.name());

			Class<DbHelper>
				clazz = (extras.containsKey(MiraTixActivity.Extras.DATABASE_CLASS.toString())?
							(Class<DbHelper>) extras.getSerializable(MiraTixActivity.Extras.DATABASE_CLASS.name())
							:
							DbHelper.class
						);

			Log.write(TAG + ".getDb() - " + clazz + "-> " + dbName, Log.ASSERT);

			dbInstance = getInstance(clazz, dbName);
		} else {
			dbInstance = getInstance();
		}

		return dbInstance;
	}

	/**
	 * @see getInstance
	 * @param class
	 * @return a db instance for the given class, or null, if class can not be created
	 */
	public static synchronized <T extends DbHelper> T getInstance(Class<T> clazz){
		return getInstance(clazz, (String)null);
	}

	/**
	 * @see getInstance
	 * @param clazz
	 * @param db_Name: name of the db (without extension)
	 * @return a db instance for the given class, or null, if class can not be created
	 */
	public static synchronized <T extends DbHelper> T getInstance(Class<T> clazz, String db_Name){
		T
			dbInstance
		;

		try {
			dbInstance = clazz.newInstance();

			if(db_Name != null)
				dbInstance.setDatabaseName(db_Name);

			dbInstance.open();

		}  catch (Exception e){
			Log.write("Object of type \"" + clazz + "\" could not be created", Log.WARN);

			dbInstance = null;
		}

		return dbInstance;
	}


	/**
	 * returns an instance for db "tour_<tourId>"
	 *
	 * @param tourId
	 * @return dbhelper instance for tour
	 * @deprecated: getInstance(Bundle extras) + extras.putString(MiraTixActivity.Extras.BASE_DATABASE.name(), getTourDbName(tourId));
	 */
	@Deprecated
	public static synchronized DbHelper getInstance(int tourId) {
		return getInstance(Db_Tour.class, getTourDbName(tourId));
	}

	/**
	 * return the default db
	 *
	 * @return default dbhelper instance
	 * @see getInstance(String db_Name)
	 */
	public static synchronized DbHelper getInstance(){
		return getInstance(DEFAULT_DATABASE_NAME);
	}

	/**
	 * adds the database suffix to the given string
	 *
	 * @param dbName: the name of the database
	 * @param reverse: if true - remove database suffix rather then adding it
	 * @return database file name
	 */
	public static String dbNameConvert(String dbName, boolean reverse){
		String returnString;

		if(dbName == null){
			returnString = null;
		} else if (reverse == false) {
			returnString = dbName + SQLITE_FILE_EXTENSION;
		} else {
			int ExtensionPos = dbName.lastIndexOf(SQLITE_FILE_EXTENSION);
			returnString = ( ExtensionPos != -1 ) ? dbName.substring(0, ExtensionPos) : dbName;
		}

		return returnString;
	}

	/**
	 * @param dbFileName: the file name of the database
	 * @return return true, if database exists
	 */
	public static synchronized boolean dbExists(String dbFileName){
		Log.write(TAG + "[ " + dbFileName + " ].dbExists()");

		SQLiteDatabase checkDB = null;

		try{
			checkDB = SQLiteDatabase.openDatabase(getDatabasePath() + dbFileName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}catch(SQLiteException se){
			/* database does not exist yet... */

		}finally{
			if(checkDB != null){
				checkDB.close();
			}
		}

		return checkDB != null;
	}

	/**
	 * Use open() instead!
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		throw new UnsupportedOperationException("Use 'getInstance' instead");
	}

	/**
	 * Use open() instead!
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		throw new UnsupportedOperationException("Use 'getInstance' instead");
	}

	public boolean dbExists(){
		return dbExists(this.getDatabaseFileName());
	}

	/** Be CAREful if you use this function...
	 *
	 * @param query
	 * @return query string if release status is 'DEBUG'
	 */
	@SuppressWarnings("unused")
	private String showQuery(String query) {
		String result = "";
		if(release_Status==ReleaseStatus.DEBUG)
			result += ">>> " + query + " <<<";
		return result;
	}

	/**
	 * close the database for the given tour
	 */
	public static synchronized boolean closeDb(int tourId){
		return closeDb(getTourDbName(tourId));
	}

	public static synchronized boolean closeDb(String dbName){
		return closeDb(dbName, false);
	}

	public static synchronized boolean closeDb(String dbName, boolean forceClose){
		String
			FUNCTION=TAG + ".closeDb(" + dbName + ", " + forceClose + ")"
		;
		boolean closed = false;

		String dbFileName = dbNameConvert(dbName, false);

		if (DbHelper.instances.containsKey(dbFileName)){
			DbInstance instance = DbHelper.instances.get(dbFileName);

			SQLiteDatabase dbToClose = instance.getDb();

			Log.write(FUNCTION + " - isOpen: --> " + dbToClose.isOpen() + " - Links: " + instance.LinkCount(), Log.DEBUG);

			if(dbToClose.isOpen()){

				instance.unlink();

				// close on last link, otherwise unlink recursively if forced
				if(instance.LinkCount() == 0){

					dbToClose.close();
				} else if (forceClose == true) {
					// closeDb recursively
					closeDb(dbName, forceClose);
				}
			}

			closed = true;
		} else {
			Log.write(FUNCTION + " - dbName is not in instances ", Log.WARN);
		}

		return closed;
	}

	/**
	 * Please never close DbHelper objects directly
	 * Use DbHelper.closeDb(String dbName) instead
	 */
	@Override
	public synchronized void close() {
		super.close();
		closeDb(getDatabaseName());
	}

	/**
	 * deletes the database file
	 *
	 * @param tourId
	 * @return true if database exists and was deleted successful
	 */
	public static synchronized boolean removeDbFile(int tourId){
		return removeDbFile(getTourDbName(tourId));
	}

	public static synchronized boolean removeDbFile(String dbName){
		boolean returnVal = true;
		String FUNCTION = TAG + ".removeDbFile(" + dbName + ")";

		Log.write(FUNCTION);

		try{
			// in sync with instances, we must close the db first
			closeDb(dbName, true);

			File dbFile;

			dbName = dbNameConvert(dbName, false);

			dbFile = new File(getDatabasePath() + dbName);

			if(dbFile.exists()){
				Log.write(FUNCTION + ": File Exists", Log.WARN);

				if(dbFile.delete()){
					Log.write(FUNCTION + ": db removed");
				} else {
					Log.write(FUNCTION + ": could not remove db", Log.ERROR); 
					returnVal = false;
				}

				File dbFileJournal = new File(getDatabasePath() + dbName + "-journal");

				// Remove journal file
				if(dbFileJournal.exists()){
					if(dbFileJournal.delete()){
						Log.write(FUNCTION + ": db journal removed");
					} else {
						Log.write(FUNCTION + ": could not remove db journal", Log.WARN);
					}
				}
			} else {
				returnVal = false;
			}

		} catch( Exception e ){
			Log.write(FUNCTION + ": unhandled exception", Log.ERROR);
			CareSmartActivity.unhandledError(e);

			returnVal = false;
		}

		return returnVal;
	}

	public static void closeAllDbs(){
		SQLiteDatabase dbToClose;
		DbInstance instance;

		for(Map.Entry<String, DbInstance> entry : instances.entrySet()){
			instance = entry.getValue();

			dbToClose = instance.getDb();

			if(dbToClose.isOpen()){
				closeDb(dbNameConvert(entry.getKey(), true), true);
			}
		}
	}

	/**
	 * return static and dynamic information about the db connections
	 *
	 * @return formatted String with static/dynamic informations about all affected DB connection
	 */
	public static String getStatusInfo(){
		SQLiteDatabase db;
			DbInstance instance;
		String dbName;
		String
			rowFormat = "| %-25s | %-6s | %-4s | %-3s |\n",
			statusString = "|-------------------------------------------------|\n" +
							"| " + TAG + " Status Info                            |\n" +
							"|-------------------------------------------------|\n"
		;
		// Header
		statusString = statusString + String.format(rowFormat, "DB File", "Status", "Ver.", "Ln." );

		// db informations
		for(Map.Entry<String, DbInstance> entry : instances.entrySet()){
			dbName = entry.getKey();
			instance = entry.getValue();
			db = instance.getDb();

			statusString = statusString +
					String.format(rowFormat, dbName,
						db.isOpen() ? "Open" : "Closed",
						db.isOpen() ? db.getVersion() : "--",
						instance.LinkCount()
					);
		}

		// Footer
		statusString = statusString + "|-------------------------------------------------|\n";

		return statusString;
	}

	/**
	 *
	 * @param tableName : the table to count the records of
	 * @return number of records in the given table (or view...)
	 * @throws Exception
	 */
	public int countRecordsFrom(String tableName) throws Exception{
		Log.write("countRecordsFrom()");
		return Integer.valueOf(getData(String.format(QueryCount, tableName)).get(0).get(0));
	}

	/**
	 * query, if a table exists
	 *
	 * @param db: the open db
	 * @param tableName: the table to query
	 * @return true if table exits in given db
	 */
	public static boolean TableExists(SQLiteDatabase db, String tableName)
	{
	    if (tableName == null || db == null || !db.isOpen())
	    {
	        return false;
	    }
	    boolean exists = false;

	    Cursor cursor = db.rawQuery(String.format(QueryCount, "sqlite_master") +
	    		" WHERE"		+	" type = ?" +
	    		" AND name = ?",		new String[] {"table", tableName} );

	    if (cursor.moveToFirst()){
	        int count = cursor.getInt(0);
	        cursor.close();
	        exists = count > 0;
	    }

	    return exists;
	}

	/**
	 *
	 * @param tableName : the table to query
	 * @see TableExists
	 * @return true if table exists is this db
	 */
	public boolean TableExists(String tableName)
	{
	   return TableExists(getDatabase(), tableName);
	}

	/**
	 * returns a SQL statement, thant logs the version change in the "einstellungen" table
	 *
	 *
	 * @param oldVersion
	 * @param newVersion
	 * @return SQL String
	 */
	protected String getDbUpdateQuery(int oldVersion, int newVersion){

		String
			QueryInsert = "INSERT INTO einstellungen (name_est, wert_est) \n" +
            "VALUES ('%-9s' ||  strftime('%s','now','localtime'), '%3d -> %3d');";

		String Action;

		if(oldVersion == newVersion){
			Action = "None";
		} else if(oldVersion < newVersion){
			Action = "Upgrade";
		} else {
			Action = "Downgrade";
		}

		return String.format(QueryInsert, Action, "%Y-%m-%d %H:%M:%f", oldVersion, newVersion);

	}

	/**
	 * recreate the table via a temporary table, copying the given columns
	 */
	protected void recreateTable(String table, String createSQL, String copyColoums){
		long currentTime = System.currentTimeMillis();
		String
			temp_table = table + '_' + currentTime

		;
		String[] Query = {
				"CREATE TABLE " + temp_table + "(" 		+ createSQL	+ ");",
				"INSERT INTO " + temp_table	+ "  SELECT " + copyColoums +
				"    FROM " + table + "",
				"DROP TABLE " + table,
				"ALTER TABLE " + temp_table + " RENAME TO " + table
		};
		doQuery(Query);

	}

}
