package com.ixbeno.items.profile

import android.view.View
import com.torririx.base.util.ex.EventBus
import com.ixbeno.utils.SugarTapped

/**
 * One shared, stateless listener for all rows. It only posts SugarTapped.
 */
object SugarClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        EventBus.post(SugarTapped)
    }

}
