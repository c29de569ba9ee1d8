package de.miratix;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Datenbankobjekt eines Einsatzes (Patienteneinsatz oder Sondereinsatz).
 */
public class CareSmartDb_Einsatz extends MiraTixDbObject {
	/**
	 * New objects start as PLANNED with linkedObject -1, which marks them as not yet loaded.
	 */
	private MiraTixActivity.EinsatzStatus status = MiraTixActivity.EinsatzStatus.PLANNED;
	private boolean isSondereinsatz = false;

	/**
	 * Id aus der Patiententabelle dieses Einsatzes
	 */
	private int linkedObject = -1;
	private static final String TAG = "CareSmartDb_Einsatz";

	/**
	 * @param einsatzId          ID des zu ladenen Einsatzes
	 * @param IsSondereinsatz    Ob der Einsatz in der Datenbank als 'sondereinsatz' vermerkt ist oder nicht
	 */
	public CareSmartDb_Einsatz(int einsatzId, boolean IsSondereinsatz) {
		super(einsatzId);
		this.isSondereinsatz = IsSondereinsatz;
	}

	/**
	 * Erstellt ein Objekt aus einem Paket
	 *
	 * @param in Paket
	 */
	private CareSmartDb_Einsatz(Parcel in) {
		// The read order must match writeToParcel exactly: superclass fields, status,
		// linkedObject, isSondereinsatz. Changing one side alone shifts every later field.
		super(in);
		Log.write("CareSmartDb_Einsatz(Parcel)", Log.VERBOSE);
		this.status = (MiraTixActivity.EinsatzStatus) in.readSerializable();
		this.linkedObject = in.readInt();
		this.isSondereinsatz = readBoolean(in);
	}

	/**
	 * Schreibt den Inhalt in ein Paket
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Log.write("CareSmartDb_Einsatz.write to Parcel", Log.VERBOSE);
		super.writeToParcel(dest, flags);
		dest.writeSerializable(status);
		dest.writeInt(this.linkedObject);
		writeBoolean(dest, this.isSondereinsatz);
	}

	/**
	 * Erstellt einen Einsatz, der kein Sondereinsatz ist
	 *
	 * @param einsatzId ID des zu ladenen Einsatzes
	 */
	public CareSmartDb_Einsatz(int einsatzId) {
		this(einsatzId, false);
	}

	/**
	 * Gibt den Status des <b>geladenen</b> Einsatzes zurück
	 *
	 * @return Status-Interner Status des Einsatzes
	 */
	protected MiraTixActivity.EinsatzStatus getStatus() {
		return status;
	}

	/**
	 * Setzt den Status des <b>geladenen</b> Einsatzes
	 *
	 * @param newStatus Neuer Status des Einsatzes
	 */
	protected void setStatus(MiraTixActivity.EinsatzStatus newStatus) {
		// The log shows the status before the change, since it runs before the assignment.
		Log.write("CareSmartDb_Einsatz: setStatus(" + status + ")");
		status = newStatus;
	}

	/**
	 * Gibt die Id aus der Patiententabelle dieses Einsatzes zurück
	 *
	 * @return ID oder -1, wenn ungültig (noch nicht geladen)
	 */
	public final int getLinkedObject() {
		return linkedObject;
	}

	/**
	 * Setzt die Id aus der Patiententabelle dieses Einsatzes
	 *
	 * @param linkedObject ID der zu verlinkenden Tabelle
	 */
	public final void setLinkedObject(int linkedObject) {
		this.linkedObject = linkedObject;
	}

	/**
	 * Gibt an, ob der Einsatz in der Datenbank ein 'sondereinsatz' ist, oder nicht
	 *
	 * @return Typ des Einsatzes, true für 'sondereinsatz', sonst false
	 */
	public final boolean isSondereinsatz() {
		return isSondereinsatz;
	}

	/**
	 * Setzt den Status des Einsatzes in der Datenbank (sondereinsatz oder nicht)
	 *
	 * @param isSondereinsatz Ob es ein 'sondereinsatz' ist
	 */
	public final void setSondereinsatz(boolean isSondereinsatz) {
		this.isSondereinsatz = isSondereinsatz;
	}

	/**
	 * Gibt alles wichtige raus
	 */
	@Override
	public String toString() {
		// With id 42, a status printing as PLANNED and link 7 this gives "MiraTixDb_Einsatz[
		// 42]:PLANNED        ->      7".
		return String.format("MiraTixDb_%s[%6d]:%-15s-> %6d", isSondereinsatz() ? "Sondereinsatz" : "Einsatz",
				getId(), getStatus(), getLinkedObject());
	}

	@Override
	public int describeContents() {
		Log.write("CareSmartDb_Einsatz().describeContents not implemented", Log.ERROR);
		// 0 declares that no file descriptors are contained.
		return 0;
	}

	/**
	 * Parcelable requires this static field named CREATOR to rebuild instances.
	 */
	public static final Parcelable.Creator<CareSmartDb_Einsatz> CREATOR = new Parcelable.Creator<CareSmartDb_Einsatz>() {
		/**
		 * Erstellt ein Objekt aus einem Paket
		 */
		@Override
		public CareSmartDb_Einsatz createFromParcel(Parcel in) {
			Log.write("CareSmartDb_Einsatz.createFromParcel", Log.VERBOSE);
			return new CareSmartDb_Einsatz(in);
		}

		@Override
		public CareSmartDb_Einsatz[] newArray(int size) {
			return new CareSmartDb_Einsatz[size];
		}
	};

	public void showContent() {
		Log.write("Test aus Paket: id= " + getId(), Log.ASSERT);
		Log.write("Status:          " + status, Log.ASSERT);
		Log.write((isSondereinsatz() ? "Sondereinsatz" : "Patienteneinsatz") + " ID= " + getLinkedObject(), Log.ASSERT);
	}
}
