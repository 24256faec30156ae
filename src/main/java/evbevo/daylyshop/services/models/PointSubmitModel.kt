/*
 * Holds a point submission result that Gson maps from JSON through the SerializedName keys, and
 * passes it between Android components as a Parcelable. The Parcel constructor reads fields in the
 * same order writeToParcel writes them, and CREATOR is what the platform calls to rebuild
 * instances from a Parcel.
 */
package evbevo.daylyshop.services.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PointSubmitModel (
    @SerializedName("pointName") var pointName: String = "",
    @SerializedName("pointRemain") var pointRemain: Int = 0,
    @SerializedName("pointReward") var pointReward: Int = 0,
    @SerializedName("pointUnitName") var pointUnitName: String = "",
    @SerializedName("requestNumber") var requestNumber: String = ""
) : Parcelable {
    /**
     * The !! assertions hold because every String field is non-null and so is never written as
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * Order must match the Parcel constructor: swapping the two Int writes would silently swap
     * remain and reward on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pointName)
        parcel.writeInt(pointRemain)
        parcel.writeInt(pointReward)
        parcel.writeString(pointUnitName)
        parcel.writeString(requestNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PointSubmitModel> {
        override fun createFromParcel(parcel: Parcel): PointSubmitModel {
            return PointSubmitModel(parcel)
        }

        override fun newArray(size: Int): Array<PointSubmitModel?> {
            return arrayOfNulls(size)
        }
    }
}
