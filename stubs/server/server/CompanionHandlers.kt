// Part of the replacement backend (stubs/server): companion applications, their service prices,
// companion orders (coins held from payment until the order ends) and the companions' earnings and
// withdrawals.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * An order of a daddy ([buyerId]) for one of a companion's ([sellerId]) services. Status as the
 * app's order rows read it: "0" unpaid, "1" paid (waiting for the companion), "2" refused,
 * "3" cancelled, "4" confirmed, "5" appealed while confirmed, "6" finished, "7" appealed once
 * finished. appealStatus: "0" none, "3" under review ("1" approved, "2" not approved).
 */
class CompanionOrder(val id: String, val buyerId: String, val sellerId: String, val service: JsonObject, val createTime: Long) {
    var status = "0"
    var appealStatus = "0"
    var appeal = ""
    val cost: Int get() = service.get("cost").asString.toInt()
}

object CompanionHandlers {

    /** Statuses while the two users may chat about the order. */
    private val open = setOf("1", "4")

    /** Whether the two users have an order in service (paid or confirmed), so they may chat. */
    fun inService(state: State, one: UserRecord, other: UserRecord) =
        state.orders.any { it.status in open && setOf(it.buyerId, it.sellerId) == setOf(one.id, other.id) }

    private fun success() = JsonObject().apply { addProperty("success", "1") }

    private fun coins(user: UserRecord) = JsonObject().apply { addProperty("coins_count", user.coins.toString()) }

    /**
     * A daddy's order of one of [companion]'s services: the app has no request that places one,
     * so the backend places it (as its chat does) and the daddy then pays it in the order list.
     */
    fun placeOrder(state: State, daddy: UserRecord, companion: UserRecord, priceId: String): CompanionOrder {
        if (companion.field("companion_status") != "2") throw ApiError("50084", "This companion takes no orders")
        val service = companion.detail.getAsJsonArray("companion_services")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("price_id").asString == priceId }
            ?: throw ApiError("50084", "This companion offers no such service")
        return CompanionOrder((state.orders.size + 1).toString(), daddy.id, companion.id, service, System.currentTimeMillis() / 1000)
            .also { state.orders.add(it) }
    }

    /** The balance of a companion's earnings, in dollars. */
    fun balance(state: State, user: UserRecord): Double = state.transactions[user.id]?.lastOrNull()?.get("balance")?.asDouble ?: 0.0

    /** Adds a row to [user]'s history: type "0" income, "1" withdrawal; the balance moves by it. */
    fun addTransaction(state: State, user: UserRecord, type: String, amount: Double) {
        val balance = balance(state, user) + if (type == "1") -amount else amount
        state.transactions.getOrPut(user.id) { mutableListOf() }.add(JsonObject().apply {
            addProperty("transaction_time", (System.currentTimeMillis() / 1000).toString())
            addProperty("type", type)
            addProperty("count", money(amount))
            addProperty("balance", money(balance))
        })
    }

    private fun money(value: Double) = "%.2f".format(java.util.Locale.US, value)

    /** The order row as [viewer] sees it: the other user of the order. */
    private fun row(state: State, order: CompanionOrder, viewer: UserRecord) = JsonObject().apply {
        val other = state.users.getValue(if (order.buyerId == viewer.id) order.sellerId else order.buyerId)
        addProperty("user_id", other.id)
        addProperty("order_id", order.id)
        addProperty("avatar", other.field("avatar"))
        addProperty("realname", other.field("realname"))
        addProperty("time", order.service.get("duration").asString)
        addProperty("status", order.status)
        addProperty("appeal_status", order.appealStatus)
        addProperty("create_time", order.createTime.toString())
        addProperty("type", order.service.get("type").asString)
        addProperty("cost", order.cost.toString())
    }

    /** The order of this request, if [user] is its buyer (or seller) and it is in one of [from]. */
    private fun order(call: Call, user: UserRecord, buyer: Boolean, vararg from: String): CompanionOrder {
        val order = call.state.orders.firstOrNull { it.id == call.string("order_id") } ?: throw ApiError("50084", "No such order")
        if ((if (buyer) order.buyerId else order.sellerId) != user.id) throw ApiError("50084", "This is not your order")
        if (order.status !in from) throw ApiError("50084", "The order can no longer be changed")
        return order
    }

    fun register(server: ReplacementServer) = with(server) {
        handle("get_service_price_list") { it.state.servicePrices }
        handle("submit_companion") { call ->
            val user = call.user()
            if (user.field("type") == "d") throw ApiError("50084", "Only a baby can be a companion")
            val voice = call.files.firstOrNull { it.name == "voice" }?.let { fileUrl(call.state.keepFile(it)) }
                ?: user.detail.get("companion_voice")?.asString ?: ""
            val fields = listOf("voice_length", "contact_type", "contact_content", "services", "start_time", "end_time", "language", "occupation")
            if (voice.isEmpty() || fields.any { call.string(it).isEmpty() }) throw ApiError("0", "The application is missing a part")
            val chosen = call.string("services").split(",")
            val services = JsonArray().apply {
                call.state.servicePrices.map { it.asJsonObject }.filter { it.get("price_id").asString in chosen }.forEach { add(it) }
            }
            call.state.companionApplications[user.id] = call.body.deepCopy()
            user.detail.addProperty("companion_voice", voice)
            user.detail.addProperty("companion_voice_length", call.string("voice_length"))
            user.detail.addProperty("companion_language", call.string("language"))
            user.detail.add("companion_services", services)
            // The application waits for the backend's review ("2" passed, "3" refused).
            user.set("companion_status", "1")
            success()
        }
        // The profile's voice, kept with the detail where the profile reads it.
        handle("upload_record") { call ->
            val user = call.user()
            val file = call.files.firstOrNull { it.name == "voice" } ?: throw ApiError("0", "No recording was sent")
            JsonObject().apply {
                addProperty("voice_id", file.fileName)
                addProperty("voice_url", fileUrl(call.state.keepFile(file)))
                addProperty("voice_length", call.string("voice_length"))
            }.also { voice -> voice.entrySet().forEach { (name, value) -> user.detail.add(name, value) } }
        }

        handle("get_order_list") { call ->
            val user = call.user()
            val mine = call.state.orders.filter { user.id == it.buyerId || user.id == it.sellerId }.reversed()
            AccountHandlers.page(call, mine.map { row(call.state, it, user) })
        }
        handle("get_companion_chat_list") { call ->
            val user = call.user()
            JsonArray().apply {
                call.state.orders.filter { it.status in open && (user.id == it.buyerId || user.id == it.sellerId) }
                    .forEach { add(row(call.state, it, user)) }
            }
        }
        // The coins are held from payment until the order is finished (paid to the companion) or
        // ends otherwise (back to the daddy).
        handle("pay_order") { call ->
            val user = call.user()
            val order = order(call, user, true, "0")
            if (user.coins < order.cost) throw ApiError("50091", "Not enough coins")
            call.state.spend(user, order.cost)
            order.status = "1"
            coins(user)
        }
        handle("cancel_order") { call ->
            val user = call.user()
            val order = order(call, user, true, "0", "1")
            if (order.status == "1") call.state.spend(user, -order.cost)
            order.status = "3"
            coins(user)
        }
        handle("refuse_order") { call ->
            val order = order(call, call.user(), false, "1")
            call.state.spend(call.state.users.getValue(order.buyerId), -order.cost)
            order.status = "2"
            success()
        }
        handle("confirm_order") { call ->
            order(call, call.user(), false, "1").status = "4"
            success()
        }
        handle("finish_order") { call ->
            val user = call.user()
            val order = order(call, user, false, "4")
            order.status = "6"
            addTransaction(call.state, user, "0", order.cost * call.state.dollarsPerCoin)
            success()
        }
        handle("appeal_order") { call ->
            // Type "0" appeals a confirmed order, "1" a finished one.
            val confirmed = call.string("type") == "0"
            val order = order(call, call.user(), true, if (confirmed) "4" else "6")
            if (call.string("content").isBlank()) throw ApiError("0", "Say what went wrong")
            order.status = if (confirmed) "5" else "7"
            order.appealStatus = "3"
            order.appeal = call.string("content")
            success()
        }

        handle("get_balance") { call -> JsonObject().apply { addProperty("balance", money(balance(call.state, call.user()))) } }
        handle("get_withdraw_history") { call ->
            val rows = call.state.transactions[call.user().id].orEmpty().reversed()
            AccountHandlers.page(call, rows)
        }
        handle("submit_withdraw") { call ->
            val user = call.user()
            val amount = call.string("amount").toDoubleOrNull() ?: throw ApiError("0", "Enter an amount")
            if (listOf("account", "bank", "name").any { call.string(it).isBlank() }) throw ApiError("0", "The bank details are missing")
            if (amount < 100) throw ApiError("50092", "The least you can withdraw is $100")
            if (amount > balance(call.state, user)) throw ApiError("50093", "The amount is more than your balance")
            addTransaction(call.state, user, "1", amount)
            call.state.withdrawals.add(call.body.deepCopy().apply { addProperty("user_id", user.id) })
            success()
        }
    }
}
