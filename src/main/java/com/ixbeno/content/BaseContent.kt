package com.ixbeno.content

/**
 * What the server sends or is sent: every request model and every reply's data.
 */
open class BaseContent
