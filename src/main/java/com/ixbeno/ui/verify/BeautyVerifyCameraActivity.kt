/*
 * Lets the user take a verification photo, preview it, and upload it, then moves on to a pending
 * screen. Taps on the take control start a capture into a new temp file. The file the camera emits
 * is shown in the preview, and the controls switch over. Retake hides the preview and switches the
 * controls back. Upload sends the shared `file`, updates the cached user's verify fields on
 * success, and replaces this screen with the pending screen.
 */
package com.ixbeno.ui.verify

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.adgvcxz.addTo
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.gson
import com.ixbeno.ViewIds
import com.ixbeno.UserService
import com.ixbeno.content.AnyResponse
import com.ixbeno.content.request.UploadVerifyImage
import com.ixbeno.content.response.Success
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.upload
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.PostVerify
import com.ixbeno.utils.ex.clicks
import com.ixbeno.utils.ex.load
import com.ixbeno.utils.ex.loading
import com.ixbeno.widgets.CameraView
import java.io.File
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.startActivity
import timber.log.Timber

class BeautyVerifyCameraActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val layoutId: Int = R.layout.activity_beauty_verify_camera
    override var viewModel: ActivityViewModel = ActivityViewModel()

    /**
     * This is set when a capture starts and set again from the emitted file. Upload reads it, so
     * tapping upload before any capture throws UninitializedPropertyAccessException.
     */
    private lateinit var file: File

    // Switches between the capture control and the retake/upload controls.
    private fun toggleLayout() {
        // Each view is flipped, not set. So two calls restore the previous state, and the three
        // views keep whatever complementary visibility the layout gives them.
        findViewById<TextView>(ViewIds.take).apply { visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        findViewById<TextView>(ViewIds.retake).apply { visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        findViewById<TextView>(ViewIds.upload).apply { visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE }
    }
    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.setTitle(R.string.beauty_verification)
        findViewById<CameraView>(ViewIds.cameraView).bindToLifecycle(this)
        findViewById<TextView>(ViewIds.notice).text =
            "${R.string.notice.string}\n${R.string.upload_beauty_description_1.string}\n${R.string.upload_beauty_description_2.string}"
        findViewById<TextView>(ViewIds.take).clicks()
            .flatMapConcat {
                // This inner catch logs a failed capture and ends only that capture's flow. The
                // outer click collection keeps running for later taps.
                flow {
                    // createTempFile puts its random part between the timestamp prefix and the
                    // suffix, so the name ends in "beauty_verify.jpg".
                    file = File.createTempFile("${System.currentTimeMillis()}", "beauty_verify.jpg")
                    emitAll(findViewById<CameraView>(ViewIds.cameraView).takePicture(file))
                }.catch { Timber.e(it) }
            }
            .onEach {
                file = it
                findViewById<ImageView>(ViewIds.image).apply {
                    load(it)
                    visibility = View.VISIBLE
                }
                toggleLayout()
            }
            .catch { Timber.e(it) }
            .launchIn(lifecycleScope)
        findViewById<TextView>(ViewIds.retake).setOnClickListener {
            findViewById<ImageView>(ViewIds.image).apply {
                visibility = View.GONE
            }
            toggleLayout()
        }

        findViewById<TextView>(ViewIds.upload).setOnClickListener {
            // A cached is_verify of "2" switches api_name to the change endpoint. Any other value,
            // or no user, keeps the default.
            val request: UploadVerifyImage = UploadVerifyImage("baby_beautiful").apply {
                if (UserService.getUser()?.is_verify == "2") api_name = "change_beauty_verify"
            }
            // The file goes under the multipart field "img[]". A code other than "200" becomes an
            // ApiThrowable, so the success block below does not run for it.
            val d = request.upload("img[]", listOf(file)) {
                val response = gson.fromJson(it, AnyResponse::class.java)
                if (response.code == "200") {
                    Success("1")
                } else {
                    Timber.e(response.message)
                    throw ApiThrowable(response.code, response.message)
                }
            }.loading().catchError().subscribe {
                    // This uses the same is_verify "2" test as the api_name choice above. It marks
                    // the change as pending, or marks first verification as pending.
                    UserService.changeUserWith { it.run {
                        if (is_verify == "2") {
                            change_beauty_verify_state = "1"
                        } else {
                            is_verify = "1"
                        }
                    } }
                    PostVerify.post()
                    startActivity<BeautyVerifyPendingActivity>()
                    // Finishing here means going back from the pending screen does not return to
                    // the camera.
                    finish()
                }
            d.addTo(disposables)
        }
    }
}
