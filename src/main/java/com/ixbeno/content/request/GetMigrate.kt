/*
 * Parameterless request for the "get_migrate" call, typed to a MigrateStatus reply, with the
 * inherited key.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.MigrateStatus

class GetMigrate : RequestModel<MigrateStatus>() {

    override val api_name: String = "get_migrate"

    override fun response(): Class<MigrateStatus> = MigrateStatus::class.java
}
