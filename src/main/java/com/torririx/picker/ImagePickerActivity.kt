/*
 * Screen that shows the picker grid and an album popup, and hands the user's picks to the
 * ImagePicker singleton. onCreate colors the views from ImagePicker settings, then initBinding
 * wires grid clicks, bus events and the loading dialog into one CompositeDisposable that onDestroy
 * disposes. What an image tap does depends on ImagePicker.multiSelectEnabled: it either toggles
 * and posts at once or opens a preview. A camera photo comes back through onActivityResult, and
 * its uri is kept in the saved state so it survives the process being ended.
 */
package com.torririx.picker

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.itemClicks
import com.andrognito.flashbar.Flashbar
import com.torririx.base.util.LoadingEvent
import com.torririx.base.util.ex.createLoadingDialog
import com.sudy.cougar.R
import com.torririx.base.util.ex.drawable
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toBind
import com.torririx.picker.item.CameraItemViewModel
import com.torririx.picker.item.ImageItemViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_image_picker.*
import kotlin.math.max
import kotlin.math.min

class ImagePickerActivity : AppCompatActivity() {

    /**
     * Holds the album list and the current album index; helper listeners read it through
     * pickerState.currentModel().
     */
    internal val pickerState = PickerState()

    private val disposables by lazy {
        CompositeDisposable()
    }

    /**
     * Taken from the launching intent's "video" extra, false when absent, and passed on in
     * initBinding.
     */
    private val isVideo: Boolean by lazy {
        intent.getBooleanExtra("video", false)
    }

    private val loadingDialog by lazy {
        createLoadingDialog(this)
    }

    /**
     * True only between onResume and onPause; it gates the max-count warning.
     */
    private var resumed = false
    /**
     * lateinit because the popup is built only when the album view is clicked, so onDestroy checks
     * isInitialized before touching it.
     */
    private lateinit var popupWindow: ListPopupWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The photo's uri, when the process ended while the camera was in front.
        savedInstanceState?.getParcelable<Uri>("photoUri")?.let { ImagePicker.currentPhotoUri = it }
        setContentView(R.layout.activity_image_picker)

        setSupportActionBar(toolbar)

        // Index 2 is the right-hand compound drawable, tinted to match the album text.
        album.compoundDrawables[2].setColorFilter(ImagePicker.backgroundColor,
            PorterDuff.Mode.SRC_IN)
        album.setTextColor(ImagePicker.backgroundColor)

        bottomToolbar.setBackgroundColor(ImagePicker.titleColor)
        mainLayout.setBackgroundColor(ImagePicker.titleColor)
        apply.setTextColor(ImagePicker.accentColor)

        toolbar.setBackgroundColor(ImagePicker.primaryColor)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = R.drawable.ic_editprofile_back.drawable
        toolbar.navigationIcon?.setColorFilter(ImagePicker.navBarColor,
            PorterDuff.Mode.SRC_IN)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        recyclerView.layoutManager = GridLayoutManager(this, 3)

        album.setOnClickListener { showAlbumPopup() }

        // When multiSelectEnabled is true the bottom bar with the apply button is hidden, because
        // each tap posts directly in initBinding.
        if (ImagePicker.multiSelectEnabled) {
            bottomToolbar.visibility = View.GONE
        }
        apply.setOnClickListener(ApplyClickListener)

        initBinding()
    }

    private fun initBinding() {
        pickerState.toBind(disposables, InitBindingListener(this))

        val adapter = RecyclerAdapter(pickerState.listViewModel, AdapterItemFactory)
        recyclerView.adapter = adapter
        // Click positions map to items of the list model at the moment of the click; ofType keeps
        // image cells here and leaves the camera cell to the second stream below.
        adapter.itemClicks().map { pickerState.listViewModel.currentModel().items[it] }
            .ofType(ImageItemViewModel::class.java)
            .doOnNext {
                if (ImagePicker.multiSelectEnabled) {
                    // Selection entries are pairs whose first value is the path, so a match means
                    // this tap deselects.
                    val selectedPair = ImagePicker.selectedImages.any { pair -> pair.first == it.currentModel().path }
                    if (selectedPair) {
                        ImagePicker.remove(it.currentModel().path)
                    } else {
                        ImagePicker.addImage(it.currentModel().path)
                    }
                    // Posts after every toggle, so each tap delivers the updated selection at
                    // once.
                    ImagePicker.post()
                } else {
                    // The preview opens over all images of the current album, starting at the
                    // tapped one; indexOf returns -1 when the path is absent, which max turns into
                    // 0, so the first image is shown.
                    val currentAlbum = pickerState.currentModel().albums[pickerState.currentModel().current]
                    val index = currentAlbum.images.indexOf(it.currentModel().path)
                    // The list is set on a shared field before start, not put into the intent.
                    ImagePreviewActivity.previewUris =
                        currentAlbum.images
                    ImagePreviewActivity.start(this@ImagePickerActivity, max(0, index))
                }
            }
            .subscribe()
            .addTo(disposables)

        adapter.itemClicks().map { pickerState.listViewModel.currentModel().items[it] }
            .ofType(CameraItemViewModel::class.java)
            .subscribe {
                ImagePicker.startCamera(this)
            }
            .addTo(disposables)
        // Gives the picker state this activity and the video flag.
        pickerState.action.onNext(ImagePickerActivityBinding(this, isVideo))
        PickerRxBus.toObservable(FilesReadyEvent::class.java)
            .subscribe {
                finish()
            }
            .addTo(disposables)
        // The warning shows only while resumed and when multiSelectEnabled is false, with
        // ImagePicker.maxCount formatted into the message.
        PickerRxBus.toObservable(MaxCountReachedEvent::class.java)
            .filter { resumed && !ImagePicker.multiSelectEnabled }
            .subscribe {
                Flashbar.Builder(this).apply {
                    gravity(Flashbar.Gravity.TOP)
                    duration(1500)
                    castShadow(false)
                    backgroundColor(ImagePicker.selectedColor)
                    message(String.format(R.string.error_over_count.string, ImagePicker.maxCount))
                }.build().show()
            }
            .addTo(disposables)
        // A "loading" event only passes while the activity is resumed; a "done" event always passes
        PickerRxBus.toObservable(LoadingEvent::class.java)
            .filter { it.isLoading && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || !it.isLoading }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The resumed state is checked again here on the main thread because it can change
                // between the filter and delivery; the isShowing check stops a second show.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                        it.isLoading && !loadingDialog.isShowing) {
                    loadingDialog.show()
                } else if (!it.isLoading) {
                    loadingDialog.dismiss()
                }
            }
            .addTo(disposables)
    }

    private fun showAlbumPopup() {
        // A new popup is built on each click and replaces the field.
        popupWindow = ListPopupWindow(this).apply {
            isModal = true
            // Sizes are dp converted to pixels, e.g. 216 dp at density 2.0 gives 432 px; the
            // negative vertical offset of 48 dp moves the popup up onto the toolbar.
            width = ((216 * resources.displayMetrics.density).toInt())
            horizontalOffset = ((16 * resources.displayMetrics.density).toInt())
            verticalOffset = (-(48 * resources.displayMetrics.density).toInt())
            setAdapter(object: BaseAdapter() {
                // The adapter reads pickerState on each call, so rows reflect the model at draw
                // time.
                override fun getCount() = pickerState.currentModel().albums.size

                override fun getItem(position: Int) = pickerState.currentModel().albums[position]

                override fun getItemId(position: Int) = position.toLong()

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    // A recycled row view is reused when one is offered.
                    val view = convertView ?: LayoutInflater.from(this@ImagePickerActivity).inflate(
                        R.layout.item_picker_album, parent, false)
                    val album = pickerState.currentModel().albums[position]
                    ImagePicker.loadImage(view.findViewById(R.id.albumCover), album.cover, 192, 192)
                    view.findViewById<TextView>(R.id.name).text = album.name
                    view.findViewById<TextView>(R.id.count).text = album.images.size.toString()
                    return view
                }
            })
            anchorView = toolbar
            // At most six rows are visible, e.g. 10 albums give 6 × album_item_height and 3 albums
            // give 3 rows.
            height = (resources.getDimensionPixelSize(R.dimen.album_item_height) *
                min(pickerState.currentModel().albums.size, 6))
            // Lets the user press the album view and drag straight into the list.
            album.setOnTouchListener(createDragToOpenListener(album))
            setOnItemClickListener(AlbumItemClickListener(this,
                this@ImagePickerActivity))
        }
        popupWindow.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2 with RESULT_OK is handled.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT < 21) {
                revokeUriPermission(ImagePicker.currentPhotoUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Clearing first makes the new photo the only selected image before it is posted.
            ImagePicker.clear()
            ImagePicker.addImage(ImagePicker.currentPhotoUri, true)
            ImagePicker.post()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate if the activity is recreated.
        outState.putParcelable("photoUri", ImagePicker.currentPhotoUri)
    }

    override fun onDestroy() {
        // A popup still showing is dismissed before the window goes away.
        if (::popupWindow.isInitialized && popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        super.onDestroy()
        // The shared callback and ImagePicker disposables are cleared only when the activity
        // really finishes, not on a configuration change, so a recreated activity still has them.
        if (!isChangingConfigurations) {
            ImagePicker.resultCallback = null
            ImagePicker.disposables.clear()
        }
        // Always disposed; a recreated instance subscribes again in its own initBinding.
        disposables.dispose()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }
}
