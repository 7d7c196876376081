package com.ixbeno.items.meetup

import android.view.View
import android.widget.ImageView
import com.ixbeno.ui.common.ImageViewActivity

/** A meetup's picture opens the viewer on all of the meetup's pictures, at the one tapped. */
class MeetupImageClickListener(
    image: Pair<ImageView, String>,
    private val meetup: MeetupModel,
    imageViews: List<ImageView>,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View) = ImageViewActivity.start(view.context, meetup.images, index)
}
