package com.ixbeno.ui.message

import android.os.Bundle
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.EmptyActivity

/**
 * Tips screen the user must accept. Back is blocked, so Agree is the only way out.
 */
class SugarTipsActivity : EmptyActivity() {

    override val layoutId = R.layout.activity_sugar_tips


    override fun initView(bundle: Bundle?) {
        super.initView(bundle)

        // Agree stays disabled until all four switches are on.
        findViewById<TextView>(ViewIds.agree).isEnabled = false

        findViewById<TextView>(ViewIds.agree).setOnClickListener {
            // With no preferences available the flag is not saved, but the screen still closes.
            val editor = UserService.getPrefs()?.edit()
            if (editor != null) {
                // The key is stored exactly as spelled here, and readers must use the same string.
                editor.putBoolean("SugatTips", true)
                editor.apply()
            }
            finish()
        }

        // Each listener rereads all four switches instead of using its own checked value. The
        // result is the same whatever order they are toggled in.
        findViewById<SwitchMaterial>(ViewIds.backInfoSwitch).setOnCheckedChangeListener { _, checked ->
            findViewById<TextView>(ViewIds.agree).isEnabled = findViewById<SwitchMaterial>(ViewIds.backInfoSwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.tryStaySwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.trySellingSwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.escortSwitch).isChecked
        }

        findViewById<SwitchMaterial>(ViewIds.tryStaySwitch).setOnCheckedChangeListener { _, checked ->
            findViewById<TextView>(ViewIds.agree).isEnabled = findViewById<SwitchMaterial>(ViewIds.backInfoSwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.tryStaySwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.trySellingSwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.escortSwitch).isChecked
        }

        findViewById<SwitchMaterial>(ViewIds.trySellingSwitch).setOnCheckedChangeListener { _, checked ->
            findViewById<TextView>(ViewIds.agree).isEnabled = findViewById<SwitchMaterial>(ViewIds.backInfoSwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.tryStaySwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.trySellingSwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.escortSwitch).isChecked
        }

        findViewById<SwitchMaterial>(ViewIds.escortSwitch).setOnCheckedChangeListener { _, checked ->
            findViewById<TextView>(ViewIds.agree).isEnabled = findViewById<SwitchMaterial>(ViewIds.backInfoSwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.tryStaySwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.trySellingSwitch).isChecked && findViewById<SwitchMaterial>(ViewIds.escortSwitch).isChecked
        }

        // Type D users get a different set of texts for all four tips.
        if (UserService.isTypeD()) {
            findViewById<TextView>(ViewIds.tip1).setText(R.string.this_is_a_dating_app)
            findViewById<TextView>(ViewIds.tipDescription1).setText(R.string.it_s_about_relationships)
            findViewById<TextView>(ViewIds.tip2).setText(R.string.dont_be_rude)
            findViewById<TextView>(ViewIds.tipDescription2).setText(R.string.sudy_reserves)
            findViewById<TextView>(ViewIds.tip3).setText(R.string.try_to_be_more_active)
            findViewById<TextView>(ViewIds.tipDescription3).setText(R.string.sugar_babies_are_often_enthusiatic)
            findViewById<TextView>(ViewIds.tip4).setText(R.string.relax_and_enjoy_the_attention)
            findViewById<TextView>(ViewIds.tipDescription4).setText(R.string.you_are_more_popular_than_you_thought)
        }
    }

    /**
     * Not calling super swallows the back press.
     */
    override fun onBackPressed() {
        // 禁止返回
    }

}
