/*
 * A signal that hot moments should reload; it carries no data.
 */
package com.ixbeno.utils

object RefreshHotMoments
