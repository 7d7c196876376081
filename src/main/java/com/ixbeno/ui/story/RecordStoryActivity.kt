package com.ixbeno.ui.story

import androidx.fragment.app.FragmentActivity
import com.adgvcxz.addTo
import com.sudy.cougar.R
import com.torririx.base.util.ex.videoPermission
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.StoryPermissionChecker
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.startActivity

/** Makes a story: a video recorded or picked, then uploaded. */
class RecordStoryActivity : EmptyActivity() {

    companion object {
        /** Opens only for a user who may post a story, once the video permission is granted. */
        fun start(activity: FragmentActivity, disposables: CompositeDisposable) {
            if (!StoryPermissionChecker.canPostStory()) return
            activity.videoPermission().filter { it }
                .subscribe { activity.startActivity<RecordStoryActivity>() }
                .addTo(disposables)
        }
    }

    override val layoutId = R.layout.activity_record_story
}
