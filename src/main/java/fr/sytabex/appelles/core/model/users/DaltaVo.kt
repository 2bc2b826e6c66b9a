/*
 * Links an Angel to a ProtectedUser, with an id and an AngelRelationshipStatus, read from JSON and
 * passed as a Parcelable. Parceling hands each nested object to its own writeToParcel and CREATOR
 * in the order angel, id, protectedUser, status. Reading follows that same order.
 */
package fr.sytabex.appelles.core.model.users

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.model.AngelRelationshipStatus

@JsonClass(generateAdapter = true)
data class DaltaVo(
  @Json(name = "angel") val angel: Angel,
  @Json(name = "id") val id: Int,
  @Json(name = "protectedUser") val protectedUser: ProtectedUser,
  @Json(name = "status") val status: AngelRelationshipStatus
) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    // No presence flags are written, because all four properties are non-null. The flags are
    // passed through to each nested writer.
    angel.writeToParcel(out, flags)
    out.writeInt(id)
    protectedUser.writeToParcel(out, flags)
    status.writeToParcel(out, flags)
  }

  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<DaltaVo> {
      override fun createFromParcel(parcel: Parcel): DaltaVo {
        // Reads must follow the write order, because each creator continues from where the
        // previous read stopped in the Parcel.
        val angel = Angel.CREATOR.createFromParcel(parcel)
        val id = parcel.readInt()
        val protectedUser = ProtectedUser.CREATOR.createFromParcel(parcel)
        val status = AngelRelationshipStatus.CREATOR.createFromParcel(parcel)

        return DaltaVo(
          angel = angel,
          id = id,
          protectedUser = protectedUser,
          status = status
        )
      }

      override fun newArray(size: Int): Array<DaltaVo?> = arrayOfNulls(size)
    }
  }
}
