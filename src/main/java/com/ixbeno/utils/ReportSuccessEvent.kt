/*
 * A signal that a report was sent; it carries no data.
 */
package com.ixbeno.utils

object ReportSuccessEvent
