package com.ixbeno.items.profile

import android.view.View
import com.torririx.base.util.ex.EventBus
import com.ixbeno.utils.ClickSendSugar

/**
 * One shared, stateless listener for all rows. It only posts ClickSendSugar.
 */
object SugarClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        EventBus.post(ClickSendSugar)
    }

}
