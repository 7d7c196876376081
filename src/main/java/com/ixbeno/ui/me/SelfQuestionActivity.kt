/*
 * Lists preset question-and-answer pairs built locally from two string arrays. The "data" extra
 * names questions already in use; those are dropped from the list, and when any exist the header
 * text changes. An AddQuestionEvent on EventBus closes the screen, and the subscription is added
 * to the base class's disposables.
 */
package com.ixbeno.ui.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.question.ItemQuestionModel
import com.ixbeno.question.QuestionItemViewBinder
import com.ixbeno.question.QuestionViewModel
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.utils.AddQuestionEvent
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class SelfQuestionActivity : BaseRequestListActivity<Pair<String, String>>() {

    override val layoutId: Int = R.layout.activity_self_question

    private val questions: Array<String> by lazy { intent.getStringArrayExtra("data") ?: emptyArray() }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)

        findViewById<TextView>(ViewIds.close).setOnClickListener { finish() }

        if (questions.isNotEmpty()) {
            findViewById<TextView>(ViewIds.qTitle).text = ResourceUtils.getString(R.string.great_start)
            findViewById<TextView>(ViewIds.subtitle).text = ResourceUtils.getString(R.string.great_start_sub)
        }

        // Subscribed in initView, so any AddQuestionEvent posted while this screen is alive
        // finishes it.
        EventBus.toObservable(AddQuestionEvent::class.java).subscribe(Consumer { finish() }).addTo(disposables)
    }

    override fun createRequest(): BaseRequest2<Pair<String, String>> {
        return object : BaseRequest2<Pair<String, String>> {

            override fun requestList(refresh: Boolean?): Observable<List<Pair<String, String>>> {
                // zip pairs questions with answers by index and stops at the shorter array, so
                // extra entries in either are dropped.
                val data = ResourceUtils.getStringArray(R.array.questions_arr).zip(ResourceUtils.getStringArray(R.array.answers_arr))
                // Matching is by exact question text; if "data" holds one question from the array,
                // every other pair is shown.
                val res = data.filter { !questions.contains(it.first) }

                return RxUtils.just(res)
            }

        }
    }

    override fun createItemViewModel(i: Int, model: Pair<String, String>): Observable<RecyclerItemViewModel<out IModel>> {
        return RxUtils.just(QuestionViewModel(ItemQuestionModel(model)))
    }

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): QuestionItemViewBinder {
        return QuestionItemViewBinder()
    }

    /**
     * start puts the question array in the "data" extra that the filter in requestList reads.
     */
    companion object Launcher {
        @JvmStatic
        fun start(context: Context, questions: Array<String>) {
            context.startActivity(Intent(context, SelfQuestionActivity::class.java).putExtra("data", questions))
        }
    }
}
