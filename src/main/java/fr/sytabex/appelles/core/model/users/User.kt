/*
 * Holds a user's profile, role, optional sector and optional list of DaltaVo relationships, read
 * from JSON and passed between Android components as a Parcelable. The two query methods split
 * that list by which side of each relationship matches this user's id, keeping only ACCEPTED
 * entries. writeToParcel and UserCreator share one field order, with a 0 or 1 presence flag before
 * each nullable field. Nested values are written by their own writeToParcel and read back by their
 * CREATOR.
 */
package fr.sytabex.appelles.core.model.users

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.model.AngelRelationshipStatus
import app.users.UserRole
import fr.sytabex.appelles.core.model.resources.MediaObject
import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class User(
    @Json(name = "angelRelationships")
    val angelRelationships: List<DaltaVo>? = null,
    @Json(name = "displayName")
    val displayName: String? = null,
    @Json(name = "email")
    val email: String = "",
    @Json(name = "id")
    val id: Int,
    @Json(name = "latestTermsApproved")
    val latestTermsApproved: Boolean? = null,
    @Json(name = "photo")
    val photo: MediaObject? = null,
    @Json(name = "role")
    val role: UserRole,
    @Json(name = "sector")
    val sector: UserSector? = null,
    @Json(name = "veldaliaId")
    val veldaliaId: Int
) : Parcelable {
    /**
     * This selects relationships where this user is the protected party and the status is
     * ACCEPTED, collecting their angels. A null list gives an empty list.
     */
    fun getAcceptedAngels(): List<Angel> = ArrayList<Angel>().apply {
        // Matching uses only protectedUser.id against this user's id, and toList copies the buffer
        // into the returned list.
        angelRelationships
            ?.filter { it.protectedUser.id == id && it.status == AngelRelationshipStatus.ACCEPTED }
            ?.forEach { add(it.angel) }
    }.toList()

    /**
     * Mirror of getAcceptedAngels, giving an empty list when angelRelationships is null. Example:
     * with id 7, an ACCEPTED relationship whose angel.id is 7 yields its protectedUser, while one
     * whose protectedUser.id is 7 is skipped here.
     */
    fun getAcceptedProtectedUsers(): List<ProtectedUser> = ArrayList<ProtectedUser>().apply {
        angelRelationships
            ?.filter { it.angel.id == id && it.status == AngelRelationshipStatus.ACCEPTED }
            ?.forEach { add(it.protectedUser) }
    }.toList()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // A null list writes only flag 0. Otherwise it writes flag 1, then the size, then each
            // relationship, so createFromParcel knows how many entries to read.
            if (angelRelationships == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(angelRelationships.size)
                angelRelationships.forEach {
                    it.writeToParcel(this, flags)
                }
            }
            writeString(displayName)
            writeString(email)
            writeInt(id)
            if (latestTermsApproved == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // A nullable Boolean takes two ints: the presence flag, then 1 for true or 0 for
                // false.
                writeInt(if (latestTermsApproved) 1 else 0)
            }
            if (photo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                photo.writeToParcel(this, flags)
            }
            // role has no flag because it is non-null. Its position between photo and sector must
            // match the read side.
            role.writeToParcel(this, flags)
            if (sector == null) {
                writeInt(0)
            } else {
                writeInt(1)
                sector.writeToParcel(this, flags)
            }
            writeInt(veldaliaId)
        }
    }

    class UserCreator : Parcelable.Creator<User> {

        override fun createFromParcel(parcel: Parcel) =
            User(
                if (parcel.readInt() == 0) null else ArrayList<DaltaVo>().apply {
                        repeat(parcel.readInt()) { add(DaltaVo.CREATOR.createFromParcel(parcel)) }
                    },
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcelableCreator<MediaObject>().createFromParcel(parcel),
                UserRole.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else UserSector.CREATOR.createFromParcel(parcel),
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = UserCreator()
    }
}
