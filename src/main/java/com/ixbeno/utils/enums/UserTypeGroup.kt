package com.ixbeno.utils.enums

/** The member types: "d" (daddy) and "b" (baby). */
object UserTypeGroup {
    fun isDaddy(type: String) = type == "d"
}
