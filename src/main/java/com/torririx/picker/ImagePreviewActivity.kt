/*
 * Full-screen pager that previews media URIs and lets the user toggle each one in the shared
 * ImagePicker selection. Callers fill Launcher.previewUris and then call start with an index; the
 * lazily built PreviewViewModel reads both, the pager adapter draws pages from its current model,
 * and page changes flow back as PageSelectedEvent. Bus subscriptions close the screen on
 * FilesReadyEvent and show a max-count warning, all held in disposables until onDestroy.
 */
package com.torririx.picker

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import com.adgvcxz.addTo
import com.andrognito.flashbar.Flashbar
import com.ixbeno.widgets.InterceptRelativeLayout
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.toBind
import io.reactivex.disposables.CompositeDisposable
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class ImagePreviewActivity : AppCompatActivity() {

    /**
     * True only between onResume and onPause, so the max-count warning appears only while this
     * screen is in front.
     */
    private var isResumed = false

    val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Built on first access, which needs previewUris filled and the index extra inside its range,
     * since the state reads paths[index] at construction.
     */
    private val viewModel: PreviewViewModel by lazy {
        PreviewViewModel(previewUris.toList(), intent.getIntExtra("index", 0))
    }

    /**
     * Posts through ImagePicker only when at least one image is selected; with an empty selection
     * the click does nothing.
     */
    private object ApplyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!ImagePicker.selectedImages.isEmpty()) {
                ImagePicker.post()
            }
        }
    }

    companion object Launcher {

        /**
         * Callers must fill this before calling start; onDestroy resets it to an empty list when finishing.
         */
        var previewUris: List<Uri> = listOf()

        fun start(context: Context, index: Int) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    /**
     * ORs the bits in when on is true, masks them out otherwise, then reassigns the attributes so
     * the window applies the new flags.
     */
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win = window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    /**
     * Binds the view model to PreviewBinding and adds every bus subscription to disposables so
     * onDestroy ends them together.
     */
    fun initBinding() {
        viewModel.toBind(disposables, PreviewBinding(this))
        PickerRxBus.toObservable(FilesReadyEvent::class.java)
                .subscribe {
                    finish()
                }.addTo(disposables)
        PickerRxBus.toObservable(MaxCountReachedEvent::class.java)
                .filter {
                    // Skips the warning while paused or when multi-select is enabled.
                    isResumed && !ImagePicker.multiSelectEnabled
                }
                .subscribe {
                    Flashbar.Builder(this)
                            .gravity(Flashbar.Gravity.TOP)
                            .duration(1500L)
                            .castShadow(false)
                            .backgroundColor(ImagePicker.selectedColor)
                            .message(String.format(ResourceUtils.getString(StringRes.error_over_count), ImagePicker.maxCount))
                            .build()
                            .show()
                }.addTo(disposables)
    }

    /**
     * Window flags are set before super.onCreate: API 19 and 20 get a translucent status bar,
     * KitKat and later lay content under it, and Lollipop and later clear that flag and paint the
     * bar transparent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Translucent status bar
        if (Build.VERSION.SDK_INT in 19..20) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
        }
        super.onCreate(savedInstanceState)
        setContentView(PickerLayouts.activity_image_preview)
        this.findViewById<TextView>(IdRes.apply).setTextColor(ImagePicker.accentColor)
        this.findViewById<TextView>(IdRes.back).setTextColor(ImagePicker.textColor)
        this.findViewById<TextView>(IdRes.back).setOnClickListener {
            finish()
        }
        this.findViewById<TextView>(IdRes.apply).setOnClickListener(ApplyClickListener)
        findViewById<PreviewViewPager>(IdRes.viewPager).adapter = object : PagerAdapter() {

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            // Page count follows the view model's paths, the same list the check-box click indexes
            // into.
            override fun getCount(): Int = viewModel.currentModel().paths.size

            // Each page fits its image to screen and loads it at the size ImageSizes reports; the
            // inflated view is itself the key that isViewFromObject and destroyItem receive.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val itemView = LayoutInflater.from(this@ImagePreviewActivity).inflate(PickerLayouts.item_picker_image_preview, null)
                val mediaUri = viewModel.currentModel().paths[position]
                val imageView = itemView.findViewById<ImageViewTouch>(IdRes.imageView)
                imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
                val size = ImageSizes.getSize(mediaUri, this@ImagePreviewActivity)
                ImagePicker.loadImage(imageView, viewModel.currentModel().paths[position], size.x, size.y)
                container.addView(itemView)
                return itemView
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

        }
        findViewById<PreviewViewPager>(IdRes.viewPager).addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The view model uses this index to recompute whether the shown image is checked.
            override fun onPageSelected(position: Int) {
                viewModel.action.onNext(PageSelectedEvent(position))
            }
        })
        initBinding()
        findViewById<InterceptRelativeLayout>(IdRes.checkBoxLayout).setOnClickListener {
            // A URI already present as the first element of a selected pair is removed; otherwise
            // it is added.
            val uris = viewModel.currentModel().paths
            val vp = findViewById<PreviewViewPager>(IdRes.viewPager)
            val currentUri = uris[vp.currentItem]
            if (ImagePicker.selectedImages.any { it.first == currentUri }) {
                ImagePicker.remove(currentUri)
            } else {
                ImagePicker.addImage(currentUri)
            }
        }
        // Set after the adapter and listener are attached, so a start index other than 0 reaches
        // the view model as a page selection.
        findViewById<PreviewViewPager>(IdRes.viewPager).currentItem = intent.getIntExtra("index", 0)
    }

    /**
     * previewUris is cleared only when really finishing, so a recreated activity still finds its
     * list.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        if (isFinishing) {
            previewUris = listOf()
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }
}
