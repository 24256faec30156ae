/*
 * Carries an email and a password for sign-in; it is Parcelable, so it can travel in a Bundle
 * between screens.
 */
package evbevo.daylyshop.services.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Body of v2/auth/email; passed from the user-name screen to the password screen.
 */
data class AuthEmailModel(
    @SerializedName("email") var email: String = "",
    @SerializedName("password") var password: String = ""
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; a null string in the parcel makes
     * !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * This order must match the parcel constructor, since a Parcel holds values by position, not
     * by name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(password)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AuthEmailModel> {
        override fun createFromParcel(parcel: Parcel): AuthEmailModel {
            return AuthEmailModel(parcel)
        }

        override fun newArray(size: Int): Array<AuthEmailModel?> {
            return arrayOfNulls(size)
        }
    }
}
