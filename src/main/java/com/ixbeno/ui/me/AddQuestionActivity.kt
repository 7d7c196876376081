/*
 * Lets the user answer a question passed in by Intent extras, enabling done only once the answer
 * reaches 10 characters. On done, the question's position in the questions_arr string array
 * becomes its id, and the answer is sent as an AddSelfQuestion request; SubmitSuccessConsumer then
 * posts an event and closes the screen. The request's subscription is added to disposables.
 */
package com.ixbeno.ui.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import com.adgvcxz.addTo
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.stringArray
import com.sudy.cougar.R
import com.ixbeno.content.request.AddSelfQuestion
import com.ixbeno.content.response.SelfQuestion
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.ex.InputLengthFilter
import com.ixbeno.utils.ex.loading
import kotlinx.android.synthetic.main.activity_add_question.*
import top.defaults.drawabletoolbox.DrawableBuilder

class AddQuestionActivity : EmptyActivity() {


    companion object {
        @JvmStatic
        fun start(context: Context, question: String, answer: String) {
            // The question and the sample answer travel as the "data" and "data1" extras, which
            // questionArg and answerArg read back lazily.
            Intent(context, AddQuestionActivity::class.java)
                    .putExtra("data", question)
                    .putExtra("data1", answer)
                    .let(context::startActivity)
        }

    }

    /**
     * Internal so that SubmitSuccessConsumer can put the question text in its event; a missing
     * extra becomes an empty string.
     */
    internal val questionArg by lazy {
        intent.getStringExtra("data") ?: ""
    }
    private val answerArg by lazy {
        intent.getStringExtra("data1") ?: ""
    }

    override val layoutId = R.layout.activity_add_question


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        question.text = questionArg
        sampleAnswer.text = answerArg

        answer.requestFocus()
        answer.background = DrawableBuilder().apply {
            cornerRadius(8.dp.toInt())
            solidColor(R.color.c13.color)
        }.build()

        answer.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fewer than 10 characters disables done; the null check covers a null Editable.
                if (s == null || s.isEmpty() || s.toString().length < 10) {
                    done.isEnabled = false
                    done.setTextColor(R.color.c101a50.color)
                } else {
                    done.isEnabled = true
                    done.setTextColor(R.color.c1.color)
                }
                // Shows the current length over 140, e.g. "12/140"; a null Editable shows "0/140".
                textCount.text = "${s?.toString()?.length ?: 0}/140"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        answer.apply {
            filters = arrayOf<InputFilter>(InputLengthFilter(140, ""))
        }

        done.setOnClickListener {
            val questions = R.array.questions_arr.stringArray.toList()
            // indexOf returns -1 when the question text is not in the array, so the id becomes
            // "-1".
            val questionId = questions.indexOf(questionArg).toString()
            val content = answer.text.toString()
            // The length is checked again on click, so only answers of 10 to 140 characters are
            // sent.
            if (content.length in 10..140) {
                AddSelfQuestion(listOf(SelfQuestion(questionId, content))).request(true).loading()
                        .subscribe(SubmitSuccessConsumer(questionId, this@AddQuestionActivity, content))
                        .addTo(disposables)

            }

        }
        cancel.setOnClickListener {
            finish()
        }
    }

    override fun handleTouchEvent(event: MotionEvent) {
        /* no_op */
    }


}
