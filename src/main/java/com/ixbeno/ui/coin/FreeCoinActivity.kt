/*
 * Shows a server-fed list of coin-earning tasks and handles each click according to the task's
 * type string: sharing, opening a social page, or a verification flow. Each successful action ends
 * in completeTask2. That method reports the task, reloads the user's coins, posts a TaskCompleted
 * event and, 200 ms later, plays the coin animation with the reward. A type "4" click stores the
 * task in `task` so that onActivityResult can complete it when the share screen returns.
 * animHandler's callbacks are cleared in onDestroy so that a pending animation never runs after
 * the activity is gone.
 */
package com.ixbeno.ui.coin

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.itemClicks
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.just
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.request.CompleteTask
import com.ixbeno.content.response.Task
import com.ixbeno.items.coin.CoinTask
import com.ixbeno.items.coin.CoinTaskItem
import com.ixbeno.items.coin.ItemFreeCoinView
import com.ixbeno.network.request.TaskListRequest
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.ui.common.SociallyShareActivity
import com.ixbeno.ui.me.MeFragment
import com.ixbeno.utils.TaskCompleted
import com.ixbeno.utils.ex.loading
import com.ixbeno.utils.share.ShareHelper

class FreeCoinActivity : BaseRequestListActivity<Task>() {

    // Share task waiting for the result of the share screen
    private var task: CoinTask? = null

    // Runs the delayed coin animation; its callbacks are dropped when the activity is destroyed
    private val animHandler = Handler()

    /**
     * Resolved on first use, after the layout is inflated; the cast throws if the fragment with
     * this id is not a GetCoinsAnimFragment.
     */
    private val coinsAnimFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.ac_earn_free_coins_anim_fragment) as GetCoinsAnimFragment
    }

    override val layoutId: Int = R.layout.ac_earn_free_coins
    /**
     * Each load of the list is fetched by a fresh TaskListRequest, and every row is drawn by
     * ItemFreeCoinView.
     */
    override fun createRequest(): TaskListRequest = TaskListRequest()
    override fun createItemView(viewModel: com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>): ItemFreeCoinView {
        return ItemFreeCoinView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.setTitle(R.string.earn_free_coins.string)
    }

    /**
     * Each Task is wrapped in a CoinTaskItem and emitted as a single-value Observable.
     */
    override fun createItemViewModel(position: Int, model: Task): io.reactivex.Observable<com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>> {
        return CoinTaskItem(model).just()
    }

    /**
     * Request code that type "6" passes to startActivityForResult and that onActivityResult
     * matches.
     */
    private val shareRequestCode = 1

    /**
     * ShareHelper receives every result before the null check, so its own share handling runs even
     * without data. Completion needs non-null data, RESULT_OK and a stored task.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ShareHelper.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        // Both branches complete the task held in `task`, and only a type "4" click assigns that
        // field.
        if (requestCode == shareRequestCode && resultCode == Activity.RESULT_OK) {
            task?.also {
                completeTask2(it.id, it.type, it.coins)
            }
        }
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            task?.also {
                completeTask2(it.id, it.type, it.coins)
            }
        }
    }

    override fun initBinding(adapter: RecyclerAdapter) {
        super.initBinding(adapter)
        adapter.itemClicks()
                .subscribe {
                    // Maps the clicked position to its item view model and casts its current model
                    // to CoinTask. Any other model type would throw inside the subscriber.
                    recyclerViewModel.currentModel().items[it].let {
                        it.currentModel() as CoinTask
                    }.also {
                        when {
                            // Clicks on completed tasks are ignored.
                            it.complete -> Unit
                            // Type "3" completes from ShareHelper's callback rather than through
                            // onActivityResult.
                            it.type == "3" -> {
                                ShareHelper.shareToFacebook(this, "https://www.app.example") {
                                    completeTask2(it.id, it.type, it.coins)
                                }
                            }
                            // The Twitter share reports back through onActivityResult, so the
                            // clicked task is kept there for completion.
                            it.type == "4" -> {
                                val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_about_icon)
                                ShareHelper.shareToTwitter(this, bitmap,
                                        R.string.have_you_tried_sudy.string)
                                task = it
                            }
                            it.type == "5" -> {
                                try {
                                    // getPackageInfo throws when the Facebook app is not
                                    // installed. The catch then opens the same page in a browser,
                                    // and the task is completed either way.
                                    packageManager.getPackageInfo("com.facebook.katana", 0)
                                    startActivity(Intent("android.intent.action.VIEW", Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplepage")))
                                } catch (e: Exception) {
                                    startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/examplepage")))
                                }
                                completeTask2(it.id, it.type, it.coins)
                            }
                            it.type == "6" -> {
                                // Completion is requested immediately, without waiting for the
                                // activity result.
                                startActivityForResult(Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/examplehandle")), shareRequestCode)
                                completeTask2(it.id, it.type, it.coins)
                            }
                            it.type == "7" -> {
                                // With needCompleteDetail set, certified users open
                                // SociallyShareActivity with false and the others only see a
                                // dialog. Without it, the task completes at once.
                                if (it.needCompleteDetail) {
                                    if (UserService.isCertified()) {
                                        SociallyShareActivity
                                                .start(this, false, it.coins)
                                    } else {
                                        MaterialDialog(this)
                                                .message(R.string.you_are_being_voted_now_get_the_coins_after_being_voted_in)
                                                .positiveButton(R.string.ok)
                                                .show()
                                    }
                                } else {
                                    completeTask2(it.id, it.type, it.coins)
                                }
                            }
                            // Type "8" with needCompleteDetail goes through the verification-state
                            // checks in handleTaskClick instead of completing.
                            it.type == "8" -> {
                                if (it.needCompleteDetail) {
                                    handleTaskClick(it)
                                } else {
                                    completeTask2(it.id, it.type, it.coins)
                                }
                            }
                        }
                    }
                }
                .addTo(disposables)
    }

    /**
     * Picks a reaction from the user's verification state, checked in order: verified opens
     * SociallyShareActivity with true, and rejected shows a dialog. Any other state depends on
     * beauty_verify_is_disabled and isBeautyVerifyPassed.
     */
    private fun handleTaskClick(task: CoinTask) {
        when {
            UserService.isVerified() -> {
                SociallyShareActivity.start(this, true, task.coins)
            }
            UserService.isVerifyRejected() -> {
                MaterialDialog(this@FreeCoinActivity).message(R.string.share_your_verification_after_the_pending_state).positiveButton(R.string.ok).show()
            }
            else -> {
                // Putting the literal first means a null state or a null flag simply takes the
                // else branch.
                if ("1" == UserService.getState()?.beauty_verify_is_disabled) {
                    MaterialDialog(this@FreeCoinActivity)
                            .title(R.string.reveal_to_share)
                            .message(R.string.share_your_verification_by)
                            .positiveButton(R.string.reveal) {
                                if (!UserService.isTypeD()) {
                                    this@FreeCoinActivity.run {
                                        if (UserService.isTypeD()) {
                                            MeFragment.startBeautyVerify(this)
                                        } else {
                                            MeFragment.startBeautyVerify(this)
                                        }
                                    }
                                }
                            }
                            .show()
                } else {
                    if (UserService.isBeautyVerifyPassed()) {
                        MaterialDialog(this)
                                .title(R.string.get_verification)
                                .message(R.string.upload_your_verification_to_get_some_coins)
                                .positiveButton(R.string.ok) {
                                    this.run {
                                        if (UserService.isTypeD()) {
                                            MeFragment.startBeautyVerify(this)
                                        } else {
                                            MeFragment.startBeautyVerify(this)
                                        }
                                    }
                                }
                                .negativeButton(R.string.cancel)
                                .show()
                    } else {
                        MaterialDialog(this)
                                .title(R.string.get_verification)
                                .message(R.string.share_your_verification_after_the_pending_state)
                                .positiveButton(R.string.ok)
                                .show()
                    }
                }
            }
        }
    }

    /**
     * Sends CompleteTask for the id and shows a loading indicator only for types "3", "4", "7" and
     * "8". catchError handles failures, so the subscriber body runs only after a successful
     * response.
     */
    private fun completeTask2(taskId: String, type: String, coins: String) {
        val task = CompleteTask(taskId)
        val request = task.request()
        if (type == "3" || type == "4" || type == "7" || type == "8") {
            request.loading()
        }
        request.catchError()
                .subscribe {
                    // Refreshes the coin balance, then broadcasts the completed id so other
                    // screens can update.
                    UserService.loadCoins()

                    TaskCompleted(taskId).post()

                    // The 200 ms delay runs on animHandler, which onDestroy clears.
                    animHandler.postDelayed({
                        // Strips a leading plus sign: "+20" plays as "20", and "20" is left
                        // unchanged.
                        coinsAnimFragment.start(coins.removePrefix("+"))
                    }, 200)
                }
                .addTo(disposables)
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so the delayed animation cannot reach the
        // fragment after the activity is destroyed.
        animHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


}
