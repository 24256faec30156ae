/*
 * Holds one report entry that Gson maps from JSON, with every value kept as a String, including
 * total and amount and their unit labels. It is Parcelable so it can be passed between Android
 * components. The Parcel constructor and writeToParcel must keep the same field order.
 */
package evbevo.daylyshop.services.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReportModel (
    @SerializedName("type") var type: String = "",
    @SerializedName("total") var total: String = "",
    @SerializedName("total_unit") var totalUnit: String = "",
    @SerializedName("amount") var amount: String = "",
    @SerializedName("amount_unit") var amountUnit: String = "",
    @SerializedName("title") var title: String = ""
) : Parcelable {
    /**
     * Reads six strings in the order type, total, totalUnit, amount, amountUnit, title; !! holds
     * since no field is ever written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * Writes the fields in the constructor's read order; since all six are Strings, a misordered
     * write would go unnoticed and put values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(total)
        parcel.writeString(totalUnit)
        parcel.writeString(amount)
        parcel.writeString(amountUnit)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReportModel> {
        override fun createFromParcel(parcel: Parcel): ReportModel {
            return ReportModel(parcel)
        }

        override fun newArray(size: Int): Array<ReportModel?> {
            return arrayOfNulls(size)
        }
    }
}
