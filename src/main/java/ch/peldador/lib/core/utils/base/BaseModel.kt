/*
 * Carries a code plus developer and user messages, filled by Gson under the serialized names and
 * passed between Android components as a Parcelable; the parcel constructor reads the three
 * strings in the order writeToParcel writes them.
 */
package ch.peldador.lib.core.utils.base

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class BaseModel(@SerializedName("code") var code: String = "",
                     @SerializedName("devMessage") var devMessage: String = "",
                     @SerializedName("userMessage") var userMessage: String = "") : Parcelable {
    /**
     * Any null string in the parcel throws here, because each read is forced non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(devMessage)
        parcel.writeString(userMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseModel> {
        override fun createFromParcel(parcel: Parcel): BaseModel {
            return BaseModel(parcel)
        }

        override fun newArray(size: Int): Array<BaseModel?> {
            return arrayOfNulls(size)
        }
    }

}
