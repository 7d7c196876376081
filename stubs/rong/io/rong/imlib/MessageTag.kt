// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the tag that names a
// message type on the wire; RongIMClient's registry maps it back to the class.
package io.rong.imlib

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class MessageTag(val value: String, val flag: Int = 3)
