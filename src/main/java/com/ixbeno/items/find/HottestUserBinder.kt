/*
 * Fills the hottest-user half of a weekly ranking row from a RankingUserModel. It loads a
 * circle-cropped avatar, writes the name and sugar text, and shows or hides the VIP badge. The
 * instance keeps only the row view, so each call rewrites those same child views with the new
 * model's values.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.enums.VerifyType
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.Scale

class HottestUserBinder(private val view: View) : Function1<RankingUserModel, Unit> {
    override fun invoke(model: RankingUserModel) {
        GlideBuilder(view.findViewById<ImageView>(ViewIds.item_fm_star_weekly_hottest_avatar), model.avatarUrl()).apply {
            circleCrop()
            placeholder(R.mipmap.ic_default_photo_circle)
            scale(Scale.FIT)
        }.load()
        view.findViewById<TextView>(ViewIds.item_fm_star_weekly_hottest_name).text = model.name()
        view.findViewById<TextView>(ViewIds.item_fm_star_weekly_hottest_sugar).text = model.sugar()
        view.findViewById<ImageView>(ViewIds.item_fm_star_weekly_hottest_user_vip).visibility = if (model.isVip()) View.VISIBLE else View.GONE
        // INCOME and BEAUTY both show the same beauty icon, and NONE hides the badge; any other
        // value leaves the badge's visibility and image as an earlier call set them.
        when (model.verifyType()) {
            VerifyType.INCOME, VerifyType.BEAUTY -> {
                view.findViewById<ImageView>(ViewIds.item_fm_star_weekly_hottest_user_verify).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.item_fm_star_weekly_hottest_user_verify).setImageResource(R.mipmap.ic_beauty_list)
            }
            VerifyType.NONE -> {
                view.findViewById<ImageView>(ViewIds.item_fm_star_weekly_hottest_user_verify).visibility = View.GONE
            }
            else -> {
            }
        }
    }
}
