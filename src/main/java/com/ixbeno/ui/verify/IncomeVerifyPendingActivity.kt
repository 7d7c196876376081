/*
 * Displays a fixed screen while income verification is pending. It sets only the toolbar's back
 * icon and the title, and loads no data.
 */
package com.ixbeno.ui.verify

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity

class IncomeVerifyPendingActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val layoutId = R.layout.activity_income_verify_padding

    override val viewModel = ActivityViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.mipmap.ic_editprofile_back)
        supportActionBar?.setTitle(R.string.income_verification)
    }
}
