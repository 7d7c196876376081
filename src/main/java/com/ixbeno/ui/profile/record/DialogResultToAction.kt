/*
 * Maps every dialog result to a ClickDelete action, whatever button the value names.
 */
package com.ixbeno.ui.profile.record

import io.reactivex.functions.Function
import com.torririx.base.dialog.DialogAction
import com.ixbeno.utils.ClickDelete

object DialogResultToAction : Function<DialogAction, ClickDelete> {
    override fun apply(t: DialogAction): ClickDelete = ClickDelete
}
