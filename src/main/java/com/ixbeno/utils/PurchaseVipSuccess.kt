/*
 * A signal that a VIP purchase succeeded; it carries no data.
 */
package com.ixbeno.utils

object PurchaseVipSuccess
