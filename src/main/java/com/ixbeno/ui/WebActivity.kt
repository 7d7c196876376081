package com.ixbeno.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.appId
import com.ixbeno.faqUrl
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.rong.IMUtil
import kotlinx.android.synthetic.main.ac_webview.*
import org.jetbrains.anko.email

class WebActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
  override val viewModel = ActivityViewModel()
  override val layoutId: Int
    get() = R.layout.ac_webview

  /**
   * Set by initView and by the client's http/https branch; onBackPressed matches keywords against
   * it.
   */
  private var currentUrl = ""

  /**
   * Lazy, so the intent is read only when initView sets the title.
   */
  private val _title by lazy { intent.getStringExtra("data1") }

  override fun initView(savedInstanceState: Bundle?) {
    super.initView(savedInstanceState)
    supportActionBar?.title = _title
    currentUrl = intent.getStringExtra("data") ?: ""
    if (currentUrl == faqUrl) {
      feedback.visibility = View.VISIBLE
      feedback.setOnClickListener {
        IMUtil.startPrivateChat(this, appId, ResourceUtils.getString(R.string.feedback))
      }
    } else {
      feedback.visibility = View.GONE
    }
    val wppSetting = webview.settings
    wppSetting.useWideViewPort = true
    wppSetting.javaScriptEnabled = true

    webview.webViewClient = object : WebViewClient() {

      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
      }

      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
      }

      // Every branch returns true, so the WebView never loads a URL on its own; http/https URLs
      // are loaded again with loadUrl so that currentUrl can follow them.
      override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        if (url.startsWith("mailto:")) {
          email(url.removePrefix("mailto:"))
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
          val upperUrl = url.toUpperCase()
          // Example: ".../gdpr.html" uppercases to contain "GDPR", so the title becomes "GDPR"
          // unless the page was opened with faqUrl.
          if (upperUrl.contains("GDPR") && intent.getStringExtra("data") != faqUrl) supportActionBar?.title = "GDPR"
          view?.loadUrl(url)
        } else {
          val uri = Uri.parse(url)
          if (url.startsWith("market://")) {
            val marketIntent = Intent(Intent.ACTION_VIEW, uri)
            // If com.android.vending is missing, the exception skips setPackage and the intent
            // stays open to any handler.
            try {
              packageManager.getPackageInfo("com.android.vending", 1)
              marketIntent.setPackage("com.android.vending")
            } catch (e: PackageManager.NameNotFoundException) {
              e.printStackTrace()
            }
            // ActivityNotFoundException is swallowed, so a link with no handler does nothing.
            try {
              startActivity(marketIntent)
            } catch (e: ActivityNotFoundException) {
            }
          } else {
            // This local intent shadows the activity's intent inside this branch.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // With component and selector cleared, the intent is resolved from its URI and the
            // BROWSABLE category alone.
            intent.component = null
            intent.selector = null
            try {
              startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
          }

          // Non-http links return here, so currentUrl does not change and the WebView stays on its
          // page.
          return true
        }
        currentUrl = url

        return true
      }

    }

    webview.loadUrl(currentUrl)

  }

  override fun onBackPressed() {
    // Lowercased match: pages containing "gift" or "verify" close the activity instead of going
    // back, as does an empty WebView history.
    val lowerCaseUrl = currentUrl.toLowerCase()
    if (!lowerCaseUrl.contains("gift") &&
        !lowerCaseUrl.contains("verify") &&
        webview.canGoBack()
    ) {
      // Puts back the privacy-policy title that the client's GDPR branch replaced; skipped when
      // the page was opened with faqUrl.
      if (lowerCaseUrl.contains("gdpr") && intent.getStringExtra("data") != faqUrl) supportActionBar?.title = ResourceUtils.getString(R.string.privacy_policy)
      webview.goBack()
    } else {
      super.onBackPressed()
    }
  }
}
