/*
 * An empty singleton object, with one shared instance and no members.
 */
package com.ixbeno.utils

object InstanceHolder
