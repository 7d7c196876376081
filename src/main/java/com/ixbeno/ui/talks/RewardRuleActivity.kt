/*
 * Shows a static page whose text is the reward_rule_content string, filled with the coin count
 * from the shared parameters.
 */
package com.ixbeno.ui.talks

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.parameters
import com.ixbeno.ui.base.EmptyActivity
import org.jetbrains.anko.startActivity

/** How answers to talks earn coins, with the amount the server's parameters give. */
class RewardRuleActivity : EmptyActivity() {

    override val layoutId = R.layout.activity_reward_rule

    /**
     * The getter ignores the backing field, so the title always comes from the reward_rule string,
     * whatever is assigned.
     */
    override var pageTitle: String? = null
        get() = getString(R.string.reward_rule)

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(ViewIds.content).text = getString(R.string.reward_rule_content, parameters.sudytalks_answer_receive_coins)
    }

    companion object {
        fun newInstance(context: Context) = context.startActivity<RewardRuleActivity>()
    }
}
