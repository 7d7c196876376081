/*
 * Runs the three-photo income verification screen. Each step button records which slot it fills,
 * checks image permission and fetches the user's profile, then opens the camera or a photo
 * chooser; the returned path fills that slot. The verify button uploads only once all three paths
 * are set, and it first goes through showVerifyFailedDialog, which shows a notice to a user whose
 * previous attempt failed and abandons that attempt. A successful upload marks the cached user as
 * pending, opens the pending screen and closes this one. Every subscription is added to
 * disposables.
 */
package com.ixbeno.ui.verify

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.imagePermission
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.gson
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.appId
import com.ixbeno.content.AnyResponse
import com.ixbeno.content.request.UploadVerifyImage
import com.ixbeno.content.response.Success
import com.ixbeno.dialog.createMessageDialog
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.upload
import com.ixbeno.ui.WebActivity
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.me.EditProfileActivity
import com.ixbeno.utils.PostVerify
import com.ixbeno.utils.TakePhotoHelper
import com.ixbeno.utils.ex.isSecret
import com.ixbeno.utils.ex.load
import com.ixbeno.utils.ex.loading
import com.ixbeno.utils.ex.setClickableSpans
import com.ixbeno.utils.rong.IMUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import org.jetbrains.anko.email
import org.jetbrains.anko.startActivity
import timber.log.Timber

class IncomeVerifyActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
	/**
	 * Slot that the next photo result fills: 0, 1 or 2. It is set by whichever step button was
	 * tapped last.
	 */
	private var stepIndex = 0
	override val layoutId = R.layout.activity_income_verify
	override val viewModel: ActivityViewModel = ActivityViewModel()
	private val photoHelper = TakePhotoHelper(this).apply { setCrop(false) }
	
	
	/**
	 * Paths of the three chosen photos. An empty string means that step has no photo yet, which
	 * keeps the verify button disabled.
	 */
	private var firstImage = ""
	private var secondImage = ""
	private var thirdImage = ""
	
	
	/**
	 * Emits true when the upload may go ahead, and nothing when no user is cached. When is_verify
	 * is "3", the abandon request runs after the message dialog emits. Only when that request
	 * emits is the cached status reset to "0", so the notice does not return.
	 */
	private fun showVerifyFailedDialog(): Observable<Boolean> {
		return if (UserService.getUser() != null) {
			if (UserService.getUser()!!.is_verify == "3") {
				createMessageDialog(
						R.string.failed_to_verify,
						R.string.please_ensure_your_verification_photo.string,
						R.string.got_it,
						false
				)
						.flatMap(AbandonVerifyMapper)
						.map {
							UserService.changeUserWith {
								it.is_verify = "0"
							}
							true
						}
			} else {
				Observable.just(true)
			}
		} else Observable.empty()
	}
	
	
	/**
	 * Each doOnNext sets stepIndex before the permission check and profile fetch, so the photo
	 * that arrives later goes to the slot of the button that started it. A second tap before the
	 * result arrives changes the target slot.
	 */
	override fun initBinding() {
		/// step btn
		val b: Disposable = Observable.merge(
				findViewById<LinearLayout>(ViewIds.step1Btn).clicks().doOnNext { stepIndex = 0 },
				findViewById<LinearLayout>(ViewIds.step2Btn).clicks().doOnNext { stepIndex = 1 },
				findViewById<LinearLayout>(ViewIds.step3Btn).clicks().doOnNext { stepIndex = 2 }
		)
				.imagePermission(this)
				.flatMap(UserProfileMapper).subscribe {
					// A hidden net assets value means no income has been chosen, so the user is
					// sent to edit the profile instead of taking a photo. Only the first pair in
					// the profile list is checked.
					if (it.first().first.net_assets.isSecret()) {
						MaterialDialog(this).show {
							title(R.string.please_choose_income)
							message(R.string.please_choose_income_message)
							positiveButton(R.string.yes) {
								EditProfileActivity.openEditProfile(this@IncomeVerifyActivity).subscribe()
										.addTo(disposables)
							}
							negativeButton(R.string.not_now)
						}
					} else {
						// the second step only accepts a camera photo
						if (stepIndex == 1) {
							photoHelper.takeCameraPhoto()
						} else {
							photoHelper.showTakePhotoDialog()
						}
					}
				}
		b.addTo(disposables)
		/// take photo result
		val c: Disposable = photoHelper.action.subscribe {
			Timber.e("                 $it")
			when (stepIndex) {
				0 -> {
					findViewById<ImageView>(ViewIds.step1).load(it)
					firstImage = it
				}
				1 -> {
					findViewById<ImageView>(ViewIds.step2).load(it)
					secondImage = it
				}
				2 -> {
					findViewById<ImageView>(ViewIds.step3).load(it)
					thirdImage = it
				}
			}
			if (firstImage != "" && secondImage != "" && thirdImage != "") {
				findViewById<TextView>(ViewIds.verify).setBackgroundResource(R.drawable.btn_red)
			} else
				findViewById<TextView>(ViewIds.verify).setBackgroundResource(R.drawable.btn_disable)
			
			
		}
		c.addTo(disposables)
		
		findViewById<TextView>(ViewIds.verify).setOnClickListener {
			val b1: Disposable = showVerifyFailedDialog()
					.filter {
						it == true
					}
					.subscribe {
						val files = listOf(File(firstImage), File(secondImage), File(thirdImage))
						Timber.e("            ${files.map { it.exists() }}")
						// Missing photos are reported in step order, so only the first empty slot
						// gets a toast.
						when {
							firstImage == "" -> ShowFailedToast(R.string.please_choose_passport_photo.string).post()
							secondImage == "" -> ShowFailedToast(R.string.please_upload_the_picture_of_you.string).post()
							thirdImage == "" -> ShowFailedToast(R.string.please_choose_income_photo.string).post()
							else -> {
								// The raw response is parsed here. Code "200" becomes Success, and
								// any other code is thrown as ApiThrowable, so the chain fails
								// instead of reaching the success handler.
								UploadVerifyImage("daddy_income").upload("img[]", files) {
									val res = gson.fromJson(it, AnyResponse::class.java)
									if (res.code == "200") {
										Success("1")
									} else {
										Timber.e(res.message)
										throw ApiThrowable(res.code, res.message)
									}
								}
										.loading().catchError()
										.subscribe {
											startActivity<IncomeVerifyPendingActivity>()
											// Status "1" marks the cached user as awaiting review.
											// PostVerify.post() runs before this screen finishes.
											UserService.changeUserWith {
												it.is_verify = "1"
											}
											PostVerify.post()
											finish()
										}.addTo(disposables)
							}
						}
					}
			
			b1.addTo(disposables)
		}
	}
	
	override fun initView(savedInstanceState: Bundle?) {
		super.initView(savedInstanceState)
		supportActionBar?.title = R.string.income_verification.string
		val text =
				"${R.string.all_information_provided.string} ${R.string.contact_sudy.string}"
		findViewById<TextView>(ViewIds.contactSudy).setClickableSpans(
				text,
				arrayOf(
						R.string.contact_sudy.string,
						"help@mail.example"
				),
				arrayOf(
						R.color.c1.color,
						R.color.c1.color
				),
				false,
				clicks = arrayOf(
						{ IMUtil.startPrivateChat(this, appId, R.string.sudy.string) },
						
						{ email("help@mail.example") }
				)
		)
		
		findViewById<TextView>(ViewIds.why).setOnClickListener {
			startActivity<WebActivity>("data" to "https://static.example/web/wap/whyverify_new.html",
					"data1" to R.string.why_should_i_verify.string)
		}
		
		// Starts disabled because no photo has been chosen yet. The photo subscriber changes the
		// background once all three slots are set.
		findViewById<TextView>(ViewIds.verify).setBackgroundResource(R.drawable.btn_disable)
		
		// Subscribed on open, so a user whose last verification failed sees the notice and has
		// that attempt abandoned straight away.
		val c4: Disposable = showVerifyFailedDialog().subscribe()
		c4.addTo(disposables)
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// photoHelper receives the activity result for the camera or chooser it started.
		photoHelper.onActivityResult(requestCode, resultCode, data)
	}
}
