// Part of the replacement backend (stubs/server): coins, premium and features. The store is not
// rebuilt: a receipt counts as paid only when a test has put its signature in State.paidReceipts.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object CoinHandlers {

    private fun number(name: String, value: Any) = JsonObject().apply { addProperty(name, value.toString()) }

    /** The one-use receipt [call] sends, or the app's "invalid purchase proof" error. */
    private fun paid(call: Call): String = call.string("signature").also {
        if (!call.state.paidReceipts.remove(it)) throw ApiError("50044", "Invalid purchase proof")
    }

    private fun find(list: JsonArray, idName: String, id: String): JsonObject =
        list.map { it.asJsonObject }.firstOrNull { it.get(idName).asString == id } ?: throw ApiError("0", "No such item")

    fun register(server: ReplacementServer) = with(server) {
        handle("get_coin_price_list") { call -> AccountHandlers.page(call, call.state.coinPrices.map { it.asJsonObject }) }
        handle("android_buy_coins") { call ->
            val user = call.user()
            paid(call)
            user.coins += find(call.state.coinPrices, "price_id", call.string("item")).get("coins_count").asInt
            number("coins_count", user.coins)
        }
        handle("android_buy_vip") { call ->
            val user = call.user()
            paid(call)
            val months = find(call.state.vipPrices, "price_id", call.string("item")).get("months").asLong
            val start = maxOf(System.currentTimeMillis() / 1000, user.field("vip_expiry_date").toLongOrNull() ?: 0)
            user.set("is_vip", "1")
            // The trial (months 0) lasts a week.
            user.set("vip_expiry_date", (start + if (months == 0L) 7 * 86400 else months * 30 * 86400).toString())
            user.state.addProperty("is_purchased_vip", "1")
            number("vip_expiry_date", user.field("vip_expiry_date"))
        }
        // A store purchase left unconsumed: its receipt, once paid, is settled here.
        handle("consume_promotion") { call ->
            call.user()
            paid(call)
            JsonObject()
        }

        handle("task_list") { call ->
            val done = call.state.completedTasks[call.user().id].orEmpty()
            AccountHandlers.page(call, call.state.tasks.map { it.asJsonObject.deepCopy() }.onEach { task ->
                task.addProperty("complete", if (task.get("task_id").asString in done) "1" else "0")
            })
        }
        handle("complete_task") { call ->
            val user = call.user()
            val task = find(call.state.tasks, "task_id", call.string("task_id"))
            if (!call.state.completedTasks.getOrPut(user.id) { mutableSetOf() }.add(call.string("task_id"))) {
                throw ApiError("0", "This task is already done")
            }
            user.coins += task.get("coins").asInt
            number("success", 1)
        }

        handle("get_feature_price_list") { call -> AccountHandlers.page(call, call.state.featurePrices.map { it.asJsonObject }) }
        handle("buy_feature") { call ->
            val user = call.user()
            val feature = find(call.state.featurePrices, "feature_id", call.string("feature_id"))
            val price = feature.get("price").asInt
            if (user.coins < price) throw ApiError("0", "Not enough coins")
            call.state.spend(user, price)
            val start = maxOf(System.currentTimeMillis() / 1000, user.state.get("feature_expiry_date")?.asString?.toLongOrNull() ?: 0)
            user.state.addProperty("feature_expiry_date", (start + feature.get("effective_duration").asLong).toString())
            number("coins_count", user.coins)
        }
    }
}
