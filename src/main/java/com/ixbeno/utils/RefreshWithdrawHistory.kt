/*
 * A signal that the withdraw history should reload; it carries no data.
 */
package com.ixbeno.utils

object RefreshWithdrawHistory
