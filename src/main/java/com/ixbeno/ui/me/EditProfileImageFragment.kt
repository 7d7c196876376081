/*
 * Lets the user manage profile media: up to six normal photos whose first slot is the avatar, up
 * to six secret photos, and one video. Click handlers store an operation code in mImageOperation
 * and open a picker dialog. TakePhotoHelper later emits the chosen file path, and uploadImage
 * routes it by that code. Recorded videos arrive as RecordVideo events, are compressed by
 * CropMediaHelper and then uploaded. The two image lists are observable properties, so each server
 * response is applied by reassigning a list, which redraws its six slots.
 */
package com.ixbeno.ui.me

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.torririx.base.BaseFragment
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.cameraPermission
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.imagePermission
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.torririx.base.util.ex.videoPermission
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.request.ChangeAvatar
import com.ixbeno.content.request.DeleteAvatar
import com.ixbeno.content.request.DeleteImage
import com.ixbeno.content.request.UpdateAvatar
import com.ixbeno.content.request.UploadAlbum
import com.ixbeno.content.request.UploadVideo
import com.ixbeno.content.response.ImageUrl
import com.ixbeno.content.response.VideoModel
import com.ixbeno.dialog.UploadVideoPremiumDialog
import com.ixbeno.dialog.UploadVideoDialog
import com.ixbeno.network.upload
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.common.VideoPlayActivity
import com.ixbeno.utils.CropMediaHelper
import com.ixbeno.utils.DeleteVideo
import com.ixbeno.utils.FileManager
import com.ixbeno.utils.PostMoments
import com.ixbeno.utils.RecordVideo
import com.ixbeno.utils.TakePhotoHelper
import com.ixbeno.utils.UserDetailRepository
import com.ixbeno.utils.UserUpdatedEvent
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.loading
import java.io.File
import java.util.UUID
import kotlin.properties.Delegates

class EditProfileImageFragment : BaseFragment<ActivityViewModel, ActivityPresenter>() {

  private val layoutRes: Int
    get() = R.layout.fm_edit_profile_image

  /**
   * Single instance handed out through viewModel at the end of the class.
   */
  private val model = ActivityViewModel()

  /**
   * Lazy, so the helper is built on first use, which is the subscription in initBinding.
   */
  private val photoHelper by lazy {
    TakePhotoHelper(this)
  }

  /**
   * Codes kept in mImageOperation and read by uploadImage; OperationVideo leads to no action
   * there, and every code other than Avatar and Video goes to the album upload.
   */
  private val OperationNormal = 1
  private val OperationVideo = 2
  private val OperationAvatar = 3
  private val OperationSecret = 4

  /**
   * Lazy because requireView throws until the view exists; the first read happens when initView
   * assigns normalImageUrls.
   */
  private val normalImages by lazy {
    listOf(
        requireView().findViewById<ImageView>(ViewIds.normalImage1),
        requireView().findViewById<ImageView>(ViewIds.normalImage2),
        requireView().findViewById<ImageView>(ViewIds.normalImage3),
        requireView().findViewById<ImageView>(ViewIds.normalImage4),
        requireView().findViewById<ImageView>(ViewIds.normalImage5),
        requireView().findViewById<ImageView>(ViewIds.normalImage6)
    )
  }

  private val secretImages by lazy {
    listOf(
        requireView().findViewById<ImageView>(ViewIds.secretImage1),
        requireView().findViewById<ImageView>(ViewIds.secretImage2),
        requireView().findViewById<ImageView>(ViewIds.secretImage3),
        requireView().findViewById<ImageView>(ViewIds.secretImage4),
        requireView().findViewById<ImageView>(ViewIds.secretImage5),
        requireView().findViewById<ImageView>(ViewIds.secretImage6)
    )
  }

  /**
   * Read once when the fragment is constructed; the !! throws if the repository returns null for
   * the current user.
   */
  private val userDetail = UserDetailRepository.getUserDetail(UserService.getUser()?.user_id ?: "")!!

  /**
   * Every assignment redraws all six slots: slot i shows image i and is selected while the list
   * has more than i entries, otherwise it is cleared. With four URLs, slots 0–3 load and slots 4–5
   * clear. Assigning before the view exists throws.
   */
  private var normalImageUrls by Delegates.observable(listOf<ImageUrl>()) { _, _, newValue ->
    normalImages.forEachIndexed { index, imageView ->
      if (newValue.size > index) {
        imageView.isSelected = true
        GlideBuilder(imageView, newValue[index].image_url)
            .load()
      } else {
        imageView.isSelected = false
        imageView.setImageDrawable(null)
      }
    }
    // The add button hides only when the list holds exactly six entries.
    requireView().findViewById<View>(ViewIds.add).isGone = newValue.size == 6
  }

  private var secretImageUrls by Delegates.observable(listOf<ImageUrl>()) { _, _, newValue ->
    secretImages.forEachIndexed { index, imageView ->
      if (newValue.size > index) {
        imageView.isSelected = true
        GlideBuilder(imageView, newValue[index].image_url)
            .load()
      } else {
        imageView.isSelected = false
        imageView.setImageDrawable(null)
      }
    }
    requireView().findViewById<View>(ViewIds.addSecretImage).isGone = newValue.size == 6
  }

  /**
   * Seeded from userDetail, replaced after an upload and blanked on DeleteVideo; a non-empty
   * video_id makes the secret-upload dialog ask before replacing the video.
   */
  private var videoModel = VideoModel(
      userDetail.video_id,
      userDetail.video_url,
      userDetail.video_frame_image,
      userDetail.video_length
  )

  /**
   * Set by a click handler before the picker opens and read when the photo path comes back. The
   * avatar path keeps OperationAvatar because showAvatarDialog reuses showCameraDialog.
   */
  private var mImageOperation = 0

  /**
   * Every subscription here is added to disposables, so it ends together with them.
   */
  override fun initBinding(layout: View) {
    super.initBinding(layout)
    photoHelper.action
        .subscribe {
          uploadImage(it)
        }
        .addTo(disposables)
    // On a deleted video, this clears the local state, hides the video row, and blanks the video
    // fields on the activity's copy of userDetail.
    DeleteVideo::class.java.toObservable()
        .subscribe {
          mLength = 0
          mMoment = false
          videoModel = VideoModel("", "", "", "")
          requireView().findViewById<View>(ViewIds.videoLayout).isVisible = false
          (requireActivity() as EditProfileActivity).userDetail = userDetail.copy(
              video_frame_image = "",
              video_id = "",
              video_url = "",
              video_length = ""
          )
          updateUser()
        }
        .addTo(disposables)
    // Length and moment flag are stored first because uploadMedia reads them only after the
    // asynchronous compression reports completion. updateUser runs at once, before the upload has
    // finished.
    RecordVideo::class.java.toObservable()
        .subscribe {
          mLength = it.length.toInt()
          mMoment = it.postToMoment
          compressMedia(it.path, 200, 200)
          updateUser()
        }
        .addTo(disposables)
  }

  override fun initView(layout: View) {
    CropMediaHelper.prepare()
    // An image_type of "0" counts as normal, and any other value counts as secret; a missing group
    // becomes an empty list.
    userDetail.image_urls.groupBy { it.image_type == "0" }.let {
      normalImageUrls = it[true] ?: listOf()
      secretImageUrls = it[false] ?: listOf()
    }

    if (videoModel.video_url.isEmpty()) {
      requireView().findViewById<View>(ViewIds.videoLayout).isVisible = false
    } else {
      requireView().findViewById<View>(ViewIds.videoLayout).isVisible = true
      GlideBuilder(requireView().findViewById<ImageView>(ViewIds.videoImage), userDetail.video_frame_image)
          .load()
    }

    requireView().findViewById<LinearLayout>(ViewIds.add).setOnClickListener {
      mImageOperation = OperationNormal
      if (normalImageUrls.size >= 6) {
        ShowFailedToast(R.string.upload_maximum_6_photos.string).post()
        return@setOnClickListener
      }
      showCameraDialog()
    }

    requireView().findViewById<LinearLayout>(ViewIds.addSecretImage).setOnClickListener {
      mImageOperation = OperationSecret
      showCameraVideoDialog(videoModel.video_id.isNotEmpty(), secretImageUrls.size)
    }

    requireView().findViewById<ImageView>(ViewIds.videoImage).setOnClickListener {
      VideoPlayActivity.start(
          requireContext(),
          videoModel.video_url,
          videoModel.video_frame_image, isVideo = true, videoId = videoModel.video_id
      )
    }

    // Slot 0 is the avatar and opens the avatar menu, while other slots offer set-as-avatar or
    // delete. Clicks on empty slots end in the early returns of setAvatar and deleteImage.
    normalImages.forEachIndexed { index, imageView ->
      if (index == 0) {
        imageView.setOnClickListener {
          mImageOperation = OperationAvatar
          showAvatarDialog()
        }
      } else {
        imageView.setOnClickListener {
          showNormalImageDialog(index)
        }
      }
    }

    secretImages.forEachIndexed { index, imageView ->
      imageView.setOnClickListener {
        showDeleteImageDialog(index, true)
      }
    }
  }

  /**
   * Forwarding lets photoHelper turn camera and gallery results into paths on its action stream.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    photoHelper.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * State passed from the RecordVideo handler and compressMedia to uploadMedia.
   */
  private var mMediaPath: String = ""
  private var mLength = 0
  private var mMoment = false

  /**
   * Each call writes to a new UUID-named mp4 in the output directory. The loading dialog opens at
   * state 1 and closes at state 2 or when the upload completes; other states are ignored.
   */
  private fun compressMedia(path: String, width: Int, height: Int) {
    mMediaPath = "${FileManager.outputDir()}/${UUID.randomUUID()}" + ".mp4"
    // Cropper states: 1 started, 2 not supported on this device, 4 finished
    CropMediaHelper {
      when (it) {
        1 -> {
          loadingDialog?.show()
        }
        2 -> {
          loadingDialog?.dismiss()
          showNotSupportedDialog()
        }
        4 -> {
          uploadMedia()
        }
      }
    }.compress(path, width, height, mMediaPath)
  }

  /**
   * Sends the ids of slot 1 and slot 0. On success the first entry is dropped, so slot 1 becomes
   * the avatar and its URL is stored on the user: [A,B,C] becomes [B,C] with avatar B. Needs at
   * least two entries; showAvatarDialog refuses when there is exactly one.
   */
  private fun deleteAvatar() {
    DeleteAvatar(
        normalImageUrls[1].image_id,
        normalImageUrls[0].image_id
    ).request().loading(100)
        .catchError()
        .subscribe {
          normalImageUrls = normalImageUrls.drop(1)
          val user = UserService.getUser()?.copy(
              avatar = normalImageUrls[0].image_url)
          if (user != null) {
            UserService.acceptUser(user)
          }
        }
        .addTo(disposables)

  }

  /**
   * Uploads the compressed video together with the frame image that CropMediaHelper.getImage gives
   * for the same path; the moment flag is sent as "1" or "0".
   */
  private fun uploadMedia() {

    val p = UploadVideo(
        mLength.toString(),
        if (mMoment) "1" else "0"
    )
    val singleList = listOf(
        Pair("video", File(mMediaPath)),
        Pair("frame_image", File(CropMediaHelper.getImage(mMediaPath)))
    )

    // The loading dialog is dismissed in doOnComplete, so it closes only when the stream
    // completes.
    p.upload(singleList)
        .catchError()
        .doOnComplete {
          loadingDialog?.dismiss()
        }
        .subscribe {
          videoModel = it
          GlideBuilder(requireView().findViewById<ImageView>(ViewIds.videoImage), it.video_frame_image)
              .load()

          requireView().findViewById<View>(ViewIds.videoLayout).isVisible = true

          val activity = requireActivity() as EditProfileActivity
          activity.userDetail = activity.userDetail.copy(
              video_frame_image = it.video_frame_image,
              video_id = it.video_id,
              video_length = it.video_length,
              video_url = it.video_url
          )

          // A moment post raises PostMoments; otherwise the current user is re-posted, and the !!
          // throws if no user is stored.
          if (mMoment) {
            PostMoments.post()
          } else {
            UserUpdatedEvent(UserService.getUser()!!).post()
          }
        }
        .addTo(disposables)
  }

  /**
   * Confirmation step before deleteImage.
   */
  private fun showDeleteImageDialog(position: Int, secret: Boolean) {
    MaterialDialog(requireContext()).show {
      message(R.string.delete_this_photo)
      positiveButton(R.string.delete) {
        deleteImage(position, secret)
      }
      negativeButton(R.string.cancel)
    }
  }

  /**
   * Menu item 0 makes this slot the avatar, item 1 deletes it, and other indices do nothing.
   */
  private fun showNormalImageDialog(position: Int) {
    MaterialDialog(requireContext()).show {
      title(R.string.real_picture)
      listItems(R.array.set_photo_arr) { _, index, _ ->
        if (index == 0) {
          setAvatar(position)
        } else if (index == 1) {
          deleteImage(position, false)
        }
      }
    }
  }

  private fun showNotSupportedDialog() {
    MaterialDialog(requireContext()).show {
      title(text = "Not Supported")
      message(text = "Device Not Supported")
      positiveButton(R.string.ok)
    }
  }


  /**
   * replace is true when a video already exists, and count is the number of secret photos. The
   * six-photo limit is checked only after the permission emits, and the video path asks for
   * confirmation before opening capture when replace is true.
   */
  private fun showCameraVideoDialog(replace: Boolean, count: Int) {
    UploadVideoPremiumDialog(requireContext()).apply {
      setOnCameraClickListener {
        requireActivity().cameraPermission()
            .subscribe {
              if (count >= 6) {
                ShowFailedToast(R.string.upload_maximum_6_sugar_photos.string).post()
              } else {
                photoHelper.takeCameraPhoto()
              }
            }
            .addTo(disposables)
      }
      setOnVideoClickListener {
        requireActivity().videoPermission()
            .subscribe {
              if (replace) {
                MaterialDialog(requireContext())
                    .title(R.string.replace_the_previous_one)
                    .message(R.string.upload_a_new_video_would_replace_the_previous_one)
                    .positiveButton(R.string.continue_) {
                      requireContext().startActivity(
                          Intent(
                              requireContext(),
                              VideoCaptureActivity::class.java
                          )
                      )
                    }
                    .negativeButton(R.string.cancel)
                    .show()
              } else {
                requireContext().startActivity(
                    Intent(
                        requireContext(),
                        VideoCaptureActivity::class.java
                    )
                )
              }
            }
            .addTo(disposables)
      }
      setOnPhotoClickListener {
        requireActivity().imagePermission()
            .subscribe {
              if (count >= 6) {
                ShowFailedToast(R.string.upload_maximum_6_sugar_photos.string).post()
              } else {
                photoHelper.choosePhoto()
              }
            }
            .addTo(disposables)
      }
    }.show()
  }


  /**
   * No count check here; the add button checks the normal count, and the avatar path replaces slot
   * 0 instead of adding.
   */
  private fun showCameraDialog() {
    UploadVideoDialog(requireContext()).apply {
      setOnCameraClickListener {
        requireActivity().cameraPermission()
            .subscribe {
              photoHelper.takeCameraPhoto()
            }
            .addTo(disposables)
      }
      setOnPhotoClickListener {
        requireActivity().imagePermission()
            .subscribe {
              photoHelper.choosePhoto()
            }
            .addTo(disposables)
      }
    }.show()
  }

  /**
   * Out-of-range positions return before any request. Secret images are sent with type "1" and
   * normal ones with "0".
   */
  private fun deleteImage(position: Int, secret: Boolean) {
    if (position >= (if (secret) secretImageUrls else normalImageUrls).size) return
    val i = if (secret) {
      DeleteImage(secretImageUrls[position].image_id,"1")
    } else {
      DeleteImage(normalImageUrls[position].image_id,"0")
    }
    i.request()
        .loading()
        .catchError()
        .doOnNext {
          // Runs in doOnNext, so the user is re-posted before subscribe shrinks the list.
          updateUser()
        }
        .subscribe {
          if (secret) {
            // Removal is by image_id, so every entry with that id goes, not only the one at
            // position.
            secretImageUrls = secretImageUrls.filterNot { it.image_id == i.image_id }
          } else {
            normalImageUrls = normalImageUrls.filterNot { it.image_id == i.image_id }
          }
        }
        .addTo(disposables)
  }

  /**
   * On success, slot 0 and position swap places: for position 3, [A,B,C,D] becomes [D,B,C,A].
   */
  private fun setAvatar(position: Int) {
    if (position >= normalImageUrls.size) return
    UpdateAvatar(normalImageUrls[position].image_id)
        .request()
        .loading()
        .catchError()
        .doOnNext {
          updateUser()
        }
        .subscribe {
          normalImageUrls = normalImageUrls.toMutableList().apply { java.util.Collections.swap(this, 0, position) }.toList()
        }
        .addTo(disposables)
  }

  /**
   * Item 0 picks a replacement avatar photo; item 1 deletes the avatar unless it is the only
   * photo.
   */
  private fun showAvatarDialog() {
    MaterialDialog(requireContext()).show {
      listItems(R.array.edit_profile_click_avatar_arr) { _, index, _ ->
        if (index == 0) {
          showCameraDialog()
        } else if (index == 1) {
          if (normalImageUrls.size == 1) {
            ShowFailedToast(R.string.please_upload_a_photo_to_delete.string).post()
          } else {
            deleteAvatar()
          }
        }
      }
    }
  }

  /**
   * Routes a picked path by the operation that was stored when its dialog opened.
   */
  private fun uploadImage(path: String) {
    when (mImageOperation) {
      OperationVideo -> {
      }
      OperationAvatar -> {
        val p = ChangeAvatar()
        val singleList: List<File> = listOf(File(path))
        p.upload("img[]", singleList)
            .loading(100)
            .catchError()
            .doOnNext {
              updateUser()
            }
            .subscribe {
              // isModify is set only on this avatar path.
              isModify = true
              // The response list replaces the old first entry: old [A,B] with response [N]
              // becomes [N,B].
              normalImageUrls = it + normalImageUrls.drop(1)
            }.addTo(disposables)
      }
      else -> {
        val p = UploadAlbum(if (mImageOperation == OperationSecret) "1" else "0")
        val singleList: List<File> = listOf(File(path))
        p.upload("img[]", singleList)
            .loading(100)
            .catchError()
            .doOnNext {
              updateUser()
            }
            .subscribe {
              // Only the first returned image is used. It goes to a list by its image_type in the
              // response, not by mImageOperation.
              it[0].let { imageUrl ->
                if (imageUrl.image_type == "0") {
                  normalImageUrls = normalImageUrls + imageUrl
                } else {
                  secretImageUrls = secretImageUrls + imageUrl
                }
              }
            }
            .addTo(disposables)
      }
    }
  }

  /**
   * Re-posts and re-stores the user already held by UserService and fetches nothing new; with no
   * stored user it does nothing.
   */
  private fun updateUser() {
    val user = UserService.getUser()
    if (user != null) {
      UserUpdatedEvent(user).post()
      UserService.acceptUser(user)
    }
  }

  /**
   * Readable by other classes but written only inside this fragment.
   */
  var isModify = false
    private set

  override val viewModel: ActivityViewModel get() = model

  override val layoutId: Int get() = layoutRes

}
