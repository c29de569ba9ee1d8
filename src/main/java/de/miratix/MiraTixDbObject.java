/*
 * Base for database objects that have an integer id, -1 by default, and travel through Android
 * Parcels, with helpers that encode booleans and dates as plain numbers. Subclasses write their
 * fields after calling super.writeToParcel and read them after the Parcel constructor, which
 * consumes the id first.
 */
package de.miratix;

import android.os.Parcel;

import java.util.Date;

public abstract class MiraTixDbObject 
	implements MiraTixParcelInterface, _defines {
	
	private int id	= -1;
	private static long INVALID_DATE = -1;
   
	public MiraTixDbObject(int dbId) {
		this.id = dbId;
	}
	
	protected MiraTixDbObject(Parcel in) {
		Log.write("MiraTixDbObject(Parcel) - Size: " + in.dataSize(), Log.VERBOSE);
		this.id = in.readInt();
	}
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
    }

	public final int getId() { return id; }
	public final void setId(int i) { this.id = i; }
	
	/**
	 * Methode dient als Paketierer für Parcelable (schreibe-Funktion)
	 */
	public static Parcel writeBoolean(Parcel dest, boolean value) {
		// true is written as 1 and false as 0. readBoolean treats any nonzero int as true.
		dest.writeInt(value==true?1:0);
		return dest;
	}
	
	public static boolean readBoolean(Parcel in) {
		int value = in.readInt();
		return value==0?false:true;
	}
	
	public static Parcel writeDate(Parcel dest, Date value) {
		// A null date is written as -1, so a Date whose time is exactly -1 ms also reads back as
		// null.
		dest.writeLong(value==null?INVALID_DATE:value.getTime());
		return dest;
	}

	public static Date readDate(Parcel in) {
		long value = in.readLong(); 
		return (value == INVALID_DATE)?null:new Date(value);
	}

}
