/*
 * Supplies the chat input bar with the app's image and location plugins, using them in place of
 * the SDK defaults.
 */
package com.ixbeno.utils.rong

import io.rong.imkit.DefaultExtensionModule
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation

class SudyExtensionModule : DefaultExtensionModule() {
    /**
     * A new list of the same two plugins is built for every conversation type, null included.
     */
    override fun getPluginModules(conversationType: Conversation.ConversationType?): List<IPluginModule> {
        return mutableListOf(SudyImagePlugin(), SudyLocationPlugin())
    }
}
