package com.ixbeno.ui.verify

import com.ixbeno.ui.base.EmptyActivity
import com.sudy.cougar.R

// Placeholder until issue 18 brings the income verification screen (pending/com/ixbeno/ui/verify/IncomeVerifyActivity.kt) into the build.
class IncomeVerifyActivity : EmptyActivity() {
    override val layoutId = R.layout.activity_main
}
