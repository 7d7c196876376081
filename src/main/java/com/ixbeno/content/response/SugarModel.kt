package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One sent or received sugar; the code reads none of its fields yet. */
class SugarModel : BaseContent()
