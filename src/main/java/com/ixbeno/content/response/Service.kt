package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A companion service on a profile; the code reads none of its fields yet. */
class Service : BaseContent()
