/*
 * Shows the user's photo verification: the image and the verify date come from a cached record
 * first and then from a network fetch, and the two buttons are styled from the record's disabled
 * flag. The re-verify button (after image permission) and the hide/reveal button both branch on
 * VIP status. VIP users get the camera screen or the restore/disable request, while other users
 * have a PayRoute recorded and see an upgrade prompt. showFailed reports a failed verification
 * change (state "3") and clears it. Every subscription is added to disposables, and a FinishEvent
 * closes the screen.
 */
package com.ixbeno.ui.verify

import android.content.Intent
import android.os.Bundle
import com.adgvcxz.addTo
import com.torririx.base.dialog.DialogAction
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.imagePermission
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.request.AbandonBeautyChangeVerify
import com.ixbeno.content.request.DisableBeautyVerify
import com.ixbeno.content.request.GetBeautyVerifyInfo
import com.ixbeno.content.request.RestoreBeautyVerify
import com.ixbeno.content.response.BeautyVerifyInfo
import com.ixbeno.dialog.createChoiceDialog
import com.ixbeno.dialog.createMessageDialog
import com.ixbeno.network.request.verify.FetchBeautyInfoRequest
import com.ixbeno.ui.WebActivity
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.CacheManager
import com.ixbeno.utils.FinishEvent
import com.ixbeno.utils.LanguageUtil
import com.ixbeno.utils.ex.load
import com.ixbeno.utils.ex.loading
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import com.ixbeno.dateFormat
import io.reactivex.Observable
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_beauty_verified.*
import org.jetbrains.anko.startActivity

class BeautyVerifiedActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

  override val layoutId = R.layout.activity_beauty_verified

  override val viewModel = ActivityViewModel()

  override fun initView(savedInstanceState: Bundle?) {
    supportActionBar?.setTitle(R.string.beauty_verification)
    val request = FetchBeautyInfoRequest()
    // The cached record is drawn first so the screen is filled before the fetch returns. The fetch
    // result then redraws it, and its empty error handler leaves whatever the cache showed.
    val beautyVerifyInfo = request.readFromCache()
    if (beautyVerifyInfo != null) {
      initBeautyInfo(beautyVerifyInfo)
    }
    val fetchBeautyInfoRequest = request.request()
    fetchBeautyInfoRequest.subscribe({
      initBeautyInfo(it)
    }, {}).addTo(disposables)

    reVerify.clicks().imagePermission(this).subscribe {
      if (UserService.getUser() != null) {
        // showFailed emits true at once unless the last change failed. In that case it emits only
        // after the dialog is dismissed and the abandon request runs, so the camera opens after
        // the failure is cleared.
        showFailed().filter { it }.subscribe {
          if (UserService.isVip()) {
            Observable
                .just(Intent(this, BeautyVerifyCameraActivity::class.java))
                .subscribe { startActivity(it) }
                .addTo(disposables)
          } else {
            // record the pay route
            PayRouteManager.setRoute(PayRoute.VerifyResume)
            createChoiceDialog(
                R.string.upgrade,
                R.string.upgrade_to_change_your_verification,
                R.string.upgrade)
                .filter { it == DialogAction.POSITIVE }
                .subscribe { PremiumDialogs.showPremiumDialog(this) }
                .addTo(disposables)
          }
        }.addTo(disposables)
      }
    }.addTo(disposables)

    FinishEvent::class.java
        .toObservable()
        .subscribe {
          finish()
        }.addTo(disposables)

    // Runs the failed-change check once when the screen opens. The emitted value is ignored, so
    // this only shows the dialog and resets the state.
    showFailed().subscribe().addTo(disposables)

    why.setOnClickListener {
      // WebActivity receives the page address under "data" and the title text under "data1".
      startActivity<WebActivity>("data" to "https://cdn.example/public/static/web/wap/whyverify_new.html",
          "data1" to R.string.why_should_i_verify.string)
    }
  }

  private fun initBeautyInfo(beautyVerifyInfo: BeautyVerifyInfo) {
    verifyImage.load(beautyVerifyInfo.beauty_verify_image_url) {
      placeholder(R.mipmap.ic_default_sudy_light_big)
    }
    if (LanguageUtil.isNumericDateFormat()) {
      // verify_time is in seconds and is multiplied by 1000 to get milliseconds, e.g. "1600000000"
      // becomes 1600000000000.
      verifyText.text = String.format(R.string.verify_by_sudy_.string, dateFormat.format(beautyVerifyInfo.verify_time.toLong() * 1000))
    } else {
      val months = resources.getStringArray(R.array.months_arr)
      val calendar = Calendar.getInstance()
      calendar.timeInMillis = beautyVerifyInfo.verify_time.toLong() * 1000
      // Calendar.MONTH is zero-based, so it indexes months_arr directly; the array needs twelve
      // names, starting with January.
      verifyText.text = String.format(R.string.verify_by_sudy.string, months[calendar.get(Calendar.MONTH)], calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR))
    }
    initBtn(beautyVerifyInfo)
    // The listener is replaced on every call, so it always captures the newest record, which the
    // copies below are built from.
    hide.setOnClickListener {
      val user = UserService.getUser() ?: return@setOnClickListener
      if (UserService.isVip()) {
        // Hide or reveal is chosen from the stored user's flag, while initBtn styles the buttons
        // from the record's flag.
        if (user.beauty_verify_is_disabled == "1") {
          // show
          createChoiceDialog(
              R.string.reveal,
              R.string.reveal_verification_to_enj,
              R.string.reveal)
              .filter { it == DialogAction.POSITIVE }
              .flatMap {
                RestoreBeautyVerify().request()
                    .loading().catchError()
              }
              .subscribe {
                // On success the cached record is rewritten with the disabled flag cleared and the
                // change state reset. It is stored under a key made of the GetBeautyVerifyInfo
                // class name plus the user id.
                val info = beautyVerifyInfo.copy(beauty_verify_is_disabled = "0", change_beauty_verify_state = "0")
                CacheManager.writeToCache(GetBeautyVerifyInfo::class.java.simpleName + UserService.getUser()?.user_id, "get_beauty_verify", info)
                UserService.revealVerify()
                initBtn(info)
              }.addTo(disposables)
        } else {
          // hide
          createChoiceDialog(
              R.string.sure_to_hide,
              R.string.hide_your_verification,
              R.string.i_m_sure)
              .filter { it == DialogAction.POSITIVE }
              .flatMap {
                DisableBeautyVerify().request()
                    .loading().catchError()
              }
              .subscribe {
                // Mirror of the reveal path: the disabled flag is set to "1", and the buttons
                // switch to the reveal style.
                val info = beautyVerifyInfo.copy(beauty_verify_is_disabled = "1", change_beauty_verify_state = "0")
                CacheManager.writeToCache(GetBeautyVerifyInfo::class.java.simpleName + UserService.getUser()?.user_id, "get_beauty_verify", info)
                UserService.hideVerify()
                initBtn(info)
              }.addTo(disposables)
        }
      } else {
        // record the pay route
        if (user.beauty_verify_is_disabled == "1") {
          // A disabled flag of "1" means the upgrade would be used to reveal; any other value
          // means it would be used to hide.
          PayRouteManager.setRoute(PayRoute.VerifyReveal)
        } else {
          PayRouteManager.setRoute(PayRoute.VerifyHide)
        }
        createChoiceDialog(
            R.string.upgrade,
            R.string.upgrade_to_hide_your_verification,
            R.string.upgrade)
            .filter { it == DialogAction.POSITIVE }
            .subscribe { PremiumDialogs.showPremiumDialog(this) }
            .addTo(disposables)
      }
    }
  }

  /**
   * "1" means hidden: re-verify is disabled and the button becomes a filled reveal button. Any
   * other value, including empty, counts as shown.
   */
  private fun initBtn(beautyVerifyInfo: BeautyVerifyInfo) {
    if (beautyVerifyInfo.beauty_verify_is_disabled == "1") {
      reVerify.isEnabled = false
      hide.setBackgroundResource(R.drawable.btn_red)
      hide.setTextColor(R.color.c4.color)
      hide.setText(R.string.reveal_verification)
    } else {
      reVerify.isEnabled = true
      hide.setBackgroundResource(R.drawable.btn_red_line)
      hide.setTextColor(R.color.c1.color)
      hide.setText(R.string.hide_verification)
    }
  }

  /**
   * Completes empty when there is no user, so callers get no value. For change state "3" it shows
   * the failure message, calls the abandon request, and sets the local state to "0" before
   * emitting true.
   */
  private fun showFailed(): Observable<Boolean> {
    val user = UserService.getUser() ?: return Observable.empty()
    if (user.change_beauty_verify_state == "3") {
      return createMessageDialog(
          R.string.failed_to_verify,
          R.string.please_ensure_your_verification_photo.string,
          R.string.got_it,
          false)
          .flatMap {
            AbandonBeautyChangeVerify().request()
                .loading().catchError()
          }.map {
            UserService.changeUserWith {
              it.change_beauty_verify_state = "0"
            }
            true
          }
    } else {
      return Observable.just(true)
    }
  }
}
