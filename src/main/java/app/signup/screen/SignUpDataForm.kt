/*
 * Carries the sign-up form's email, password and terms flag, and writes them to and reads them
 * back from a Parcel by hand.
 */
package app.signup.screen

import android.os.Parcel
import android.os.Parcelable

data class SignUpDataForm(val email: String = "", val password: String = "", val termsOfServiceAccepted: Boolean = false) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(email)
            writeString(password)
            writeInt(if (termsOfServiceAccepted) 1 else 0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SignUpDataForm> = SignUpDataFormCreator()
    }

    class SignUpDataFormCreator : Parcelable.Creator<SignUpDataForm> {
        /**
         * Reads the fields in the order writeToParcel writes them: email, password, then the flag
         * stored as an int, where any nonzero value means accepted.
         */
        override fun createFromParcel(source: Parcel) =
            SignUpDataForm(email = source.readString()!!, password = source.readString()!!, termsOfServiceAccepted = source.readInt() != 0)

        override fun newArray(size: Int) = arrayOfNulls<SignUpDataForm?>(size)
    }
}
