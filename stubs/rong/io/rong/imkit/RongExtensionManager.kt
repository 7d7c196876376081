// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the modules that
// give the chat input bar its plugin buttons. RongIM.init registers DefaultExtensionModule.
package io.rong.imkit

import io.rong.imkit.plugin.DefaultLocationPlugin
import io.rong.imkit.plugin.IPluginModule
import io.rong.imkit.plugin.ImagePlugin
import io.rong.imlib.model.Conversation

interface IExtensionModule {
    fun getPluginModules(conversationType: Conversation.ConversationType?): List<IPluginModule>
}

open class DefaultExtensionModule : IExtensionModule {
    override fun getPluginModules(conversationType: Conversation.ConversationType?): List<IPluginModule> =
        listOf(ImagePlugin(), DefaultLocationPlugin())
}

class RongExtensionManager private constructor() {
    private val modules = mutableListOf<IExtensionModule>()

    val extensionModules: List<IExtensionModule> get() = modules.toList()

    fun registerExtensionModule(module: IExtensionModule) {
        modules += module
    }

    fun unregisterExtensionModule(module: IExtensionModule) {
        modules -= module
    }

    companion object {
        private val instance = RongExtensionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
