/*
 * Login form values with empty defaults, written to a Parcel as email then password.
 */
package login

import android.os.Parcel
import android.os.Parcelable

data class LoginDataForm(
    val email: String = "",
    val password: String = "",
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(password)
    }

    companion object CREATOR : Parcelable.Creator<LoginDataForm?> {
        /**
         * Reads must follow writeToParcel's order, and a null string fails the non-null assertion.
         */
        override fun createFromParcel(p: Parcel): LoginDataForm = LoginDataForm(p.readString()!!, p.readString()!!)

        override fun newArray(size: Int): Array<LoginDataForm?> = arrayOfNulls(size)
    }
}
