/*
 * Parcelable subtype that redeclares writeToParcel abstract for implementing classes.
 */
package de.miratix;

import android.os.Parcel;
import android.os.Parcelable;

public interface MiraTixParcelInterface extends Parcelable {

	@Override
	public abstract void writeToParcel(Parcel dest, int flags);

}
