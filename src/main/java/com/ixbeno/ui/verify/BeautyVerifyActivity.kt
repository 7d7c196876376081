package com.ixbeno.ui.verify

import android.os.Bundle
import android.widget.TextView
import com.adgvcxz.addTo
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.dialog.createMessageDialog
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.PostVerify
import com.torririx.base.util.ex.cameraPermission
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import org.jetbrains.anko.startActivity

/**
 * The entry to beauty verification while no photo is under review or approved: says what the
 * photo must show (and that a refused one failed), then opens the camera screen, which uploads it.
 */
class BeautyVerifyActivity : EmptyActivity() {

    override val layoutId = R.layout.activity_beauty_verify

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.setTitle(R.string.beauty_verification)
        // A refused photo is said, and abandoned before a new one, as income verification does.
        if (UserService.getUser()?.is_verify == "3") {
            createMessageDialog(R.string.failed_to_verify, R.string.please_ensure_your_verification_photo.string, R.string.got_it, false)
                .flatMap(AbandonVerifyMapper)
                .subscribe { UserService.changeUserWith { it.is_verify = "0" } }
                .addTo(disposables)
        }
        // The camera screen opens only once the camera is granted.
        findViewById<TextView>(R.id.verify).clicks()
            .flatMap { cameraPermission() }
            .filter { it }
            .subscribe { startActivity<BeautyVerifyCameraActivity>() }
            .addTo(disposables)
        // Once the photo is sent the pending screen takes over, so this entry closes.
        PostVerify::class.java.toObservable()
            .subscribe { finish() }
            .addTo(disposables)
    }
}
