package com.ixbeno.content.other

/** The extra of a chat message about a sent sugar. */
data class SendSugarRich(var sugar_id: String = "")
