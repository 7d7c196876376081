/*
 * Wraps an event name string in its own type, usually stored unboxed.
 */
package com.ixbeno.utils

@JvmInline
value class EventName(val event: String)
