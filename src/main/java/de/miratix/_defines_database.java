/*
 * Holds the database layer's constants: schema version numbers for the tour and tour-list
 * databases, and SQL statements and column expressions kept as strings. Most query templates carry
 * String.format placeholders (%d, %s or positional %1$s) that callers fill before execution.
 * Column expressions such as the status CASE and the patient display name are concatenated into
 * several queries. Status values in the SQL come from MiraTixActivity enums: lock states are
 * inserted by ordinal and run states by their string form. Reordering the lock states would
 * therefore change what values already stored in sperren_ein mean. All strings are assembled once,
 * when the interfaces are initialised.
 */
package de.miratix;

public interface _defines_database
{
	/** Versionsstände der Datenbanken
	 */
	public static interface VERSION_CODES
	{
		/** Versionen der Tour-Datenbank
		 */
		static public interface tour
		{
			     /**
			      * 0 stands for databases older than any numbered version; the numbered tour codes
			      * start at 6.
			      */
			     static public final int BEFORE_VERSIONS    = 0;
			
			static               final int PATIENTEN_STAMMDATEN=   6;
			static               final int PATIENTEN_STAMMDATEN_2=7;
			static               final int PATIENTEN_STAMMDATEN_VERS=8;
			static               final int CONTACT_LISTS       = 9;
			/**
			 * Highest tour version, and database.tour.DATABASE_VERSION points here. A new schema
			 * step needs a new code, and that reference must move to it.
			 */
			static               final int DOCU_SIGNALS        =10;
		}

		/** Versionen der Tourlisten-Datenbank
		 */
		static public interface tourlist
		{
			     /**
			      * As with the tour codes, 0 precedes the numbered versions, which start at 6.
			      */
			     static public final int BEFORE_VERSIONS   = 0;

			static               final int NO_NAME         =  6;
			/**
			 * Highest tour-list version, referenced by database.tourlist.DATABASE_VERSION; a new
			 * step needs a new code and the reference updated.
			 */
			static               final int TOUR_SORTING    =  7;
		}
	}
	
	
	static public interface database
	{
		/**
		 * Base for the per-database interfaces, so each inherits the shared file extension.
		 */
		static interface CareSmartDatabase
		{
			static final String SQLITE_FILE_EXTENSION = _defines.SQLITE_FILE_EXTENSION;
		}
		
		
		/**
		 * DB_NAME is the name without extension; appending SQLITE_FILE_EXTENSION gives
		 * _tourlist.cs.sqlite3.
		 */
		public static interface tourlist extends CareSmartDatabase
		{
			/**inkrementieren
			 */
			static final int DATABASE_VERSION = VERSION_CODES.tourlist.TOUR_SORTING;

			/** Anwendungsname der Datenbank
			 */
			static final String DB_NAME = _defines._TOURLIST_DB_NAME;
		}
		
	
		/**
		 * Only the version is fixed here; individual tour database names come from the tour_%05d
		 * mask in _defines.
		 */
		public static interface tour extends CareSmartDatabase
		{
			/**inkrementieren
			 */
			static final int DATABASE_VERSION = VERSION_CODES.tour.DOCU_SIGNALS;
		}
	}
	
	public static interface table_names
	{
		/**
		 * Same table that ConfigGetValue reads.
		 */
		static final String server_config_defaults  = "einstellungen";
	}
	

	public static interface query
	{
		/**
		 * %s receives SQL text rather than a quoted literal; tourplan_anwenderTourname passes the
		 * column anwender_tp, which turns this into a correlated subquery.
		 */
		static final String anwender_kuerzel  = "SELECT kuerzel_anw FROM anwender WHERE id_anw = %s";
		/**
		 * Positional arguments are 1 table, 2 the column suffix, 3 the id. Formatting with
		 * anwender, anw and 5 gives SELECT kuerzel_anw FROM anwender WHERE id_anw = 5.
		 */
		static final String person_kuerzel    = "SELECT kuerzel_%2$s FROM %1$s WHERE id_%2$s = %3$s";

		/**
		 * For each contact, returns the kind label, falling back to bezeichnung_kon when no
		 * kontakte_arten row joins, and the contact value joined with its name. The two %d fill
		 * vonid_kon and then von_kon, in that order.
		 */
		static final String Contact_SelectFor         = "SELECT  IFNULL(name_ka,bezeichnung_kon), kontakt_kon || ' ' || name_kon "+
                                                        " FROM kontakte  "+
                                                        "LEFT JOIN kontakte_arten ON (bezeichnung_kon = id_ka)   "+
                                                        " WHERE vonid_kon = %d     "+
                                                        " AND von_kon = %d";
		/**
		 * Sorts by the computed status text descending, then by actual start, planned start and
		 * id; the order between states follows the text of the status strings. SQLite puts NULL
		 * first in ascending order, so rows not yet started lead within a status.
		 */
		static final String EinsatzOrder              = table_coloumn.einsatz_status+" DESC, `ist_beginn_ein`, `soll_beginn_ein`, `id_te` ASC";
		/**
		 * Picks the first unlocked visit with no actual start, in EinsatzOrder order. The implicit
		 * joins drop visits lacking a matching patient or special-visit row, and the query takes
		 * no format arguments.
		 */
		static final String Einsatz_SelectNext        = "SELECT `id_te` "+
				                                        " FROM `einsaetze`, `patienten`, `tourenplan_sondereinsaetze`    "+
				                                        " WHERE `id_pat`=`patient_ein`      "+
				                                        " AND `id_ts` =`sondereinsatz_ein`      "+
				                                        " AND `ist_beginn_ein` IS NULL      "+
				                                        " AND `sperren_ein` = "+MiraTixActivity.EinsatzSperrStatus.UNLOCKED.ordinal()+"   "+
				                                        " ORDER BY "+EinsatzOrder+"   "+
				                                        " LIMIT 1";

		/** 
		 * listet alle Touren dieses Anwenders auf
		 * Parameter: id des Anwenders
		 * Ergibt: Touren-ID, Tourname, Beginnzeit der Tour
		 */
		static final String Tour_Select               = "SELECT id_tp, name_tp, beginn_tp "+
                                                        " FROM touren WHERE anwender_tp=%d   "+
                                                        " ORDER BY beginn_tp, sortierung_tp, name_tp;";
		/**
		 * LIMIT 1 returns at most one value even if the setting name occurs several times; the
		 * template itself supplies the quotes around the name.
		 */
		static final String ConfigGetValue            = "SELECT `wert_est` FROM `einstellungen` WHERE `name_est` = '%s' LIMIT 1";
		static final String touren_Delete_tour        = "DELETE FROM `touren` "+
				                                        " WHERE `id_tp` = %d";
		/**
		 * The first six columns match table_coloumn.einsatz_notesArr in order, with the
		 * blood-sugar unit appended last.
		 */
		static final String Einsatz_SelectNotes		  = "SELECT `blutzucker_ein`,"
                                                        +"`blutdruck_ein`, `puls_ein`,"
                                                        +"`temperatur_ein`, `gewicht_ein`, `anmerkungen_ein`, `blutzucker_einheit_ein` "
                                                        +" FROM `einsaetze`   "
                                                        +" WHERE `id_te` = %s"; // zur Auswahl der aktuellen Werte
		/**
		 * The first %s must be a ready SET list of column = value pairs and the second the visit
		 * id; both go in as raw SQL text.
		 */
		static final String Einsatz_UpdateNotes		  = "UPDATE `einsaetze` "
                                                        +" SET %s   "   // das Datenupdate (z.b. blutzucker_ein =... [und weitere])
                                                        +" WHERE `id_te` = %s";
		/**
		 * There is no WHERE clause, so every row of einsaetze changes: unlocked rows with no
		 * actual start become LOCKED. All others become UNLOCKED, including locked rows and
		 * started ones.
		 */
		static final String Einsatz_Update_ToggleLockState = "UPDATE `einsaetze` SET `sperren_ein` =  "+
								                             " CASE    "+
		                                                     " WHEN `sperren_ein` = "+MiraTixActivity.EinsatzSperrStatus.UNLOCKED.ordinal()+"     "+
		                                                     " AND `ist_beginn_ein` ISNULL   "+
		                                                     " THEN "+MiraTixActivity.EinsatzSperrStatus.LOCKED.ordinal()+"   "+
		                                                     " ELSE "+MiraTixActivity.EinsatzSperrStatus.UNLOCKED.ordinal()+" "+
		                                                     " END";

		/** Abfrage für die Listenansicht. Welche Einsätze sind
		 *  schon fertig und/oder gesperrt
		 */
		static final String Einsatz_SelectDisabledAndLocked = "SELECT `id_te`,  "+
				                                                " CASE"+
				                                               		" WHEN `sperren_ein` = "+MiraTixActivity.EinsatzSperrStatus.LOCKED.ordinal()+"   "+
				                                                	" THEN '"+MiraTixActivity.EinsatzSperrStatus.LOCKED+"'   "+
				                                                	" ELSE '"+MiraTixActivity.EinsatzSperrStatus.UNLOCKED+"' "+
				                                                " END  "+
				                                              " FROM `einsaetze`    "+
				                                              " WHERE "+
				                                               "      "+table_coloumn.einsatz_status+" = '"+MiraTixActivity.EinsatzStatus.STOPPED+"'      "+
				                                               " OR `sperren_ein` = "+MiraTixActivity.EinsatzSperrStatus.LOCKED.ordinal();

		/**
		 * Reads ist_fahrzeug_tp from every tourenplan row, with no filter.
		 */
		static final String Vehicle_get_current       = "SELECT ist_fahrzeug_tp "
                                                        + " FROM tourenplan";
		/**
		 * The scalar subquery takes the first row it yields from tourenplan, and that vehicle's
		 * travel mode is returned.
		 */
		static final String Vehicle_get_travelmode    = "SELECT travel_mode_fz FROM fahrzeuge WHERE id_fz = (SELECT ist_fahrzeug_tp "
                                                        + " FROM tourenplan)";
		/**
		 * Unfiltered, so every tourenplan row gets the chosen visit;
		 * table_empty.tourplan_currentEinsatz holds the 0 used as the empty value.
		 */
		static final String tourplan_set_currentEinsatz = "UPDATE `tourenplan` "+
				                                          " SET `gewaehlter_einsatz_tp` = %s";

	/**
	 * id des Einsatzes
	*/
	static final String Effort_Select             = "SELECT id_lei, name_bereich_lei, name_lei   "+
                                              "FROM leistungen     "+
                                              "WHERE bereich_lei      "+
                                              "IN(        "+
                                              "SELECT leistungsbereich_zu          "+
                                              "FROM patienten_leistungsbereiche            "+
                                              "WHERE patient_zu IN             "+
                                              "(                "+
                                              "SELECT DISTINCT patient_ein                  "+
                                              "FROM einsaetze                   "+
                                              "WHERE id_te = %s              "+
                                              ")        "+
                                              ")    "+
                                              "ORDER BY name_bereich_lei, name_lei ASC";

	/**
	 * Lists visits with patient display text including icons, address and special-visit name; the
	 * implicit inner joins drop visits without a matching patient or special-visit row.
	 */
	static final String Einsatz_Select            = "SELECT id_te , "+table_coloumn.patient_icon_name+", adresse_pat, name_ts "+
                                                    " FROM einsaetze, patienten, tourenplan_sondereinsaetze   "+
                                                    " WHERE id_pat=patient_ein     "+
                                                    " AND id_ts =sondereinsatz_ein   "+
                                                    " ORDER BY "+EinsatzOrder;

	static final String Vehicle_Select            = "SELECT id_fz, name_fz, kennzeichen_fz "+
                                                    " FROM fahrzeuge    "+
                                                    "ORDER BY name_fz, kennzeichen_fz";

	
	/**
	 * id_pat , name_pat
	 */
	static final String Patient_Select            = "SELECT id_pat ,\n "+
			                                          table_coloumn.patient_icon_name+
			                                          ", adresse_pat "+
			                                        " FROM patienten WHERE id_pat > 0 " 
			                                        +" ORDER BY 2";
	/** id_pat
	 */
	static final String Patient_SelectName        = "SELECT "+table_coloumn.patient_name+" "+" FROM patienten WHERE id_pat = %d";
	/**
	 * The first %s is a column list or expression, such as table_coloumn.patient_ort, and %d is
	 * the patient id.
	 */
	static final String Patient_SelectOne         = "SELECT %s "+
			                                        " FROM patienten WHERE id_pat = %d";
	/**
	 * Returns one row per care-record entry with the patient's display name aliased as name,
	 * ordered by name and then by timestamp. Patients without entries are left out by the inner
	 * JOIN.
	 */
	static final String Patient_DocuSignals       = "SELECT "+table_coloumn.patient_name+" as 'name', "
                                                    +"       pflegemappen_zeilen_eingaben.*  "
                                                    +" FROM patienten "
                                                    +" JOIN pflegemappen_zeilen_eingaben ON patient_pze = id_pat "
                                                    +" ORDER BY 1, create_timestamp";
	
	/**
	 * Reads name_ps directly from patienten, with %d as the patient id.
	 */
	static final String Pflegestufe_SelectOne     = "SELECT `name_ps` FROM patienten WHERE id_pat = %d";
	/**
	 * NULLIF turns an empty status into NULL, so the number is shown alone when the status is NULL
	 * or empty; otherwise the status follows in parentheses. For example, 123 with status X gives
	 * 123 (X).
	 */
	static final String Patient_VersicherungSelectOne  = "SELECT name_lt,   "+
			                                             "(CASE    "+
			                                             "WHEN NULLIF(`versicherungsstatus_pv`,'') IS NULL  "+
			                                             "THEN `versicherungsnummer_pv`\n"+
				                                         "    ELSE versicherungsnummer_pv || ' (' || versicherungsstatus_pv || ')'\n"+
				                                         "   END) as 'versicherung'  "+
			                                             "FROM patienten_versicherungen  "+
			                                             "JOIN leistungstraeger ON (id_lt=leistungstraeger_pv)    "+
			                                             "WHERE patient_pv = %d";
	
	}

	/** Leerwerte für bestimmte Spalten
	 */
	public static interface table_empty
	{
		static final String einsatz_BloodSugarUnit = "0";
		static final String tourplan_currentEinsatz= "0";
	}

	/** alle Variablen und Spaltennamen für bestimmte Tabelle
	 */
	public static interface table_coloumn
	{
		/**
		 * Column of pflegemappen_zeilen_eingaben that holds the deviation value.
		 */
		static final String pflegemappen_z_eingaben_signalcol = "abweichung";
		/**
		 * table `einsaetze`
		 */
		static final String einsatz_notesArr[]   = {"blutzucker_ein", "blutdruck_ein", "puls_ein", "temperatur_ein", "gewicht_ein", "anmerkungen_ein"};
		
		/**
		 * The checks run end, then start, then planned start. A finished visit is therefore
		 * STOPPED even when its start is set too, and a row with none of the three is
		 * MOBIL_PLANNED.
		 */
		static final String einsatz_status =   "(CASE  WHEN `ist_ende_ein`    IS NOT NULL THEN '"+MiraTixActivity.EinsatzStatus.STOPPED+"'\n"+
				                                "  WHEN `ist_beginn_ein`  IS NOT NULL THEN '"+MiraTixActivity.EinsatzStatus.STARTED+"'\n"+
				                               	"  WHEN `soll_beginn_ein` IS NOT NULL THEN '"+MiraTixActivity.EinsatzStatus.CHOOSEN+"'\n"+
				                               	"  ELSE '"+MiraTixActivity.EinsatzStatus.MOBIL_PLANNED+"'\n "+
				                               	"END)";

		/** Vorlage für Postleitzahl und Ort, Platzhalter ist das Tabellenkürzel
		 */
		static final String person_ort =
		                                 "(CASE  WHEN `plz_%1$s` != '' AND `ort_%1$s` != '' THEN `plz_%1$s`  || ' ' || `ort_%1$s`\n"+
		                                 "  WHEN `plz_%1$s`  = ''                     THEN `ort_%1$s`\n"+
			                             "  ELSE `plz_%1$s`\n"+
				                         " END)";
		/** Vorlage für Nachname mit Vornamen, Platzhalter ist das Tabellenkürzel
		 */
		static final String person_name    =
                                                 "(    nachname_%1$s   || CASE WHEN (`nachname_%1$s` != '' AND `vorname_%1$s` != '') THEN ', '  ELSE '' END\n"+
                                                 "  || vorname_%1$s)";

		/**
		 * Expands the name template with pat, giving nachname_pat and vorname_pat. The comma
		 * appears only when both parts are non-empty, so Muster and Erika give Muster, Erika,
		 * while Muster and '' give Muster.
		 */
		static final String patient_name    = String.format(person_name, "pat");
		/**
		 * Expands with pat. When both are present the result is postcode, space, town; an empty
		 * postcode gives the town alone; otherwise the postcode alone, which covers an empty town.
		 */
		static final String patient_ort     = String.format(person_ort, "pat");
	    /**
	     * The subquery finds whether any care-record entry exists for the patient and then appends
	     * a space and the signal icon; otherwise it adds an empty string.
	     */
	    static final String patient_has_docu_signal = "(CASE WHEN     (SELECT patient_pze FROM pflegemappen_zeilen_eingaben WHERE patient_pze=id_pat)    IS NOT NULL THEN ' "+_defines.icons.DocuSignal+"' \n"+
											          "    ELSE ''\n"+
											          " END)";
	    /**
	     * Compares only month and day of the birth date with today, so the icon appears on every
	     * anniversary; SQLite evaluates 'now' in UTC.
	     */
	    static final String patient_birthday    = "(CASE    WHEN (strftime('%m-%d',geburtstag_pat) = strftime('%m-%d','now')) THEN ' "+_defines.icons.birthday+"' \n"+
                                                  "   ELSE ''\n"+
                                                  "END)";
	    /**
	     * Concatenates the display name with the optional signal and birthday suffixes, in that
	     * order.
	     */
	    static final String patient_icon_name  = patient_name
	    										 +" || "+patient_has_docu_signal
	    										 +" || "+patient_birthday
	    										 ;
		/**
		 * A special-visit name takes priority, and the patient display text is used only when
		 * name_ts is NULL.
		 */
		static final String einsatz_name_single = "CASE WHEN name_ts IS NULL THEN ("+patient_icon_name+") ELSE name_ts END";
		
		/**
		 * Formats anwender_kuerzel with the column anwender_tp, so each tour reads as its name
		 * followed by the user's short code in parentheses.
		 */
		static final String tourplan_anwenderTourname   = "name_tp || ' (' || ("+String.format(_defines_database.query.anwender_kuerzel, "anwender_tp")+")  || ')'";	

		public static enum ContactLinkTable
		{
			UNDEFINED,
			ORGANISATION_CONTACT,
			DOCTOR_CONTACT,
			USER_CONTACT,
			PERSONAL_CONTACT,
			DATA_RECEIVER_CONTACT,
			LEISTUNGSTRAEGER_CONTACT,
			PATIENT_CONTACT,
			PATIENT_RELATIVE,
			PATIENT_CARETAKER,
			SONST_REC_EMPF_CONTACT
		}
	}

	
	/** die (sinnvollerweise) meisten Felder sind numerisch als Eingabelänge. Somit reicht es aus,
	 * diese "Regel" hier festzulegen. Genutzt werden dafür die Appverfeinerten InputFormat-Typen
	 */
	static public interface table_coloumn_type
	{
		/**
		 * Entries line up by index with table_coloumn.einsatz_notesArr, so both arrays must keep
		 * the same length and order. Blood sugar is FLOAT, blood pressure NUMERIC_RAW, pulse INT,
		 * temperature and weight FLOAT, and the notes TEXT_MULTILINE.
		 */
		static final MiraTixActivity.InputFormat einsatz_notesArr[] = { MiraTixActivity.InputFormat.FLOAT, // Eingabeformat (blutzucker_ein..anmerkungen_ein)
			               							  MiraTixActivity.InputFormat.NUMERIC_RAW, // Blutdruck
			               							  MiraTixActivity.InputFormat.INT,
			               							  MiraTixActivity.InputFormat.FLOAT, 
			               							  MiraTixActivity.InputFormat.FLOAT, 
			               							  MiraTixActivity.InputFormat.TEXT_MULTILINE};
 }
	
}
