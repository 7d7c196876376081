/*
 * Renders one answer row in a RecyclerView list and wires up what a tap on it does. bind attaches
 * two kinds of subscription, both collected into the view holder's disposables: click streams for
 * the whole row, the like area and the avatar, and state bindings that copy fields of the view
 * model's model into the row's views. Click handlers read viewModel.currentModel() when the tap
 * happens, so they act on whichever answer is bound at that moment.
 */
package com.ixbeno.items.talks

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.addEvents
import com.torririx.base.util.ex.EventBus.post as postEvent
import com.torririx.base.util.ex.ResourceUtils.getColor as resColor
import com.torririx.base.util.ex.ResourceUtils.getString as resString
import com.torririx.base.util.ex.toEventBind
import com.torririx.base.util.ex.toBind as toStateBind
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.utils.LikeAnswerSuccess
import com.ixbeno.ui.talks.AnswerDetailActivity
import com.torririx.base.util.ex.add
import com.ixbeno.utils.ex.GlideBuilder

/**
 * title, answerCount and talkId are used here only to be passed unchanged to AnswerDetailActivity
 * when the row is tapped.
 */
class ItemAnswerView(private val title: String, val answerCount: String,private val talkId : String) : IDefaultView<ItemAnswerViewModel> {
    private val layoutRes: Int = R.layout.item_sugar_answer

    override val layoutId: Int get() = layoutRes

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemAnswerViewModel, position: Int) {
        viewHolder.itemView.apply {
            viewModel.toEventBind(viewHolder.disposables) {
                // Each pair maps a view to its handler, and every view's clicks() stream is
                // subscribed in the same way.
                addEvents({ it.clicks() },
                        this@apply to {
                            AnswerDetailActivity.start(context, viewModel.currentModel(), title, answerCount, talkId)
                        },

                        findViewById<LinearLayout>(ViewIds.likeLayout) to {
                            // Sends a toggle request: the answer id with the opposite of the
                            // current like flag, so an answer with isLike true sends false.
                            viewModel.action.onNext(LikeAnswerSuccess(viewModel.currentModel().answerId,!viewModel.currentModel().isLike))
                        },

                        // user click avatar
                        findViewById<ImageView>(ViewIds.avatar) to {
                            // The user's own answer always opens the profile, even when it is
                            // anonymous.
                            if (UserService.getUser()?.user_id == viewModel.currentModel().userId) {
                                UserProfileActivity.start(context,viewModel.currentModel().userId)
                            }else{
                                // For someone else's answer, an anonymous one does nothing on an
                                // avatar tap.
                                if (!viewModel.currentModel().isAnonymous){
                                    // profile is not visible to the current user
                                    if (viewModel.currentModel().isAnonymousForType){
                                        // The toast text depends on the viewer's type: isTypeD()
                                        // picks one message, any other type gets the other.
                                        if (UserService.isTypeD()){
                                            postEvent(ShowFailedToast(resString(R.string.daddy_cannot_see_me)))
                                        }else{
                                            postEvent(ShowFailedToast(resString(R.string.baby_cannot_see_me)))
                                        }
                                    }else{
                                        UserProfileActivity.start(context,viewModel.currentModel().userId)
                                    }
                                }
                            }
                        })
            }

            // Each add pairs a selector on the model with a block in which this is the selected
            // value.
            viewModel.toStateBind(viewHolder.disposables) {
                add({ answer }, { findViewById<TextView>(ViewIds.content).text = this })

                add({ username }, { findViewById<TextView>(ViewIds.username).text = this })

                add({ baseInfo }, { findViewById<TextView>(ViewIds.baseInfo).text = this })

                add({ likeCount }, { findViewById<TextView>(ViewIds.likeNumber).text = this })

                add({ isLike }, {
                    findViewById<ImageView>(ViewIds.likeImage).isSelected = this
                    // The count's colour follows the like flag: c108 when liked, c5 otherwise.
                    findViewById<TextView>(ViewIds.likeNumber).setTextColor(resColor(if (this) R.color.c108 else R.color.c5))
                })

                add({ avatar }, {
                    // The placeholder and circle crop are set before load() so they apply to this
                    // request.
                    GlideBuilder(findViewById<ImageView>(ViewIds.avatar), this).apply {
                        placeholder(R.mipmap.ic_default_photo_circle)
                        circleCrop()
                        load()
                    }
                })

                // baseInfo is hidden if either flag is set; for example, isAnonymous false and
                // isAnonymousForType true gives GONE. Its text is still set by the binding above.
                add({ isAnonymous || isAnonymousForType }, {
                    findViewById<TextView>(ViewIds.baseInfo).visibility = if (!this) View.VISIBLE else View.GONE
                })
            }
        }
    }
}
