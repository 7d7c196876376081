package com.ixbeno.ui.setting

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens the app's page in the store, where the user can rate it. */
fun Activity.goToRate() = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
