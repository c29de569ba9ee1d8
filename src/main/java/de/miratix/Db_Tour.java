package de.miratix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database of a single tour. It requires at least version 10 and upgrades older files by running
 * schema steps in onUpgrade.
 */
public class Db_Tour extends DbHelper implements _defines_database.database.tour {
	private static final String TAG = Db_Tour.class.getSimpleName();

	/**
	 * This Constructor tries to open a file with default name 
	 */
	public Db_Tour() {
		super();
	}
	/**
	 * This Constructor tries to open a file with the explicit Filename
	 * @param Filename
	 */
	public Db_Tour(String Filename) {
		super(Filename);
	}
	/**
	 * This Constructor tries to open the database of the given tour
	 * @param TourenNr
	 */
	public Db_Tour(int TourenNr) {
		// Opens the file whose name DbHelper.getTourDbName derives from the tour number.
		super(getTourDbName(TourenNr));
	}
	/**
	 * Constructor for overwriting 
	 * @param db
	 * @param db_name
	 */
	public Db_Tour(SQLiteDatabase db, String db_name) {
		super(db, db_name);
	}

	@Override
	public int getMinVersion() {
		// Version 10 is the first schema with fahrzeuge.travel_mode_fz, which the CONTACT_LISTS step
		// adds; getTravelMode depends on it.
		return DATABASE_VERSION;
	}

	public static String getTourDbName (int TourPlanNr) {
		return DbHelper.getTourDbName(TourPlanNr);
	}

	/**
	 * @param new_version
	 */
	@SuppressLint("NewApi")
	@Override
	public void setVersion(int new_version) {
		try {
			// A NotImplementedException from the base class, such as the one onDowngrade always
			// throws, is logged as a warning and the version stays unchanged.
			super.setVersion(new_version);
		}
		catch (NotImplementedException e) {
			Log.write(TAG + "[ " + getDatabaseName() + " ].onVersionChange(): version not changed: " + e.getMessage(), Log.WARN);
		}
	}
	
	@SuppressLint("NewApi")
	@TargetApi(11)
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		Log.write(TAG + "[ " + getDatabaseName() + " ].onUpgrade(" + oldVersion + " => " + newVersion + ")");
		// The cases have no break between them, so an upgrade runs its own block and then every
		// later one in order. From version 7, for example, the 7, 8 and 9 blocks all run.
		// Versions below 2 and versions from 10 up match no case and change nothing.
		switch(oldVersion) {
		case 2:
		case 3:
		case 4:
		case 5:
		case VERSION_CODES.tour.PATIENTEN_STAMMDATEN:
			// ADD COLUMN fills existing rows with NULL, so sortierung_tz is set to 0 right after
			// it is added.
			doQuery(
				"ALTER TABLE patienten         " + "\n" +
				"ADD COLUMN name_gsl                      TEXT;"                                   ,
				"ALTER TABLE patienten         " + "\n" +
				"ADD COLUMN geschlecht_pat                INTEGER;"                                ,
				"ALTER TABLE patienten         " + "\n" +
				"ADD COLUMN name_fam                      TEXT;"                                   ,
				"ALTER TABLE patienten         " + "\n" +
				"ADD COLUMN familienstand_pat             INTEGER;"                                ,
				"ALTER TABLE tourenzeitraeume  " + "\n" +
				"ADD COLUMN sortierung_tz INTEGER;"           												  	  ,
				"UPDATE tourenzeitraeume SET sortierung_tz = 0;"                                      ,
				"CREATE TABLE mitarbeiter (" +
						"  'id_ma'                             INTEGER  PRIMARY KEY ASC  AUTOINCREMENT  NOT NULL," +
						"  'vorname_ma'                        TEXT NOT NULL," +
						"  'nachname_ma'                       TEXT," +
						"  'strasse_ma'                        TEXT," +
						"  'plz_ma'                            TEXT," +
						"  'ort_ma'                            TEXT," +
						"  'email_ma'                          TEXT," +
						"  'anwender_ma'                       INTEGER," +
						"  'geschlecht_ma'                     TEXT," +
						"  'name_fam'                          TEXT," +
						"  'geburtstag_ma'                     TEXT," +
						"  'geburtsort_ma'                     TEXT," +
						"  'kuerzel_ma'                        TEXT," +
						"  'mitarbeitergruppeneinstellung_ma'  INTEGER  NOT NULL," +
						"  'sortierung_dp_ma'                  INTEGER  NOT NULL," +
						"  'anmerkung_ma'                      TEXT," +
						"  'status_ma'                         INTEGER  NOT NULL)"
						                                                                             );
		// Reached directly from version 7, or by fall-through from older versions.
		case VERSION_CODES.tour.PATIENTEN_STAMMDATEN_2:
			doQuery(
				"CREATE TABLE patienten_versicherungen (" +
						"\n   'patient_pv'                         INTEGER  NOT NULL  DEFAULT 0, " +
						"\n   'leistungstraeger_pv'                INTEGER  NOT NULL  DEFAULT 0, " +
						"\n   'versicherungsnummer_pv'             TEXT     NOT NULL  DEFAULT ''," +
						"\n   'versicherungsstatus_pv'             TEXT     NOT NULL  DEFAULT '' " +
						"\n)"                                                                             ,
				"CREATE TABLE leistungstraeger (" +
						"\n   'id_lt'                              INTEGER  PRIMARY KEY ASC  AUTOINCREMENT  NOT NULL  DEFAULT 0," +
						"\n   'leistungstraegerkategorie_lt'       INTEGER  NOT NULL  DEFAULT 0, " +
						"\n   'name_lt'                            TEXT     NOT NULL  DEFAULT '' " +
						"\n)"
			);				

		case VERSION_CODES.tour.PATIENTEN_STAMMDATEN_VERS:
			doQuery(
				"CREATE TABLE kontakte_arten (" +
						"\n   'id_ka'                              INTEGER  PRIMARY KEY ASC  AUTOINCREMENT  NOT NULL  DEFAULT 0," +
						"\n   'name_ka'                            TEXT     NOT NULL  DEFAULT ''" +
						"\n)"                                                                             ,				
				"CREATE TABLE kontakte (" +
						"\n   'von_kon'                            INTEGER  NOT NULL  DEFAULT 0 ," +
						"\n   'vonid_kon'                          INTEGER  NOT NULL  DEFAULT 0 ," +
						"\n   'kontakt_kon'                        TEXT     NOT NULL  DEFAULT ''," +
						"\n   'name_kon'                           TEXT     NOT NULL  DEFAULT ''," +
						"\n   'bezeichnung_kon'                    TEXT     NOT NULL  DEFAULT '' " +
						"\n)"
			);				

		case VERSION_CODES.tour.CONTACT_LISTS:
			// SQLite accepts ADD COLUMN with NOT NULL only if a non-null default is given, so the
			// default is required here.
			doQuery (
				"ALTER TABLE fahrzeuge         " + "\n" +
				"ADD COLUMN 'travel_mode_fz'                     INTEGER NOT NULL  DEFAULT '1';",
				"CREATE TABLE pflegemappen_zeilen_eingaben (" +
						"\n   'id_pze'                             INTEGER PRIMARY KEY ASC AUTOINCREMENT NOT NULL  DEFAULT 0," +
						"\n   'mappe_pze'                          INTEGER NOT NULL  DEFAULT 0," +
						"\n   'patient_pze'                        INTEGER NOT NULL  DEFAULT 0," +
						"\n   'lastmodified'                       TEXT    NOT NULL  DEFAULT CURRENT_TIMESTAMP" +
						"\n)"
			);
			// Only stop of the chain; everything above it runs for any listed version.
			break;
		}
	}
	@SuppressLint({"Override", "NewApi"})
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
		Log.write(TAG + "[ " + getDatabaseName() + " ].onDowngrade(" + oldVersion + " => " + newVersion + ")");
		// No downgrade is supported. Every downgrade throws after logging.
		switch(oldVersion) {
		default: throw new NotImplementedException("no Downgrade from version " + oldVersion + " to " + newVersion + " supported", "onDowngrade");
		}
	}
	/**
	 * @return Travelmode des Fahrzeugs der Tour
	 */
	public MiraTixActivity.TravelMode getTravelMode () {
		// Stays UNDEFINED if the database cannot be opened, the version is below 10, or the query
		// fails.
		MiraTixActivity.TravelMode tMode = MiraTixActivity.TravelMode.UNDEFINED;
		// travel_mode_fz gibt es erst ab Version 10
		if (open() && getVersion() >= VERSION_CODES.tour.DOCU_SIGNALS) {
			try {
				tMode = getValue (
						query.Vehicle_get_travelmode
						, MiraTixActivity.TravelMode.UNDEFINED
				);
			} catch (MiraTixException e) {
				Log.write(TAG + "[ " + getDatabaseName() + " ].getTravelMode(): Error loading travel mode", e);
			}
		}
		// Called on every path, including when open() failed.
		close();
		return tMode;
	}
}
