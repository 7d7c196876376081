// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the kit's context,
// the application given to RongIM.init. Before init it wraps no context (the Java SDK answered null).
package io.rong.imkit

import android.content.Context
import android.content.ContextWrapper

class RongContext private constructor(base: Context?) : ContextWrapper(base) {
    companion object {
        private var instance = RongContext(null)

        @JvmStatic
        fun getInstance(): RongContext = instance

        internal fun init(context: Context) {
            instance = RongContext(context)
        }
    }
}
