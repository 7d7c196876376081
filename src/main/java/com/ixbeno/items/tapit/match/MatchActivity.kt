/*
 * Shows a match screen that pairs another user's avatar, taken from the launching intent, with the
 * signed-in user's avatar. It offers three actions: message that user, open their profile, or
 * close the screen. The user's identity comes from string extras read lazily, so the intent is
 * only read when initBinding or a click handler first uses them. initView styles the buttons and
 * turns off the enter animation, initBinding loads the images and wires the clicks, and finish
 * turns off the exit animation.
 */
package com.ixbeno.items.tapit.match

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.dp
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.utils.AvatarTransform
import com.ixbeno.utils.MatchAvatarTransformPosition
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.rong.IMUtil
import top.defaults.drawabletoolbox.DrawableBuilder

class MatchActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val layoutId: Int = R.layout.activity_match

    override val viewModel: ActivityViewModel =
        ActivityViewModel()

    /**
     * Each extra falls back to an empty string when absent. The keys are "data" for the id,
     * "data1" for the avatar and "data2" for the name, which is not the order the properties are
     * declared in.
     */
    private val userId by lazy {
        intent.getStringExtra("data") ?: ""
    }

    private val username by lazy {
        intent.getStringExtra("data2") ?: ""
    }

    private val avatar by lazy {
        intent.getStringExtra("data1") ?: ""
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the screen closes without the default exit animation,
        // matching the same call in initView for entry.
        overridePendingTransition(0, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        overridePendingTransition(0, 0)
        // Both buttons get rounded, solid backgrounds built in code, coloured from the c1 and c4
        // resources.
        findViewById<TextView>(ViewIds.message).background =
            DrawableBuilder()
                .solidColor(R.color.c1.color)
                .rounded()
                .build()
        findViewById<TextView>(ViewIds.continueTapit).background =
            DrawableBuilder()
                .solidColor(R.color.c4.color)
                .rounded()
                .build()
        findViewById<ImageView>(ViewIds.likeIcon).setOnClickListener { }
    }

    override fun initBinding() {
        // The left avatar belongs to the matched user and is shaped by AvatarTransform with a
        // bottom-right position; the female placeholder shows while it loads.
        GlideBuilder(findViewById<ImageView>(ViewIds.leftAvatar), avatar).apply {
            transform(
                AvatarTransform(
                    20.dp.toInt(),
                    31.dp.toInt()
                    , MatchAvatarTransformPosition.BottomRight
                )
            )
            placeholder(R.mipmap.pic_match_female)
        }.load()

        // The right avatar is the signed-in user's, shaped the same way but with a top-left
        // position; if getUser() returns null, a null URL is passed to GlideBuilder.
        GlideBuilder(
            findViewById<ImageView>(ViewIds.rightAvatar),
            UserService.getUser()?.avatar
        ).apply {
            transform(
                AvatarTransform(
                    20.dp.toInt(),
                    31.dp.toInt()
                    , MatchAvatarTransformPosition.TopLeft
                )
            )
            placeholder(R.mipmap.pic_match_male)
        }.load()

        findViewById<TextView>(ViewIds.continueTapit).setOnClickListener { finish() }
        // Opens a private chat with the matched user, using the id and name extras.
        findViewById<TextView>(ViewIds.message).setOnClickListener {
            IMUtil.startPrivateChat(
                this,
                userId,
                username
            )
        }

        val leftAvatar = findViewById<ImageView>(ViewIds.leftAvatar)
        val rightAvatar = findViewById<ImageView>(ViewIds.rightAvatar)

        // Tapping either avatar, including the user's own on the right, opens the matched user's
        // profile.
        listOf(leftAvatar, rightAvatar).forEach {
            it.setOnClickListener {
                UserProfileActivity.start(this, userId)
            }
        }

    }

}
