package com.torririx.picker

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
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
import com.adgvcxz.a
import com.adgvcxz.b
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.itemClicks
import com.andrognito.flashbar.Flashbar
import com.torririx.base.util.LoadingEvent
import com.torririx.base.util.ex.createLoadingDialog
import com.torririx.base.util.ex.resDrawable
import com.torririx.base.util.ex.resString
import com.torririx.picker.item.CameraItemViewModel
import com.torririx.picker.item.ImageItemViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_image_picker.*
import kotlin.math.max
import kotlin.math.min

/**
 * Grid picker for images, or videos when the "video" extra is true. A click either toggles
 * selection (multi-select) or opens a preview (single select).
 */
class ImagePickerActivity : AppCompatActivity() {

    internal val pickerState = PickerState()

    private val disposables by lazy {
        CompositeDisposable()
    }

    private val isVideo: Boolean by lazy {
        intent.getBooleanExtra("video", false)
    }

    private val loadingDialog by lazy {
        createLoadingDialog(this)
    }

    /**
     * Mirrors onResume/onPause so the max-count Flashbar is shown only while this screen is in
     * front.
     */
    private var resumed = false
    private lateinit var popupWindow: ListPopupWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_picker)

        setSupportActionBar(toolbar)

        album.compoundDrawables[2].setColorFilter(ImagePicker.instance.backgroundColor,
            PorterDuff.Mode.SRC_IN)
        album.setTextColor(ImagePicker.instance.backgroundColor)

        bottomToolbar.setBackgroundColor(ImagePicker.instance.titleColor)
        mainLayout.setBackgroundColor(ImagePicker.instance.titleColor)
        apply.setTextColor(ImagePicker.instance.accentColor)

        toolbar.setBackgroundColor(ImagePicker.instance.primaryColor)
        supportActionBar?.s(false)
        supportActionBar?.r(true)
        toolbar.navigationIcon?.setColorFilter(ImagePicker.instance.navBarColor,
            PorterDuff.Mode.SRC_IN)
        toolbar.setNavigationIcon(resDrawable(R.drawable.ic_editprofile_back))
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Three columns per row.
        recyclerView.layoutManager = GridLayoutManager(this, 3)

        album.setOnClickListener { showAlbumPopup() }

        if (ImagePicker.instance.isMultiSelect) {
            bottomToolbar.visibility = View.GONE
        }
        apply.setOnClickListener(ApplyClickListener)

        initBinding()
    }

    private fun initBinding() {
        pickerState.a(InitBindingListener(this)).b(disposables)

        val adapter = RecyclerAdapter(pickerState.model, AdapterItemFactory)
        recyclerView.adapter = adapter
        // The click position is resolved against the current model at click time, so positions
        // stay correct after the list changes. The same click stream is split by item type below.
        adapter.itemClicks().map { pickerState.model.h().d()[it] }
            .ofType(ImageItemViewModel::class.java)
            .doOnNext {
                if (ImagePicker.instance.isMultiSelect) {
                    // Selection is matched by uri, so clicking a selected image removes it and
                    // clicking any other image adds it.
                    val selectedPair = ImagePicker.instance.selectedImages.any { pair -> pair.first == it.h().uri }
                    if (selectedPair) {
                        ImagePicker.instance.removeImage(it.h().uri)
                    } else {
                        ImagePicker.instance.addImage(it.h().uri)
                    }
                    ImagePicker.instance.loadFiles()
                } else {
                    val currentAlbum = pickerState.h().albums[pickerState.h().current]
                    val index = currentAlbum.images.indexOf(it.h().uri)
                    ImagePreviewActivity.images =
                        currentAlbum.images
                    // indexOf gives -1 when the uri is not in the current album; max clamps that
                    // to 0, so the preview opens on the first image.
                    ImagePreviewActivity.startActivity(this@ImagePickerActivity, max(0, index))
                }
            }
            .subscribe()
            .a(disposables)

        adapter.itemClicks().map { pickerState.model.h().d()[it] }
            .ofType(CameraItemViewModel::class.java)
            .subscribe {
                ImagePicker.instance.startCamera(this)
            }
            .a(disposables)
        pickerState.a().onNext(ImagePickerActivityBinding(this, isVideo))
        PickerRxBus.toObservable(FilesReadyEvent::class.java)
            .subscribe {
                finish()
            }
            .a(disposables)
        PickerRxBus.toObservable(MaxCountReachedEvent::class.java)
            .filter { resumed && !ImagePicker.instance.isMultiSelect }
            .subscribe {
                Flashbar.Builder(this).apply {
                    gravity(Flashbar.Gravity.TOP)
                    f(1500)
                    d(false)
                    a(ImagePicker.instance.selectedColor)
                    y0(String.format(resString(R.string.error_over_count), ImagePicker.instance.maxCount))
                }.build().show()
            }
            .a(disposables)
        // A "loading" event only passes while the activity is resumed; a "done" event always passes
        PickerRxBus.toObservable(LoadingEvent::class.java)
            .filter { it.isLoading && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || !it.isLoading }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The state is checked again here because it can change between the filter and
                // delivery on the main thread. The isShowing check keeps repeated loading events
                // from showing the dialog twice.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                        it.isLoading && !loadingDialog.isShowing) {
                    loadingDialog.show()
                } else if (!it.isLoading) {
                    loadingDialog.dismiss()
                }
            }
            .a(disposables)
    }

    private fun showAlbumPopup() {
        popupWindow = ListPopupWindow(this).apply {
            J(true)
            // Sizes are dp converted to pixels; for example 216 at density 2.0 gives 432.
            E((216 * resources.displayMetrics.density).toInt())
            d((16 * resources.displayMetrics.density).toInt())
            h(-(48 * resources.displayMetrics.density).toInt())
            setAdapter(object: BaseAdapter() {
                override fun getCount() = pickerState.h().albums.size

                override fun getItem(position: Int) = pickerState.h().albums[position]

                override fun getItemId(position: Int) = position.toLong()

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    // Rows are reused through convertView, so every field is set again for each
                    // position.
                    val view = convertView ?: LayoutInflater.from(this@ImagePickerActivity).inflate(
                        R.layout.item_picker_album, parent, false)
                    val album = pickerState.h().albums[position]
                    ImagePicker.instance.loadImage(view.findViewById(R.id.albumCover), album.cover, 192, 192)
                    view.findViewById<TextView>(R.id.name).text = album.name
                    view.findViewById<TextView>(R.id.count).text = album.images.size.toString()
                    return view
                }
            })
            C(toolbar)
            // Item height times album count, capped at six rows; for example 10 albums with 100 px
            // items give 600.
            H(resources.getDimensionPixelSize(R.dimen.album_item_height) *
                min(pickerState.h().albums.size, 6))
            album.setOnTouchListener(createDragToOpenListener(album))
            setOnItemClickListener(AlbumItemClickListener(this,
                this@ImagePickerActivity))
        }
        popupWindow.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Below API 21 the read and write grants on the capture uri are revoked once the
            // result arrives.
            if (Build.VERSION.SDK_INT < 21) {
                revokeUriPermission(ImagePicker.instance.currentPhotoUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Clearing first leaves the captured photo as the only selection.
            ImagePicker.instance.clearSelection()
            // The picked file is loaded straight away.
            ImagePicker.instance.addImage(ImagePicker.instance.currentPhotoUri, true)
            ImagePicker.instance.loadFiles()
        }
    }

    override fun onDestroy() {
        // popupWindow is set only after the album popup has been opened. Without this check,
        // reading it would throw an UninitializedPropertyAccessException.
        if (::popupWindow.isInitialized && popupWindow.a()) {
            popupWindow.dismiss()
        }
        super.onDestroy()
        // ImagePicker.instance outlives this activity, so its callback is cleared and its
        // subscriptions disposed here along with this screen's own.
        ImagePicker.instance.setResultCallback(null)
        ImagePicker.instance.disposables.dispose()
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
