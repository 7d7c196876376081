package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** Reply to consuming a promotion purchase; only its arrival matters. */
class PromotionResult : BaseContent()
