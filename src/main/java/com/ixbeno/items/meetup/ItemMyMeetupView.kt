/*
 * Binds a row in the user's own meetup list and handles deleting it. bind shows the meetup's type
 * label, content and location, and makes the delete icon open a MaterialDialog asking for
 * confirmation. Confirming sends a DeleteMeetup request for the meetup's id. On success it posts a
 * MeetupRemovedEvent, closes the dialog and calls the deleteSuccess callback given to the
 * constructor; on failure it sets the shared MyMeetupActivity.canDelete flag back to true.
 */
package com.ixbeno.items.meetup

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.ex.EventBus as EventBusUtils
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.request.DeleteMeetup
import com.ixbeno.ui.meetup.MyMeetupActivity
import com.ixbeno.utils.MeetupRemovedEvent

/**
 * deleteSuccess runs once per successful delete, after the removal event is posted and the dialog
 * dismissed.
 */
class ItemMyMeetupView(private val deleteSuccess: () -> Unit) : IDefaultView<MeetupItemModel> {

    override val layoutId = R.layout.item_my_meetup

    override fun bind(viewHolder: ItemViewHolder, viewModel: MeetupItemModel, position: Int) {

        val itemView = viewHolder.itemView

        val meetup = viewModel.currentModel()

        // Types count from 1, so type "2" shows index 1 of meetup_type_arr.
        itemView.findViewById<TextView>(ViewIds.type).text = ResourceUtils.getStringArray(R.array.meetup_type_arr)[meetup.type.toInt() - 1]

        itemView.findViewById<TextView>(ViewIds.content).text = meetup.content

        itemView.findViewById<TextView>(ViewIds.location).text = meetup.location
        // Empty location text hides the label rather than leaving blank space.
        itemView.findViewById<TextView>(ViewIds.location).visibility =
                if (meetup.location != "") View.VISIBLE else View.GONE

        itemView.findViewById<ImageView>(ViewIds.delete).setOnClickListener {
            // canDelete is shared across rows and turns false once a delete request subscribes.
            // Further taps then open no dialog until a failed request sets it back to true.
            if (MyMeetupActivity.canDelete) MaterialDialog(itemView.context).apply {
                message(R.string.delete_meet_up)
                positiveButton(R.string.delete) {
                    // The request is built and subscribed only when the positive button is
                    // pressed, so cancelling sends nothing.
                    DeleteMeetup(meetup.id).request()
                            .doOnSubscribe { MyMeetupActivity.canDelete = false }
                            .subscribe({
                                // The event carries only the meetup id, posted through the app's
                                // EventBus helper before the dialog closes.
                                EventBusUtils.post(MeetupRemovedEvent(meetup.id))
                                dismiss()
                                deleteSuccess()
                            }, {
                                MyMeetupActivity.canDelete = true
                            })
                }
                negativeButton(R.string.cancel)
                show()
            }
        }

    }
}
