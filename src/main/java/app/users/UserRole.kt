package app.users

import android.os.Parcel
import android.os.Parcelable

/**
 * Role of a user account. [value] is the name the server uses (see UserRoleTypeAdapter); [flags]
 * holds the role's permissions: bit 1 = account confirmed (may manage protection relationships),
 * bit 2 = may download/export alert data.
 */
enum class UserRole(val value: String, val flags: Byte) : Parcelable {
    ROLE_USER("ROLE_USER", 0),
    ROLE_USER_APPROVED("ROLE_USER_APPROVED", 0),
    ROLE_USER_CONFIRMED("ROLE_USER_CONFIRMED", 3),
    ROLE_SECTOR_ADMIN("ROLE_SECTOR_ADMIN", 3),
    ROLE_SECTOR_ADMIN_OUAM("ROLE_SECTOR_ADMIN_OUAM", 3),
    ROLE_ORGANISATION_ADMIN("ROLE_ORGANISATION_ADMIN", 3),
    ROLE_ADMIN("ROLE_ADMIN", 3);

    fun permissions(): Byte = flags

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserRole> = object : Parcelable.Creator<UserRole> {
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int): Array<UserRole?> = arrayOfNulls(size)
        }
    }
}
