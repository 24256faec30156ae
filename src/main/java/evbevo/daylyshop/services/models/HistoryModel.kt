/*
 * One report row, filled from JSON by Gson and written to and read from a Parcel. The parcel
 * constructor and writeToParcel walk the thirteen fields in one fixed order: nine strings, two
 * ints, a byte for showDate, then index. Because it is a data class, copy lets a data source make
 * a header row and a plain row from the same transaction.
 */
package evbevo.daylyshop.services.models

import android.os.Parcel
import android.os.Parcelable

import ch.peldador.lib.core.utils.base.BaseModel

import com.google.gson.annotations.SerializedName

/**
 * One transaction of v2/reports. showDate marks the date header row that HistoriesDataSource puts before each day, and index
 * is the position of the row's date header.
 */
data class HistoryModel(
    @SerializedName("requestNumber") var requestNumber: String = "",
    @SerializedName("type") var type: String = "",
    @SerializedName("dateCreate") var dateCreate: String = "",
    @SerializedName("fullName") var fullName: String = "",
    @SerializedName("phoneNumber") var phoneNumber: String = "",
    @SerializedName("accountNumber") var accountNumber: String = "",
    @SerializedName("description") var description: String = "",
    @SerializedName("staffName") var staffName: String = "",
    @SerializedName("referenceCode") var referenceCode: String = "",
    @SerializedName("spending") var spending: Int = 0,
    @SerializedName("pointReward") var pointReward: Int = 0,
    @SerializedName("showDate") var showDate: Boolean = false,
    @SerializedName("index") var index: Int = 0
) : BaseModel() {
    /**
     * The reads must follow writeToParcel exactly, or every later field takes the wrong value; a
     * null string in the parcel throws at !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestNumber)
        parcel.writeString(type)
        parcel.writeString(dateCreate)
        parcel.writeString(fullName)
        parcel.writeString(phoneNumber)
        parcel.writeString(accountNumber)
        parcel.writeString(description)
        parcel.writeString(staffName)
        parcel.writeString(referenceCode)
        parcel.writeInt(spending)
        parcel.writeInt(pointReward)
        // showDate is stored as one byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        parcel.writeByte(if (showDate) 1 else 0)
        // index is written last and must stay last, to match the final readInt in the constructor.
        parcel.writeInt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HistoryModel> {
        override fun createFromParcel(parcel: Parcel): HistoryModel {
            return HistoryModel(parcel)
        }

        override fun newArray(size: Int): Array<HistoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
