// Part of the replacement backend (stubs/server): the handlers of each request, by domain.
package server

object Handlers {
    fun registerAll(server: ReplacementServer) {
        AccountHandlers.register(server)
        SocialHandlers.register(server)
        ImEndpoint.register(server)
        TapitHandlers.register(server)
        CompanionHandlers.register(server)
        SettingHandlers.register(server)
        MessageHandlers.register(server)
    }
}
