// Part of the replacement backend (stubs/server): the handlers of each request, by domain.
package server

object Handlers {
    fun registerAll(server: ReplacementServer) {
        AccountHandlers.register(server)
        SocialHandlers.register(server)
        FindHandlers.register(server)
        ImEndpoint.register(server)
        ProfileHandlers.register(server)
        MomentsHandlers.register(server)
        TapitHandlers.register(server)
        CompanionHandlers.register(server)
        SettingHandlers.register(server)
        MessageHandlers.register(server)
        CoinHandlers.register(server)
        TalkHandlers.register(server)
    }
}
