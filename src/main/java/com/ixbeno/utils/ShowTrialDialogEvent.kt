/*
 * A signal to show the trial dialog; it carries no data.
 */
package com.ixbeno.utils

object ShowTrialDialogEvent
