/*
 * Composes and submits a meetup post made of 1 to 140 characters of text, up to three local images
 * and an optional place name found by reverse geocoding. The meetup type index arrives as the
 * "data" extra. initView uses it to pick the toolbar title and sends it with the request. The
 * image slots, the selected path list and the location checkbox are shared state. Click handlers
 * update them, and so do the image-deletion and location-change streams subscribed in initBinding.
 * After a successful request the screen sets MyMeetupActivity.isGetData to false, returns
 * RESULT_OK and finishes.
 */
package com.ixbeno.ui.meetup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import com.adgvcxz.addTo
import com.google.android.material.checkbox.MaterialCheckBox
import com.torririx.base.geo.LatLng as Coordinates
import com.torririx.base.util.LocationChanged
import com.torririx.base.util.ex.cameraPermission
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.stringArray as stringArr
import com.torririx.base.util.ex.toObservable
import com.ixbeno.ui.common.ImageViewActivity
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.location.LocationHelper
import com.ixbeno.utils.TakePhotoHelper
import com.ixbeno.utils.DeleteImageEvent
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.InputLengthFilter
import com.ixbeno.utils.ex.goToOpenGPS
import com.ixbeno.utils.ex.isGrandLocation
import com.ixbeno.utils.ex.isOpenGPS
import com.ixbeno.utils.ex.laTitude
import com.ixbeno.utils.ex.lonGitude
import com.ixbeno.network.request.PostMeetupRequest
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.IOException

class PostMeetupActivity : EmptyActivity() {

    companion object {
        /**
         * The type string must be a decimal index into meetup_type_arr, because initView and the
         * submit handler both call toInt on it. A missing extra becomes an empty string, and toInt
         * fails on that.
         */
        fun launch(context: ComponentActivity, launcher: ActivityResultLauncher<Intent>, type: String) {
            launcher.launch(Intent(context, PostMeetupActivity::class.java).apply {
                putExtra("data", type)
            })
        }
    }

    override val layoutId = R.layout.activity_create_meet_up

    /**
     * The list order defines slot numbers: imageViews[i] shows selectedImages[i]. The slot just
     * after the last image is the add slot.
     */
    private val imageViews by lazy {
        listOf(
            findViewById<ImageView>(ViewIds.image1),
            findViewById<ImageView>(ViewIds.image2),
            findViewById<ImageView>(ViewIds.image3)
        )
    }
    /**
     * Holds local file paths in display order. Removing an entry shifts every later image down one
     * slot.
     */
    private val selectedImages = ArrayList<String>()
    /**
     * Caps the picker: it is asked for maxImages minus the selected count, so with one image
     * already chosen it allows two more.
     */
    private var maxImages = 3
    /**
     * Holds the last value shown by displayLocation. It is sent only while the display checkbox is
     * checked.
     */
    private var address: PlaceAddress? = null

    private val type by lazy { intent.getStringExtra("data").orEmpty() }

    override fun initBinding() {
        super.initBinding()

        DeleteImageEvent::class.java.toObservable()
            .map { it.index }
            .subscribe {
                // A stale or out-of-range index is ignored. After a removal initImages lays out
                // the slots again so they match the shorter list.
                if (it < selectedImages.size) {
                    selectedImages.removeAt(it)
                    initImages()
                }
            }.addTo(disposables)

        // Each location update is reverse-geocoded and refreshes the location row and the stored
        // address.
        LocationChanged::class.java.toObservable()
            .doOnNext { displayLocation(geocodeLocation(it.location)) }
            .subscribe()
            .addTo(disposables)
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        // The type is an index into the array, so "0" selects its first entry.
        findViewById<TextView>(ViewIds.toolbarTitle).text =
            getString(R.string.what_kind_of_want, R.array.meetup_type_arr.stringArr[type.toInt()])

        imageViews.forEachIndexed { index, _ ->
            imageViews[index].setOnClickListener { goToImagePicker(index) }
        }

        // The address row appears only when GPS is on, permission is granted and a location is
        // already cached. Otherwise the access prompt and its icon are shown instead.
        if (isOpenGPS && isGrandLocation
            && LocationHelper.location != null
        ) {
            findViewById<TextView>(ViewIds.accessLocation).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.locationImage).visibility = View.INVISIBLE
            findViewById<MaterialCheckBox>(ViewIds.displayLocation).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.selectedImg).visibility = View.VISIBLE
            findViewById<MaterialCheckBox>(ViewIds.displayLocation).isChecked = true
            displayLocation(geocodeLocation(LocationHelper.location!!))
        } else {
            findViewById<TextView>(ViewIds.accessLocation).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.locationImage).visibility = View.VISIBLE
            findViewById<MaterialCheckBox>(ViewIds.displayLocation).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.selectedImg).visibility = View.INVISIBLE
        }

        // Unchecking hides the marker with GONE, while the initial states use INVISIBLE.
        findViewById<MaterialCheckBox>(ViewIds.displayLocation).setOnCheckedChangeListener { _, isChecked ->
            findViewById<ImageView>(ViewIds.selectedImg).visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        findViewById<TextView>(ViewIds.accessLocation).setOnClickListener {
            if (isOpenGPS) {
                // With RxPermissions, the emitted Boolean is true only when every requested
                // permission is granted. The filter drops the false case, so a new location
                // request starts only after a full grant and a passing checkLocation.
                RxPermissions(this)
                    .request(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_NETWORK_STATE
                    )
                    .filter { it }
                    .doOnNext { if (LocationHelper.checkLocation(this)) LocationHelper.request() }
                    .subscribe()
                    .addTo(disposables)
            } else {
                goToOpenGPS()
            }
        }

        // The done button starts in c5 and switches to c4 only while the text length is within
        // 1..140.
        findViewById<TextView>(ViewIds.done).setTextColor(R.color.c5.color)
        findViewById<EditText>(ViewIds.input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setLengthText(s?.length ?: 0)
                findViewById<TextView>(ViewIds.done).setTextColor(
                    (if (s.toString().length in 1..140) R.color.c4 else R.color.c5).color
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The filter caps input at 140 characters, and setLengthText also clamps the shown count
        // to 140.
        findViewById<EditText>(ViewIds.input).filters = arrayOf(InputLengthFilter(140, ""))

        initImages()

        // Guards against duplicate submissions while a request is in flight
        var canClick = false
        // canClick is set true once a request starts. The lambda given to PostMeetupRequest is the
        // only place that sets it back to false. Taps in between, and taps with empty text, do
        // nothing.
        findViewById<TextView>(ViewIds.done).setOnClickListener {
            val isValid = findViewById<EditText>(ViewIds.input).text.toString().length in 1..140
            if (!isValid) return@setOnClickListener

            if (!canClick) {
                canClick = true

                // The type index is sent one higher, so type "2" is posted as "3". The images go
                // as the current path list.
                PostMeetupRequest(
                    (type.toInt() + 1).toString(),
                    findViewById<EditText>(ViewIds.input).text.toString(),
                    if (findViewById<MaterialCheckBox>(ViewIds.displayLocation).isChecked) address else null,
                    selectedImages
                ) { canClick = false }.request()
                    .subscribe {
                        // Clears isGetData, then reports RESULT_OK to the caller's launcher before
                        // closing.
                        MyMeetupActivity.isGetData = false
                        setResult(Activity.RESULT_OK)
                        finish()
                    }.addTo(disposables)
            }
        }
    }

    private fun goToImagePicker(index: Int) {
        cameraPermission()
            .subscribe {
                // Tapping the add slot (index equal to the count) opens the multi-picker for the
                // remaining capacity. Tapping a filled slot opens the viewer on the whole list at
                // that position.
                if (index == selectedImages.size) {
                    TakePhotoHelper(this).chooseMultiplePhoto(maxImages - selectedImages.size, true) {
                        selectedImages += it
                        initImages()
                    }
                } else {
                    ImageViewActivity.start(this, selectedImages, index, true)
                }
            }.addTo(disposables)
    }


    /**
     * Builds the counter from two spans: the count in c1 and "/140" in c4. For example, 25 typed
     * characters show as "25/140".
     */
    private fun setLengthText(currentCount: Int) {
        findViewById<TextView>(ViewIds.textCount).text = SpannableStringBuilder().apply {
            val color = R.color.c1.color
            val textStart = ForegroundColorSpan(color)
            append(
                currentCount.coerceAtMost(140).toString(),
                textStart,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            val textStart1 = ForegroundColorSpan(
                R.color.c4.color
            )
            append(
                "/140",
                textStart1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * zip stops at the shorter list, so only filled slots load images, with 2dp corners. With one
     * image: slot 0 shows it, slot 1 becomes the add icon and slot 2 is GONE. With three images
     * there is no add slot and the loop is empty.
     */
    private fun initImages() {
        selectedImages.zip(imageViews)
            .forEach { (t, u) ->
                u.visibility = View.VISIBLE
                GlideBuilder(u, File(t)).let {
                    it.corner(2.dp)
                    it.load()
                }
            }

        if (selectedImages.size < imageViews.size) {
            imageViews[selectedImages.size].visibility = View.VISIBLE
            imageViews[selectedImages.size].setImageResource(R.mipmap.ic_post_moment_add)
        }

        for (i in selectedImages.size + 1 until imageViews.size) {
            imageViews[i].visibility = View.GONE
        }
    }

    private fun geocodeLocation(location: Coordinates): PlaceAddress {
        val geocoder = Geocoder(this)
        // Parsable laTitude and lonGitude strings take priority over the passed coordinates. Each
        // value falls back to the coordinates on its own.
        val latitude = laTitude.toDoubleOrNull() ?: location.latitude
        val longitude = lonGitude.toDoubleOrNull() ?: location.longitude
        // Requests at most one result. An IOException or a null result becomes an empty list, so
        // the method returns a PlaceAddress with all fields null instead of throwing.
        val address = try {
            geocoder.getFromLocation(latitude, longitude, 1)
        } catch (e: IOException) {
            null
        }.orEmpty().map {
            PlaceAddress(
                country = it.countryName,
                administrativeArea = it.adminArea,
                locality = it.locality
            )
        }
        return address.firstOrNull() ?: PlaceAddress(null, null, null)
    }

    private fun displayLocation(address: PlaceAddress) {
        // An unknown address gets the localized unknown text as its locality. The visibility and
        // checked state below are computed from this substituted copy.
        val finAdd = if (address.isUnknown)
            address.copy(
                locality = R.string.unknown.string
            )
        else
            address

        findViewById<MaterialCheckBox>(ViewIds.displayLocation).text = finAdd.displayText
        findViewById<TextView>(ViewIds.accessLocation).visibility =
            if (finAdd.isUnknown) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(ViewIds.locationImage).visibility =
            if (finAdd.isUnknown) View.VISIBLE else View.INVISIBLE
        findViewById<MaterialCheckBox>(ViewIds.displayLocation).isChecked = !finAdd.isUnknown
        findViewById<MaterialCheckBox>(ViewIds.displayLocation).visibility =
            if (finAdd.isUnknown) View.INVISIBLE else View.VISIBLE
        try {
            if (isOpenGPS && isGrandLocation) {
                findViewById<MaterialCheckBox>(ViewIds.displayLocation).isChecked = !finAdd.isUnknown
            } else {
                findViewById<MaterialCheckBox>(ViewIds.displayLocation).isChecked = !finAdd.isUnknown
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stores the copy, so a submitted address can carry the substituted locality text.
        this.address = finAdd
    }
}
