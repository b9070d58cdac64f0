/*
 * Holds one account's token data: account, issuer, secret key, current OTP, two millisecond
 * timestamps and a sync flag. It implements Parcelable by hand, so it can be written into and read
 * back from an Android Parcel field by field.
 */
package com.apps.authenticator.authie.Models

import android.os.Parcel
import android.os.Parcelable

data class TokenInfo(
    val account: String,
    val issuer: String,
    var secretKey: String,
    var otp: String,
    var nextOtpTime: Long = System.currentTimeMillis(),
    var lastUpdatedTime: Long = System.currentTimeMillis(),
    var isSyncedWithDrive: Boolean = false
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel, because a Parcel's
     * values are read back in sequence, not by name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(account)
        parcel.writeString(issuer)
        parcel.writeString(secretKey)
        parcel.writeString(otp)
        parcel.writeLong(nextOtpTime)
        parcel.writeLong(lastUpdatedTime)
        // The Boolean is stored as an Int: true is written as 1 and false as 0, and any non-zero
        // value read back counts as true.
        parcel.writeInt(if (isSyncedWithDrive) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TokenInfo> {
        override fun createFromParcel(parcel: Parcel): TokenInfo {
            // Each !! throws if readString returns null. Every argument is passed here, so the
            // currentTimeMillis defaults are never used when a token is restored.
            return TokenInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TokenInfo?> {
            return arrayOfNulls(size)
        }
    }
}
