package com.ixbeno.items.common

import com.adgvcxz.recyclerviewmodel.IDefaultView as c_2
import com.sudy.cougar.R

/**
 * Header row with only a layout; it binds no data.
 */
class LbsLocationHeaderView : c_2<LbsLocationHeaderModel> {

    override val layoutId get() = R.layout.item_lbs_location_header
}
