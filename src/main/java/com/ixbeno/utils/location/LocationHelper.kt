package com.ixbeno.utils.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.core.content.ContextCompat
import com.ixbeno.utils.LocationMessageSelected
import com.ixbeno.utils.ex.appContext
import com.torririx.base.geo.LatLng
import com.torririx.base.util.LocationChanged
import com.torririx.base.util.ex.post

/**
 * The device's position as last known, for the requests that send it and for chat: a position
 * picked to send goes to [userId].
 */
object LocationHelper {
    var location: LatLng? = null

    /** The chat the next sent position goes to; the IM clears it once sent. */
    var userId = ""

    private var sendOnFix = false

    fun getLatitude() = location?.latitude?.toString() ?: ""

    fun getLongitude() = location?.longitude?.toString() ?: ""

    fun checkLocation(context: Context) = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** At start-up: a fix is asked for only when the permission was already given. */
    fun startLocation() {
        if (checkLocation(appContext())) request()
    }

    /** Takes the last known fix at once and asks for one fresh fix; each is posted as LocationChanged. */
    @SuppressLint("MissingPermission")
    fun request() {
        val manager = appContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) } ?: return
        manager.getLastKnownLocation(provider)?.let(::update)
        manager.requestSingleUpdate(provider, ::update, Looper.getMainLooper())
    }

    private fun update(fix: Location) {
        val here = LatLng(fix.latitude, fix.longitude)
        location = here
        LocationChanged(here).post()
        if (sendOnFix) {
            sendOnFix = false
            send(here)
        }
    }

    /** Sends the device's position to the chat with [userId]; without a fix yet, the next fix is sent. */
    fun sendLocation(context: Context, userId: String) {
        if (!checkLocation(context)) return
        this.userId = userId
        val here = location
        if (here != null) send(here) else {
            sendOnFix = true
            request()
        }
    }

    // No map image service is reachable here, so the message goes without a picture.
    private fun send(here: LatLng) = LocationMessageSelected(here.latitude, here.longitude, "", "").post()

    /** Shows a position sent in chat in the device's map app, when there is one. */
    fun showLocation(context: Context, longitude: Double, latitude: Double) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude"))
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}
