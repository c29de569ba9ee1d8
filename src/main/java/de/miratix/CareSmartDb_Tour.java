/*
 * Represents a tour as a database object: the inherited id plus a tour status that starts as
 * PLANNED and an optional assigned einsatz, and lets the whole object travel through a Parcel. The
 * Parcel constructor and writeToParcel both go through the base class first, so the id comes
 * before the status and the einsatz in the stream. CREATOR is what readParcelable uses to rebuild
 * a tour. Getters return a fresh einsatz or an id of -1 where no einsatz is set.
 */
package de.miratix;

import android.os.Parcel;
import android.os.Parcelable;

public class CareSmartDb_Tour extends MiraTixDbObject {
	private static final String TAG = CareSmartDb_Tour.class.getSimpleName();
	private static final boolean printParcelEvents = false;
	private MiraTixActivity.TourStatus status = MiraTixActivity.TourStatus.PLANNED;
	private CareSmartDb_Einsatz einsatz = null;
	
	public CareSmartDb_Tour(int tourId) {
		super(tourId);
	}

	private CareSmartDb_Tour(Parcel in) {
		super(in);
		// Reads must follow the write order in writeToParcel: base id, then status, then einsatz.
		// A null einsatz written there comes back as null here.
		this.status = (MiraTixActivity.TourStatus) in.readSerializable();
		this.einsatz = in.readParcelable(CareSmartDb_Einsatz.class.getClassLoader());
	}
	
	/* (non-Javadoc)
 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags); 
		dest.writeSerializable(this.status);
		dest.writeParcelable(this.einsatz, flags);
	}

	protected MiraTixActivity.TourStatus getStatus() {
		return status; 
	}

	protected void setStatus(MiraTixActivity.TourStatus TourStatus) {
		// The log shows the status before the change, because the field is assigned only
		// afterwards.
		Log.write("CareSmartDb_Tour.setStatus("+this.status+")");
		this.status = TourStatus;
	}
	

	public final CareSmartDb_Einsatz getEinsatz() {
		// With no einsatz set, a new object with id -1 is returned but not stored, so changes made
		// to it do not reach this tour.
		return this.einsatz==null ? new CareSmartDb_Einsatz(-1) : this.einsatz; 
	}
	
	public final void setEinsatz(int einsatzId) {
		// Reuses an existing einsatz and only changes its id, so any other fields it holds stay as
		// they were.
		if (this.einsatz==null) this.einsatz = new CareSmartDb_Einsatz(einsatzId);
		else this.einsatz.setId(einsatzId);
	}
	
	/**
	 * Same as the id-only variant, but the Sondereinsatz flag is also applied to an existing
	 * einsatz.
	 */
	public final void setEinsatz(int einsatzId, boolean Sondereinsatz) {
		if (this.einsatz==null) this.einsatz = new CareSmartDb_Einsatz(einsatzId, Sondereinsatz);
		else {
			this.einsatz.setId(einsatzId);
			this.einsatz.setSondereinsatz(Sondereinsatz);
		}
	}
	
	public final void setEinsatz(CareSmartDb_Einsatz newEinsatz) {
		// Passing null removes the einsatz, and getEinsatzId then yields -1.
		this.einsatz = newEinsatz; 
	}
	
	public final int getEinsatzId() {
		return this.einsatz==null ? -1 : this.einsatz.getId(); 
	}

	public static final Parcelable.Creator<CareSmartDb_Tour> CREATOR = new Parcelable.Creator<CareSmartDb_Tour>() {
        public CareSmartDb_Tour createFromParcel(Parcel in) {
            return new CareSmartDb_Tour(in);
        }

        public CareSmartDb_Tour[] newArray(int size) {
            return new CareSmartDb_Tour[size];
        }
    };

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		Log.write("CareSmartDb_Tour().describeContents ", Log.ERROR);
		return 0;
	}

    /**
     * @return a string representing the tour with id, status and einsatz.
     */
    @Override
	public String toString() {
		// For id 42, status STARTED and no einsatz, this gives "MiraTixDb_Tour[00042]:" followed
		// by STARTED padded to 15 characters, then " -> kein einsatz".
		return String.format("MiraTixDb_%s[%05d]:%-15s -> %s", "Tour", getId(), getStatus(), (this.einsatz==null?"kein einsatz":this.einsatz));
	}
    
    /**
     * Zeigt den Testinhalt der Tour-Klasse an
     */
    public void showContent(){
    	Log.write("Testinhalt aus Paket: id= " + this.getId(), Log.ASSERT);
    	Log.write("Status:  " + this.status, Log.ASSERT);
    	Log.write("Einsatz: " + this.einsatz, Log.ASSERT);
    }

}
