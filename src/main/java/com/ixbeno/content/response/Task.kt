package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One free-coin task; the code reads none of its fields yet. */
class Task : BaseContent()
