// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the chat input bar,
// a row of plugin buttons from the registered extension modules over a text field with voice and send
// buttons. ConversationFragment wires the buttons.
package io.rong.imkit

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import io.rong.imlib.model.Conversation

class RongExtension @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var targetId = ""
        internal set
    var conversationType = Conversation.ConversationType.PRIVATE
        internal set

    private val plugins = LinearLayout(context)
    val inputEditText = EditText(context)
    val voiceToggle = Button(context).apply { text = "Hold to talk" }
    val sendToggle = Button(context).apply { text = "Send" }

    init {
        orientation = VERTICAL
        addView(plugins)
        addView(LinearLayout(context).apply {
            addView(inputEditText, LayoutParams(0, WRAP_CONTENT, 1f))
            addView(voiceToggle)
            addView(sendToggle)
        })
    }

    /** Shows the plugins of the registered modules for this conversation. */
    internal fun bind(fragment: Fragment, type: Conversation.ConversationType, targetId: String) {
        this.targetId = targetId
        conversationType = type
        plugins.removeAllViews()
        RongExtensionManager.getInstance().extensionModules.flatMap { it.getPluginModules(type) }.forEach { plugin ->
            plugins.addView(Button(context).apply {
                text = plugin.obtainTitle(context)
                setOnClickListener { plugin.onClick(fragment, this@RongExtension) }
            })
        }
    }
}
