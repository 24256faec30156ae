/*
 * User record that Gson maps from JSON and that Android can send through a Parcel. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package evbevo.daylyshop.services.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserModel(
        @SerializedName("index") var index: Int = -1,
        @SerializedName("isLast") var isLast: Boolean = false,
        @SerializedName("color") var color: Int = 0,
        @SerializedName("auth") var auth: AuthModel = AuthModel(),
        @SerializedName("profile") var profile: ProfileModel = ProfileModel()

) : Parcelable {

    /**
     * Reads each field in the order writeToParcel writes it; the !! throws if a null auth or
     * profile was written.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readByte() != 0.toByte(), parcel.readInt(), parcel.readParcelable<AuthModel>(AuthModel::class.java.classLoader)!!, parcel.readParcelable<ProfileModel>(ProfileModel::class.java.classLoader)!!) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        // Parcel has no Boolean write here, so true becomes byte 1 and false 0, decoded by the
        // constructor's nonzero test.
        parcel.writeByte(if (isLast) 1 else 0)
        parcel.writeInt(color)
        parcel.writeParcelable(auth, flags)
        parcel.writeParcelable(profile, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this CREATOR to rebuild instances and arrays when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<UserModel> {
        override fun createFromParcel(parcel: Parcel): UserModel {
            return UserModel(parcel)
        }

        override fun newArray(size: Int): Array<UserModel?> {
            return arrayOfNulls(size)
        }
    }
}
