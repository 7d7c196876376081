// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the box of a message
// row that holds the message's own view (here a text view made by MessageListAdapter).
package io.rong.imkit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ProviderContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
