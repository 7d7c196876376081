package com.ixbeno.utils.enums

/** How a member is verified: not at all, by a beauty photo, or by income. */
enum class VerifyType { NONE, BEAUTY, INCOME }
