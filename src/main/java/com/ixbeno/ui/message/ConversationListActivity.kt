package com.ixbeno.ui.message

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sudy.cougar.R
import com.ixbeno.ui.MainActivity
import com.ixbeno.ui.base.EmptyActivity

/**
 * Shows an empty layout, then switches to tab 2 of MainActivity if it is already running.
 */
class ConversationListActivity : EmptyActivity() {

    override val layoutId = R.layout.item_empty


    override fun initView(bundle: Bundle?) {
        super.initView(bundle)

        if (isActivityInTask(MainActivity::class.java)) // 判断MainActivity是否在堆栈里
            MainActivity.start(this, tabIndex = 2)
    }


    /**
     * Only the 10 most recent tasks are checked, and a match needs MainActivity as the task's base
     * activity.
     */
    private fun isActivityInTask(c: Class<*>): Boolean {
        return try {
            val component = Intent(this, c).resolveActivity(packageManager)
            if (component != null) {
                val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // 获取最近10个任务
                val tasks = am.getRunningTasks(10)
                tasks.any {
                    it.baseActivity == component
                }
            } else {
                // No activity resolves for the class, so it cannot be in a task.
                false
            }
        } catch (e: Exception) {
            // Any failure counts as found, so MainActivity is still opened.
            true
        }
    }


}
