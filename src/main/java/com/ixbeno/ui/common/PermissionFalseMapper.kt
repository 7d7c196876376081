/*
 * Function that maps every message permission to false, whatever its value.
 */
package com.ixbeno.ui.common

import com.ixbeno.utils.enums.MessagePermission

object PermissionFalseMapper : (MessagePermission) -> Boolean {
    override fun invoke(predicate: MessagePermission): Boolean = false
}
