/*
 * Holds a session token and its type as read from JSON through the Gson names; it is Parcelable,
 * so it can be passed between screens.
 */
package evbevo.daylyshop.services.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A session: type "setPin" after a first sign-in that has no PIN yet, "auth" otherwise.
 */
data class AuthModel(
    @SerializedName("sessionToken") var sessionToken: String = "",
    @SerializedName("type") var type: String = ""
) : Parcelable {
    /**
     * Reads sessionToken and then type, matching writeToParcel; a null string read from the parcel
     * makes !! throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * A new field has to be added here and in the parcel constructor at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sessionToken)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AuthModel> {
        override fun createFromParcel(parcel: Parcel): AuthModel {
            return AuthModel(parcel)
        }

        override fun newArray(size: Int): Array<AuthModel?> {
            return arrayOfNulls(size)
        }
    }
}
