/*
 * Plays one story video full screen and closes on the close button, an upward drag, deletion of
 * the story or blocking of its author. The story parcel from the launching intent builds the view
 * model. The view model's fields are bound to the header views, and taps on the like icon are
 * mapped to ToggleEvent. initView sizes the video frame from the story's width and height, then
 * sets up drag closing, the report or delete button and the ExoPlayer, in that order. The player
 * is built lazily, pauses and resumes with the activity, and is released in onDestroy.
 */
package com.ixbeno.ui.story

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.isVisible

import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.ResourceUtils.getString as resString
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toEventBind
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.request.DeleteStory
import com.ixbeno.items.story.ItemStoryModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.report.ReportActivity
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.DragCloseHelper
import com.ixbeno.utils.ToggleEvent
import com.ixbeno.utils.VideoCache
import com.ixbeno.utils.clickStoryLike
import com.ixbeno.utils.clickStoryToProfile
import com.ixbeno.utils.viewPlayStory
import com.torririx.base.BaseApplication.Companion.shared as appContext
import com.ixbeno.utils.ex.load
import com.ixbeno.utils.ex.loading

import ui.window.style.WindowStyle

class PlayStoryActivity :
  BaseActivity<StoryViewModel, ItemStoryModel>() {

  companion object Launcher {
    /**
     * The source image and the scene transition both use the name "cover". The story travels as
     * the "data" extra that story reads back.
     */
    fun start(context: Activity, story: ItemStoryModel, imageView: ImageView) {
      imageView.transitionName = "cover"

      context.startActivity(
        Intent(context, PlayStoryActivity::class.java)
          .putExtra("data", story),
        ActivityOptionsCompat.makeSceneTransitionAnimation(
          context, imageView, "cover"
        ).toBundle()
      )
    }
  }

  /**
   * Read on first access from the "data" extra. The !! makes a launch without that extra throw, so
   * the activity needs Launcher.start or the same extra.
   */
  private val story by lazy {
    intent.getParcelableExtra<ItemStoryModel>("data")!!
  }

  /**
   * Euclid's algorithm by recursion: gcd(1080, 1920) calls gcd(1920, 1080), gcd(1080, 840),
   * gcd(840, 240), gcd(240, 120) and gcd(120, 0), and returns 120.
   */
  private fun gcd(a: Int, b: Int): Int {
    return if (b == 0) a else gcd(b, a % b)
  }

  /**
   * Assigned by initDragClose from initView. dispatchTouchEvent reads it on every touch, so it
   * must be set before any touch reaches the activity.
   */
  private lateinit var dragHelper: DragCloseHelper

  private fun initDragClose() {
    dragHelper = DragCloseHelper(this).apply {
      setDirection(DragCloseHelper.CloseDirection.SlipUp)
      setShareElementMode(true)
      // The drag container and the video frame are handed to the helper. When the helper reports a
      // close, onClose goes through onBackPressed, so closing by drag takes the same path as the
      // back key and the close button.
      setDragCloseViews(findViewById<ConstraintLayout>(ViewIds.drag), findViewById<FrameLayout>(ViewIds.content))
      setDragCloseListener(object : DragCloseHelper.DragCloseListener {
        override fun onClose(isSliding: Boolean) {
          onBackPressed()
        }

        override fun onStart() {}

        override fun intercept(): Boolean = false

        override fun onDrag(dragX: Float, dragY: Float, percent: Float) {
        }

        override fun onCancel() {}
      })
    }
  }

  /**
   * Every touch goes to the drag helper first. When the helper reports the event handled, the
   * normal dispatch to child views is skipped.
   */
  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    if (dragHelper.handleEvent(event)) {
      return true
    }
    return super.dispatchTouchEvent(event)
  }

  override val viewModel by lazy {
    StoryViewModel(story)
  }

  override val layoutId: Int = R.layout.activity_play_story


  override fun initBinding() {
    super.initBinding()
    viewModel.toBind(disposables) {
      // In each second lambda, this is the current field value, here a Boolean choosing the
      // pressed or default like icon.
      add({ isLike }, {
        findViewById<ImageView>(ViewIds.toggleLike).setImageResource(
          if (this) R.mipmap.story_play_like_pressed else R.mipmap.story_play_like_default
        )
      })
      add({ avatar }, {
        findViewById<ImageView>(ViewIds.avatar).load(this) {
          circleCrop()
        }
      })
      add({ username }, { findViewById<TextView>(ViewIds.username).text = this })
      add({ time }, { findViewById<TextView>(ViewIds.storyTime).text = this })
      add({ text }, {
        // Empty text hides the caption view, and any non-empty text shows it.
        findViewById<TextView>(ViewIds.text).isVisible = isNotEmpty()
        findViewById<TextView>(ViewIds.text).text = this
      })
      add({ imageUrl }, { findViewById<ImageView>(ViewIds.coverImage).load(this) })
    }

    viewModel.toEventBind(disposables) {
      // Each tap on the like icon logs an analytics event and is mapped to ToggleEvent.
      add({ clicks() }, findViewById<ImageView>(ViewIds.toggleLike), {
        FirebaseAnalytics.getInstance(appContext).logEvent(clickStoryLike, null)
        ToggleEvent
      })
      addAction(
        { clicks() },
        findViewById<ImageView>(ViewIds.avatar),
        {
          // Each avatar tap logs an analytics event and opens the author's profile by
          // story.userId.
          FirebaseAnalytics.getInstance(appContext).logEvent(clickStoryToProfile, null)
          UserProfileActivity.start(this@PlayStoryActivity, story.userId)
        }
      )
    }

    // Close the story when its author gets blocked
    BlockUser::class.java.toObservable().filter { it.user == story.userId }
      .subscribe {
        finish()
      }
      .addTo(disposables)

  }

  /**
   * Built on first access, which initPlayer makes. It starts as soon as it is ready, loops the
   * single item and draws into the playView texture.
   */
  private val player by lazy {
    val _player = SimpleExoPlayer.Builder(this).build()
    _player.playWhenReady = true
    _player.repeatMode = Player.REPEAT_MODE_ONE
    _player.setVideoTextureView(findViewById<TextureView>(ViewIds.playView))
    _player
  }

  private fun initPlayer() {
    // The player loads the URL returned by VideoCache's getProxyUrl for the story's video, not
    // story.videoUrl itself.
    val url = VideoCache.instance().getProxyUrl(story.videoUrl)
    // Create a data source factory.
    val dataSourceFactory = DefaultDataSourceFactory(this, "Android")
    // Create a progressive media source pointing to a stream uri.
    val mediaSource =
      ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
        Uri.parse(url)
      )
    // Prepare the player with the source.
    player.prepare(mediaSource, true, false)

    // Buffering shows the progress spinner, and every other state hides it. The cover image loaded
    // from imageUrl stays over the video until the player first reaches STATE_READY.
    player.addListener(
      object : Player.EventListener {
        override fun onPlayerError(error: ExoPlaybackException) {
          super.onPlayerError(error)
          // A playback error only shows a failure toast, and the screen stays open.
          ShowFailedToast(resString(R.string.load_video_failed)).post()
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
          super.onPlayerStateChanged(playWhenReady, playbackState)
          findViewById<ProgressBar>(ViewIds.loading).visibility = when(playbackState){
            Player.STATE_BUFFERING ->
              View.VISIBLE
            else ->
              View.GONE
          }
          if(playbackState == Player.STATE_READY) {
            findViewById<ImageView>(ViewIds.coverImage).visibility = View.GONE
          }

        }
      }
    )
  }

  private fun initReport() {
    // The delete branch is chosen only when the story's userId equals the signed-in user's
    // user_id; otherwise the report branch is set up.
    if (story.userId == UserService.getUser()?.user_id) {
      findViewById<ImageView>(ViewIds.report).setImageResource(R.mipmap.ic_story_play_delete)
      findViewById<ImageView>(ViewIds.report).setOnClickListener {
        MaterialDialog(this).apply {
          message(R.string.delete_story)
          positiveButton(R.string.sure) {
            // Only when the delete request emits does this post a local DeleteStory event for the
            // same storyId and finish the screen.
            DeleteStory(story.storyId).request(true).loading()
              .subscribe {
                com.ixbeno.utils.DeleteStory(story.storyId).post()
                finish()
              }
              .addTo(disposables)
          }
          negativeButton(R.string.no)
        }.show()
      }
    } else {
      findViewById<ImageView>(ViewIds.report).setImageResource(R.mipmap.ic_story_play_report)
      findViewById<ImageView>(ViewIds.report).setOnClickListener {
        // Opens the report screen with the type "story" and this story's id.
        ReportActivity.start(this, "story", storyId = story.storyId)
      }
    }

  }

  override fun initView(savedInstanceState: Bundle?) {
    super.initView(savedInstanceState)
    WindowStyle.applyTo(this)
    // Reduce the video size to its aspect ratio
    val gcd = gcd(story.width, story.height)
    val width = story.width / gcd
    val height = story.height / gcd
    (findViewById<FrameLayout>(ViewIds.content).layoutParams as ConstraintLayout.LayoutParams).apply {
      dimensionRatio = "W,$height:$width"
      findViewById<FrameLayout>(ViewIds.content).layoutParams = this
    }
    findViewById<ImageView>(ViewIds.close).setOnClickListener {
      onBackPressed()
    }
    initDragClose()
    initReport()
    initPlayer()
    FirebaseAnalytics.getInstance(appContext).logEvent(viewPlayStory, null)
  }

  override fun onDestroy() {
    // Clears the media items, then releases the player's resources before the activity is torn
    // down.
    player.clearMediaItems()
    player.release()
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    // Pausing only clears playWhenReady, keeping the prepared source and position so onResume
    // continues from there.
    player.playWhenReady = false
  }

  override fun onResume() {
    super.onResume()
    player.playWhenReady = true
  }

}
