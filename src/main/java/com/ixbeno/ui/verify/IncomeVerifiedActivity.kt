/*
 * Shows the user's income verification badge and the date it was verified. initView sets up the
 * toolbar, then subscribes to UserService.getIncomeVerifyInfo(). Each emitted info goes to
 * updateVerify, which picks the badge from the cached user's net_assets and formats verify_time.
 * The subscription is added to disposables.
 */
package com.ixbeno.ui.verify

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.adgvcxz.addTo
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.response.IncomeVerifyInfo
import com.ixbeno.dateFormat
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.LanguageUtil
import java.util.Calendar

class IncomeVerifiedActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val layoutId = R.layout.activity_income_verified

    override val viewModel = ActivityViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.mipmap.ic_editprofile_back)
        supportActionBar?.setTitle(R.string.income_verification)

        // Each emission redraws the badge and date, so a later emission replaces what an earlier
        // one showed.
        UserService.getIncomeVerifyInfo()
                .subscribe { updateVerify(it) }
                .addTo(disposables)
    }

    private fun updateVerify(verifyInfo: IncomeVerifyInfo) {
        // The `!!` throws NullPointerException if UserService has no cached user when the info
        // arrives.
        val userData = UserService.getUser()!!
        // The badge and date are set only when is_verify is "2"; otherwise the views keep their
        // layout defaults.
        if (userData.is_verify == "2") {
            // Upper and lower case "k" both match. Any value not listed, "$1m+" included, falls
            // back to the 50k badge.
            when (UserService.getUser()!!.net_assets) {
                "$100K+", "$100k+" -> findViewById<ImageView>(ViewIds.incomeImage).setImageResource(R.mipmap.ic_verify_income_100k)
                "$200K+", "$200k+" -> findViewById<ImageView>(ViewIds.incomeImage).setImageResource(R.mipmap.ic_verify_income_200k)
                "$350K+", "$350k+" -> findViewById<ImageView>(ViewIds.incomeImage).setImageResource(R.mipmap.ic_verify_income_350k)
                "$500K+", "$500k+" -> findViewById<ImageView>(ViewIds.incomeImage).setImageResource(R.mipmap.ic_verify_income_500k)
                "$1M+" -> findViewById<ImageView>(ViewIds.incomeImage).setImageResource(R.mipmap.ic_verify_income_1m)
                else -> findViewById<ImageView>(ViewIds.incomeImage).setImageResource(R.mipmap.ic_verify_income_50k)
            }

            // verify_time is given in seconds
            if (LanguageUtil.isNumericDateFormat()) {
                // Seconds become milliseconds before formatting: 1,500 s → 1,500,000 ms.
                findViewById<TextView>(ViewIds.verifyTime).text = String.format(getString(R.string.verify_by_sudy_), dateFormat.format(verifyInfo.verify_time.toLong() * 1000L))
            } else {
                // Calendar.MONTH is zero-based, so index 0 must be the first month and the array
                // needs all twelve in order.
                val months = resources.getStringArray(R.array.months_arr)
                val mCalendar = Calendar.getInstance()
                mCalendar.timeInMillis = verifyInfo.verify_time.toLong() * 1000L
                // The format gets three arguments: month name, day of month and four-digit year.
                findViewById<TextView>(ViewIds.verifyTime).text = String.format(getString(R.string.verify_by_sudy), months[mCalendar.get(Calendar.MONTH)], mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.YEAR))

            }
        }
    }
}
