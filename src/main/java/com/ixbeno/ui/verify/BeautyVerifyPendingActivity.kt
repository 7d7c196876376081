/*
 * Shows a fixed pending-verification screen that only inflates its layout and sets the action bar
 * title. The camera screen opens it after a successful upload and then finishes.
 */
package com.ixbeno.ui.verify

import android.os.Bundle
import com.sudy.cougar.R
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity

class BeautyVerifyPendingActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val layoutId: Int = R.layout.activity_beauty_verify_padding

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.setTitle(R.string.beauty_verification)
    }

    override var viewModel: ActivityViewModel = ActivityViewModel()
}
