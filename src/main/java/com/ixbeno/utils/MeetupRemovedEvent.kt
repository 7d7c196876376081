/*
 * The id of a removed meetup; equality compares only that id.
 */
package com.ixbeno.utils

data class MeetupRemovedEvent(val id: String)
