/*
 * A screen where the user writes an answer to the talk whose id comes in the "data" extra set by
 * start. A text watcher keeps a counter in step with the text and enables the post button from 300
 * characters. The post click checks the length again, sends SubmitAnswer with the talk id, the
 * text and an anonymity flag, and hands the reply to SubmitResultConsumer. That subscription is
 * added to disposables.
 */
package com.ixbeno.ui.talks

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.core.view.isVisible
import com.adgvcxz.addTo
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.content.request.SubmitAnswer
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.ex.InputLengthFilter
import com.ixbeno.utils.ex.loading
import kotlinx.android.synthetic.main.activity_submit_answer.*
import org.jetbrains.anko.internals.AnkoInternals

class SubmitAnswerActivity : EmptyActivity() {
  override val layoutId = R.layout.activity_submit_answer
  /**
   * Read on first use. It falls back to an empty string when the extra is missing, and it is
   * internal so SubmitResultConsumer can read it.
   */
  internal val talkId by lazy { intent.getStringExtra("data") ?: "" }

  override fun initView(savedInstanceState: Bundle?) {
    super.initView(savedInstanceState)
    supportActionBar?.setTitle(R.string.write_an_answer.string)
    textCount.text = "0/5000"
    ac_post_moment_edit.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        s?.let {
          textCount.text = "${it.length}/5000"
          // The lambda is invoked at once, so this is just the length test: 299 characters leaves
          // the button disabled, while 300 enables it.
          post.isEnabled = {
            it.length >= 300
          }.invoke()
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

    })

    ac_post_moment_edit.customSelectionActionModeCallback = SelectionCallback()
    // The same 5000 limit that the counter shows.
    ac_post_moment_edit.filters = arrayOf<InputLengthFilter>(InputLengthFilter(5000, ""))

    // The box and the label run the same toggle. The check mark flips against its own current
    // visibility, so it tracks isAnonymous only while both start in step.
    checkBox.setOnClickListener({
      isAnonymous.toggle()
      check.visibility = if (check.isVisible) View.GONE else View.VISIBLE
    })

    isAnonymous.setOnClickListener {
      isAnonymous.toggle()
      check.visibility = if (check.isVisible) View.GONE else View.VISIBLE
    }

    post.setOnClickListener {
      val text = ac_post_moment_edit.text.toString()
      if (text.isEmpty()) {
        ShowFailedToast(R.string.please_fill_in_blank.string).post()
        return@setOnClickListener
      } else if (text.length < 300) {
        return@setOnClickListener
      }

      val uid = talkId
      // The server gets the flag as the string "1" or "0".
      val anonymityType = if (isAnonymous.isChecked) "1" else "0"
      SubmitAnswer(uid, text, anonymityType).request(true)
        .loading()
        .subscribe(SubmitResultConsumer(this))
        .addTo(disposables)
    }
  }

  override fun handleTouchEvent(event: MotionEvent) {
  }

  // Keeps the selection menu from offering copy and paste.
  private class SelectionCallback : ActionMode.Callback {
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false

    /**
     * Returning false means the action mode is not started at all.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
      menu?.clear()
      return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }
  }

  companion object {
    /**
     * The talk id goes in under the "data" key, which talkId reads back.
     */
    fun start(context: Context, talkId: String) {
      AnkoInternals.internalStartActivity(context, SubmitAnswerActivity::class.java, arrayOf("data" to talkId))
    }
  }
}
