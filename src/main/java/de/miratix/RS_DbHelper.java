/*
 * Opens and caches SQLite connections to named database files and adds small query helpers. The
 * constructors fix a database name, and getDatabase turns it into "<name>.sqlite3" in the folder
 * from getDatabasePath. It opens that file read-write, creating it if needed, and keeps the
 * connection in a static map keyed by file name, so every helper for the same file shares it.
 * open, getVersion, getReadableDatabase, getWritableDatabase and the instance TableExists all go
 * through getDatabase. The SQLiteOpenHelper callbacks only log.
 */
package de.miratix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.HashMap;

@SuppressLint("NewApi")
public class RS_DbHelper extends SQLiteOpenHelper {

	/**
	 * Appended to the database name to form the file name, and stripped again by
	 * getDatabaseNameFromFilename.
	 */
	static String dbExtension = ".sqlite3";
	/**
	 * Folder used by instances without a Context; the File constructor overwrites it.
	 */
	static String dataBasePath = "./";
	
	/**
	 * One connection per database file name, shared by all instances. A connection that was
	 * closed is replaced by a new one on the next request.
	 */
	private static HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	private static final int DEFAULT_VERSION = 1;
	
	static final String DEFAULT_DATABASE_NAME = "TAG";
	protected String databaseName;
	protected Context context = null;
	private static final String TAG = RS_DbHelper.class.getSimpleName();
	
	public RS_DbHelper( File dbFile ) {
		// Example: a file dir/tour.sqlite3 gives the database name "tour".
		this( getDatabaseNameFromFilename( dbFile.getName() ) );
		// dataBasePath is static, so this changes the path for every instance created without a
		// context. It is the file's folder; the file name is added when the database is opened.
		dataBasePath = dbFile.getAbsoluteFile().getParent() + "/";
	}
	
	public RS_DbHelper( String dbName ) {
		this(null, dbName);
	}
	
	public RS_DbHelper(Context cx, String database_name) {
		// The base class gets the fixed version 1, but getVersion reads the version stored in the
		// file instead.
		super(cx, database_name, (SQLiteDatabase.CursorFactory) null, DEFAULT_VERSION);
		context = cx;
		setDatabaseName(database_name);
	}
	
    /**
     * Returns the name of this database.
     */
    @Override
    @SuppressLint("Override")
    public final String getDatabaseName() { return databaseName; }
    
    /**
     * Null when no name was set, e.g. after a null name was passed in.
     */
    public String getDatabaseFileName() { return getDatabaseName() != null ? getDatabaseName() + dbExtension : null; }
    
    /**
     * With a Context this is the "databases" folder inside the app's data folder; otherwise it is
     * the static dataBasePath.
     */
    public final String getDatabasePath() {
    	return context == null
    			? dataBasePath
    			: context.getFilesDir().getParentFile().getPath() + "/databases/";
    }
    
    private void setDatabaseName(String database_name) {
    	this.databaseName = database_name;
    }
    
    public String[] MetaTables(TType ttype) throws MiraTixException {
    	return null;
    }
    
    public String[] MetaTables() throws MiraTixException {
    	return MetaTables(null);
    }
	
    @Override
    public void onCreate(SQLiteDatabase db) {
		Log.write(TAG + "[ " + getDatabaseName() + " ].onCreate");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.write(TAG + "[ " + getDatabaseName() + " ].onUpgrade(" + oldVersion + " => " + newVersion + ")");
    }

    @Override
    @SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.write(TAG + "[ " + getDatabaseName() + " ].onDowngrade(" + oldVersion + " => " + newVersion + ")");
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
		Log.write(TAG + "[ " + getDatabaseName() + " ].onOpen", Log.DEBUG);
		Log.write("DB Version: " + db.getVersion());
		super.onOpen(db);
    }
    
    /**
     * True only if the connection from getDatabase is open; if it is not, onOpen is run and false
     * returned. Exceptions, such as a file that can't be opened, are logged and also give false.
     */
    public synchronized boolean open() {
		String dbName = getDatabaseName();
		Log.write( TAG + "[ " + dbName + " ].open(" + getDatabaseFileName() + ")", Log.DEBUG );
    	boolean result = false;
    	try { 
	    	SQLiteDatabase thisDatabase = this.getDatabase();
			result = thisDatabase.isOpen();
	    	if( !result )
	    		onOpen( thisDatabase );
		} catch( Exception e ) {
			Log.write(e);
			Log.write(Log.getStackTraceString(e), Log.ERROR);
	    }
		return result; 
    }
    
    private static final String QuoteStr = "'";
    private static final String EscapeChar = "'";
    private static final String[] forbiddenStrings = new String[] { QuoteStr };
    
    /**
     * Each single quote is doubled before wrapping in quotes, so O'Brien becomes 'O''Brien'; null
     * becomes the unquoted NULL literal.
     */
    public static String QuoteStr( Object var ) {
    	if( var == null ) return "NULL";
    	for( String search : forbiddenStrings )
    		var = _utils.Strings.replaceAll(var.toString(), search, EscapeChar + search);
    	return QuoteStr + var + QuoteStr;
    }
    
    public static synchronized RS_DbHelper getInstance(String database_name, Context c) {
    	Log.write(TAG + ".getInstance(" + database_name + ")", Log.DEBUG);

    	// A null name gives null without opening anything, and a helper whose open() fails is also
    	// dropped, so callers must check for null.
    	RS_DbHelper db = database_name == null ? null : new RS_DbHelper(c, database_name);
    	if( db != null && !db.open() ) {
    		db = null;
    	}
    	
    	return db;
    }
    
    /**
     * Check if the database already exists.
     * @return true if it exists, false if it doesn't
     */
    public static synchronized boolean dbExists(String dbFileName)
    {
        // Takes a full path, not a name; the file is opened read-only and closed at once, and any
        // SQLiteException counts as missing.
        Log.write("RS_DbHelper[ " + dbFileName + " ].dbExists()" );
        SQLiteDatabase checkDB = null;
        String myPath = dbFileName;
        
        try {
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY );
        } catch(SQLiteException e) {
    		// database does't exist yet.
        }
        
        if(checkDB != null)
        {
            checkDB.close();
        }
        
        return checkDB == null ? false : true;
    }
    
    /**
     * Both return the shared cached connection, so reads and writes use the same read-write
     * handle.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() { return getDatabase(); }
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() { return getDatabase(); }
    
    /**
     * SQLiteDatabase.getVersion returns the user_version stored in the file, not DEFAULT_VERSION.
     */
    public final int getVersion() { return getDatabase().getVersion(); }
    
    public static String getDatabaseNameFromFilename(String dbFileName) {
    	if( dbFileName == null )
    		return null;
    	// Everything from the last ".sqlite3" on is cut off, so "x.sqlite3" and "x.sqlite3.bak"
    	// both give "x"; names without it pass through unchanged.
    	int extPos = dbFileName.lastIndexOf(dbExtension);
    	return extPos != -1 ? dbFileName.substring(0, extPos) : dbFileName;
    }

    public enum TType {
    	TABLE,
    	VIEW,
    	INDEX;
    	
    	@Override
    	public String toString() {
    		// Lowercase names match the type column of sqlite_master, e.g. "table".
    		return name().toLowerCase();
    	}
    }

    protected synchronized SQLiteDatabase getDatabase() {
		Log.write( TAG + "[ " + getDatabaseName() + " ].getDatabase()", Log.DEBUG );

		String dbFileName = getDatabaseFileName();
		// The class lock guards the static map shared by all instances; the instance lock alone
		// would not stop two helpers from opening the same file at once.
		synchronized( RS_DbHelper.class ) {
			if( !databases.containsKey(dbFileName) || !databases.get(dbFileName).isOpen() ) {
				Log.write( TAG + "[ " + getDatabaseName() + " ].openDatabase(" + dbFileName + ") ===> Create New Connection", Log.DEBUG );
				// The open flags are distinct bits, so adding them combines create-if-needed,
				// read-write and no localized collators.
				databases.put(
						dbFileName,
						SQLiteDatabase.openDatabase(
								getDatabasePath() + dbFileName,
								null,
								SQLiteDatabase.CREATE_IF_NECESSARY + SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.NO_LOCALIZED_COLLATORS
						)
				);
			}
			return databases.get(dbFileName);
		}
	}
    
    /**
     * Counts sqlite_master rows of type "table" with the given name, both bound as parameters; a
     * null name or a null or closed database gives false.
     */
    public static boolean TableExists(SQLiteDatabase db, String tableName) {
        if ( tableName == null || db == null || !db.isOpen() ) {
			return false;
		} else {
            Cursor cursor = db.rawQuery(
                    String.format(QueryCount, SQLITE_MASTER.toString()) + " WHERE type = ? AND name = ?",
                    new String[]{TType.TABLE.toString(), tableName}
            	);
            if (cursor.moveToFirst()) {
            	int count = cursor.getInt(0);
                cursor.close();
                return count > 0;
            }
        }
        return false;
    }
    
    /**
     * Unlike the static form, this opens the cached connection first and returns false if open()
     * fails.
     */
    public boolean TableExists(String tableName) {
        if ( tableName == null || !open() ) {
			return false;
		} else {
            Cursor cursor = getDatabase().rawQuery(
                    String.format(QueryCount, SQLITE_MASTER.toString()) + " WHERE type = ? AND name = ?",
                    new String[]{TType.TABLE.toString(), tableName}
            );
            if (cursor.moveToFirst()) {
            	int count = cursor.getInt(0);
                cursor.close();
                return count > 0;
            }
        }
        return false;
    }
    
    /**
     * %s is filled with sqlite_master; the TableExists methods append the WHERE clause.
     */
    private static final String QueryCount = "SELECT COUNT(*) AS 'Entries' " + "FROM %s";
    private static final String SQLITE_MASTER = "sqlite_master";
}
