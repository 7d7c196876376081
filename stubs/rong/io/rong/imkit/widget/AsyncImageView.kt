// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the kit's image view
// for user pictures, loading the picture at a uri through Glide.
package io.rong.imkit.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

class AsyncImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun setAvatar(uri: Uri?) {
        Glide.with(this).load(uri).into(this)
    }
}
