/*
 * A logout signal; as an object it carries no data.
 */
package com.ixbeno.utils

object LogoutEvent
