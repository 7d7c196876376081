/*
 * Shows a report screen where the user ticks reasons, writes text, attaches up to six images and,
 * for user reports, can also block the target. start checks the ids that the report type needs and
 * passes them as intent extras, which the lazy properties read back. initView links the reason
 * rows, the image slots and the delete event to selectedImages, whose observer redraws the image
 * grid on every assignment. report gathers the ticked reasons and encrypts the request. It then
 * runs the optional compression, the multipart upload from uploadMapper and the optional block
 * call as one chain.
 */
package com.ixbeno.ui.report

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import androidx.core.view.isVisible
import com.adgvcxz.addTo
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.InlineDataPart
import com.github.kittinunf.fuel.httpUpload
import com.github.kittinunf.fuel.rx.rxString
import com.github.kittinunf.result.Result
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.httpScheduler
import com.torririx.base.util.ex.imagePermission
import com.torririx.base.util.ex.just
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.gson
import com.ixbeno.content.Response
import com.ixbeno.content.request.Report
import com.ixbeno.content.response.Success
import com.ixbeno.network.apiUrl
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.addHeaders
import com.ixbeno.network.aes
import com.ixbeno.network.request.user.BlockUserRequest
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.common.ImageViewActivity
import com.ixbeno.utils.DeleteImageEvent
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ReportSuccessEvent
import com.ixbeno.utils.TakePhotoHelper
import com.ixbeno.utils.ex.UploadHelper
import com.ixbeno.utils.ex.loading
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.ac_report_moment.*
import org.jetbrains.anko.startActivity
import timber.log.Timber
import java.io.File
import kotlin.properties.Delegates

class ReportActivity : BaseActivity<ActivityViewModel, ActivityPresenter>(){
    override val layoutId: Int get() = R.layout.ac_report_moment
    override val viewModel = ActivityViewModel()

    /**
     * Any extra missing from the intent reads as an empty string; the keys match those that start
     * writes.
     */
    private val reportType: String by lazy{intent.getStringExtra("data") ?: ""}
    private val toUserId: String by lazy{intent.getStringExtra("data1") ?: ""}
    private val momentId: String by lazy{intent.getStringExtra("data2") ?: ""}
    private val storyId: String by lazy{intent.getStringExtra("data3") ?: ""}
    private val answerId: String by lazy{intent.getStringExtra("data4") ?: ""}
    /**
     * Pairs each tappable row with its checkbox, and report matches list positions against
     * reasons, so this order must agree with the string array.
     */
    private val select by lazy{
        listOf(
            layout1 to box1,
            layout2 to box2,
            layout3 to box3,
            layout4 to box4,
            layout5 to box5
        )
    }
    private val images by lazy {
        listOf(
                image1, image2, image3, image4, image5, image6
        )
    }
    /**
     * Only an assignment runs this observer, not the initial empty list and not a mutation, so
     * callers always assign a new list. With fewer than 3 images only the first row shows, and
     * from 3 on both rows show. For example, 2 images show photos in image1 and image2, put the
     * camera icon in image3 and hide image4 to image6.
     */
    private var selectedImages: List<String> by Delegates.observable(listOf()) { _, _, newValue ->
        if (newValue.size < 3) {
            imageLayout1.isVisible = true
            imageLayout2.isVisible = false
        }

        if (newValue.size >= 3) {
            imageLayout1.isVisible = true
            imageLayout2.isVisible = true
        }

        images.forEach {
            it.isVisible = false
        }

        // zip stops at the shorter list, so no more than six photos are drawn.
        newValue.zip(images).forEach { it ->
            val view = it.second
            view.isVisible = true
            GlideBuilder(view, File(it.first)).load()
        }

        // The slot after the last selected image becomes the "add photo" button
        if (newValue.size < 6) {
            images[newValue.size].isVisible = true
            images[newValue.size].setImageResource(R.mipmap.ic_moment_photo_camera)
        }
    }
    /**
     * Reason strings sent to the server, taken by position to match select.
     */
    private val reasons by lazy {
        ResourceUtils.getStringArray(R.array.report_reason_server_arr)
    }

    private val takePhotoHelper: TakePhotoHelper by lazy {
        TakePhotoHelper(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // User reports show the block toggle and start with it on. Other types hide the toggle,
        // the image slots and the upload label, so blockSwitch stays off.
        if (reportType=="user"){
            supportActionBar?.title = ResourceUtils.getString(R.string.report_and_block)
            blockSwitch.isChecked = true
            blockLayout.isVisible = true
            block_him.text = "* " + ResourceUtils.getString(R.string.block_him)
        }
        else{
            supportActionBar?.title = ResourceUtils.getString(R.string.report)
            blockLayout.isVisible = false
            blockSwitch.isChecked = false
            images.forEach {
                it.isVisible = false
            }
            ac_report_upload_text.isVisible = false
        }
        select.forEach {
            // Tapping anywhere on a row flips that row's checkbox.
            it.first.setOnClickListener { _ ->
                it.second.isChecked = !it.second.isChecked
            }
        }

        submit.setOnClickListener {
            report()
        }

        images.forEachIndexed { index, imageView ->

            imageView.clicks()
                    .imagePermission(this)
                    .subscribe {
                        // A tap on a filled slot opens the viewer at that index. A tap on the
                        // camera slot picks up to the remaining count (2 selected gives up to 4),
                        // and take(6) caps the merged list.
                        if (index <= selectedImages.lastIndex) {
                            ImageViewActivity.start(this, selectedImages, index, true)
                        } else {
                            takePhotoHelper.chooseMultiplePhoto(6 - selectedImages.size, true) {
                                selectedImages = (selectedImages + it).take(6)
                            }
                        }
                    }.addTo(disposables)
        }
        // Removes the image at the event's index, and reassigning the list redraws the grid.
        EventBus.toObservable(DeleteImageEvent::class.java).subscribe {
            selectedImages = selectedImages.toMutableList().apply {
                removeAt(it.index)
            }
        }.addTo(disposables)
    }
    private fun report(){
        // Keeps the reasons whose box is ticked and joins them with ", ", so boxes 1 and 3 give
        // "reason1, reason3"; zip stops at the shorter of select and reasons.
        val index_list = select.zip(reasons).filter{
            it.first.second.isChecked
        }.joinToString{
            it.second
        }
        // With no ticked reason the joined string is empty, so a toast is shown and nothing is
        // sent.
        if (index_list==""){
            EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.please_input_reason)))
            return
        }
        val report = Report(
            toUserId, momentId, reportType, index_list, reasonText.text.toString(),
            story_id = storyId, answer_id = answerId
        )
        val files = selectedImages.map { File(it) }
        val content = gson.toJson(report)
        // The Report JSON is AES encrypted and then Base64 encoded, and this string becomes the
        // inline data part of the upload.
        val request = Base64.encodeToString(aes.encrypt(content), Base64.DEFAULT)
        Timber.e("request $content")
        // Images are compressed before the upload. With none, the empty list is emitted directly,
        // so the upload still runs with only the data part.
        var observable = files.let {
            if (it.isNotEmpty()) {
                UploadHelper.compress(it)
            } else {
                it.just()
            }
        }.flatMap(uploadMapper(request, "img[]", report))
        // The block request is chained after the upload, so it runs only when the report
        // succeeded, and its result replaces the upload's emission.
        if (blockSwitch.isChecked){
            observable = observable.flatMap {
                BlockUserRequest(toUserId).request()
            }
        }
        // A failure anywhere in the chain shows the failure toast. On success the toast comes 200
        // ms later, while ReportSuccessEvent is posted and the screen closes at once.
        observable.loading().catchError {
            EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.report_failed)))
        }.subscribe {
            Handler().postDelayed({
                EventBus.post(ShowSuccessToast(ResourceUtils.getString(R.string.report_success)))
            }, 200)
            EventBus.post(ReportSuccessEvent)
            finish()
        }.addTo(disposables)
    }

    // Sends the encrypted request with the images as a multipart upload and decrypts the reply
    private fun uploadMapper(request: String, partName: String, model: Report) =
        Function<List<File>, ObservableSource<out Success>> { files ->
            apiUrl.httpUpload().apply {
                // The encrypted request goes as an inline part named data, and each image follows
                // under partName with its own file name.
                add(InlineDataPart(request, "data"))
                files.forEach {
                    add(FileDataPart(it, name = partName, filename = it.name, contentType = "image/png"))
                }
            }.timeout(20000).timeoutRead(20000).addHeaders().rxString().toObservable()
                .httpScheduler()
                .flatMap { result ->
                    when (result) {
                        is Result.Success -> {
                            // The reply body is AES decrypted before it is parsed as a Response.
                            val json = aes.decrypt(result.value)
                            Timber.e("${model.api_name} response  $json")
                            val response = gson.fromJson(json, Response::class.java)

                            if (response.code == "200") {
                                // data is turned back into a JSON tree and parsed into the type
                                // that model.response() gives, written to model.cache, then
                                // emitted.
                                val content = gson.fromJson(gson.toJsonTree(response.data), model.response())
                                model.cache.write(gson.toJson(content))
                                content.just()
                            } else {
                                // Any code other than "200" throws ApiThrowable with the server's
                                // code and message, which ends the chain in catchError.
                                Timber.e(response.message)
                                throw ApiThrowable(response.code, response.message)
                            }
                        }
                        is Result.Failure -> {
                            // A transport failure throws ApiThrowable with the NetWorkError code
                            // and the model's string form.
                            throw ApiThrowable(ApiThrowable.NetWorkError, model.toString())
                        }
                    }
                }
        }

    companion object {
        fun start(
            context: Context,
            type: String,
            toUserId: String = "",
            momentId: String = "",
            storyId: String = "",
            answerId: String = ""
        ) {
            // Each type checks only the ids it needs, and a failed require throws
            // IllegalArgumentException before the activity starts. Unknown types pass with no
            // check.
            if (type == "user") {
                require(toUserId != "") { "user_id\u4e0d\u80fd\u4e3a\u7a7a" }
            }
            if (type == "moment") {
                require(toUserId != "") { "user_id\u4e0d\u80fd\u4e3a\u7a7a" }
                require(momentId != "") { "moment_id\u4e0d\u80fd\u4e3a\u7a7a" }
            }
            if (type == "story") {
                require(storyId != "") { "story_id\u4e0d\u80fd\u4e3a\u7a7a" }
            }
            if (type == "answer") {
                require(answerId != "") { "answer_id\u4e0d\u80fd\u4e3a\u7a7a" }
            }
            // The extra keys data to data4 must match the ones the activity's lazy properties
            // read.
            context.startActivity<ReportActivity>(
                "data" to type,
                "data1" to toUserId,
                "data2" to momentId,
                "data3" to storyId,
                "data4" to answerId
            )
        }
    }
}
