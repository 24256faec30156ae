/*
 * The signed-in staff member's profile, read from JSON by Gson and carried between screens as a
 * Parcelable. It holds the names, email and role, the chosen brand and branch, whether the brand
 * may be changed, an alert message with its version, the display names for points and spending,
 * and a back-office address. The parcel constructor and writeToParcel walk all twenty fields in
 * one fixed order. canChangeBrand is the thirteenth field and the only one that isn't a string.
 */
package evbevo.daylyshop.services.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The signed-in staff member with the brand and branch that the app works for.
 */
data class ProfileModel(
    @SerializedName("adminCode") var adminCode: String = "",
    @SerializedName("adminFirstName") var adminFirstName: String = "",
    @SerializedName("adminLastName") var adminLastName: String = "",
    @SerializedName("adminEmail") var adminEmail: String = "",
    @SerializedName("roleCode") var roleCode: String = "",
    @SerializedName("roleName") var roleName: String = "",
    @SerializedName("brandId") var brandId: String = "",
    @SerializedName("brandName") var brandName: String = "",
    @SerializedName("brandImage") var brandImage: String = "",
    @SerializedName("branchId") var branchId: String = "",
    @SerializedName("branchName") var branchName: String = "",
    @SerializedName("branchCreateDate") var branchCreateDate: String = "",
    @SerializedName("canChangeBrand") var canChangeBrand: Boolean = false,
    @SerializedName("alertMessage") var alertMessage: String = "",
    @SerializedName("alertMessageVersion") var alertMessageVersion: String = "",
    @SerializedName("pointName") var pointName: String = "",
    @SerializedName("pointUnitName") var pointUnitName: String = "",
    @SerializedName("spendingName") var spendingName: String = "",
    @SerializedName("spendingUnitName") var spendingUnitName: String = "",
    @SerializedName("backOfficeLink") var backOfficeLink: String = ""
) : Parcelable {
    /**
     * Reads twelve strings, then a byte for canChangeBrand, then seven strings. Any mismatch with
     * writeToParcel shifts every later field. A null string in the parcel makes !! throw
     * NullPointerException.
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
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Writes in the constructor's order. A new field must go in at the same position in both
     * places, or the reader takes each later value from the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adminCode)
        parcel.writeString(adminFirstName)
        parcel.writeString(adminLastName)
        parcel.writeString(adminEmail)
        parcel.writeString(roleCode)
        parcel.writeString(roleName)
        parcel.writeString(brandId)
        parcel.writeString(brandName)
        parcel.writeString(brandImage)
        parcel.writeString(branchId)
        parcel.writeString(branchName)
        parcel.writeString(branchCreateDate)
        // canChangeBrand is written as one byte, 1 or 0; the reader takes any nonzero byte as
        // true.
        parcel.writeByte(if (canChangeBrand) 1 else 0)
        parcel.writeString(alertMessage)
        parcel.writeString(alertMessageVersion)
        parcel.writeString(pointName)
        parcel.writeString(pointUnitName)
        parcel.writeString(spendingName)
        parcel.writeString(spendingUnitName)
        parcel.writeString(backOfficeLink)
    }

    override fun describeContents(): Int {
        // 0 because the parcel carries no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileModel> {
        /**
         * Android calls this to rebuild a ProfileModel from a Parcel, for example when it is
         * restored from a Bundle.
         */
        override fun createFromParcel(parcel: Parcel): ProfileModel {
            return ProfileModel(parcel)
        }

        override fun newArray(size: Int): Array<ProfileModel?> {
            return arrayOfNulls(size)
        }
    }
}
