/*
 * Implementors write their own state into a JavaParcel through toParcel.
 */
package net.quaritor.mobicontrol.util;

public interface JavaParcelable {

	void toParcel(JavaParcel parcel);
}
