/*
 * Shows the add-bank-card screen. It switches the status bar to dark text and inflates
 * add_bankcard_activity, and holds no other logic.
 */
package com.norlario.cherongyi.active.item4_mine.bankcard

import android.os.Bundle

import com.norlario.cherongyi.R
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.util.WindowUtil

/**添加银行卡
 */
class AddBankcardActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarTextBlack(activity)
        setContentView(R.layout.add_bankcard_activity)
    }
}
