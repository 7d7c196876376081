// Part of the replacement backend (stubs/server): the handler of each request, by api_name.
package server

object Handlers {
    fun registerAll(server: ReplacementServer) {
    }
}
