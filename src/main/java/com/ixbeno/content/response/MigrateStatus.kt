package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** Whether the app moved to another one: status "1" tells the user, "2" also keeps telling later screens. */
data class MigrateStatus(var status: String = "0") : BaseContent()
