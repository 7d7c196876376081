package com.ixbeno.content.request

import android.os.Parcel
import android.os.Parcelable
import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Mails a code to new_email for moving the account there. Parcelable because the verify screen
 * gets it as an extra and sends it again on "resend".
 */
data class ChangeEmailSendCode(
    val original_email: String,
    val original_password: String,
    val new_email: String
) : RequestModel<Success>(), Parcelable {

    override val api_name: String = "change_email_send_code"

    override fun response(): Class<Success> = Success::class.java

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(original_email)
        parcel.writeString(original_password)
        parcel.writeString(new_email)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ChangeEmailSendCode> {
        override fun createFromParcel(parcel: Parcel) =
            ChangeEmailSendCode(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int) = arrayOfNulls<ChangeEmailSendCode>(size)
    }
}
