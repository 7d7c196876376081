/*
 * Header row for the location list that declares only its layout, with no bind override.
 */
package com.ixbeno.items.common

import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.sudy.cougar.R

class LbsLocationHeaderView : IDefaultView<LbsLocationHeaderModel> {

    override val layoutId get() = R.layout.item_lbs_location_header
}
