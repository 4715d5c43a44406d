package com.norlario.cherongyi.active.item4_mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.active.item4_mine.about.AboutActivity
import com.norlario.cherongyi.active.item4_mine.bankcard.BankcardActivity
import com.norlario.cherongyi.active.item4_mine.cardealer.CarDealerActivity
import com.norlario.cherongyi.active.item4_mine.child.ChildActivity
import com.norlario.cherongyi.active.item4_mine.setting.SettingActivity
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.view.AlphaImageView

class MineFragment : Fragment() {

    /**
     * This is set in onCreateView, and the click handlers use it as the Intent context. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var hostActivity: Activity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // activity!! throws if the fragment is not attached when its view is created.
        hostActivity = activity!!
        return inflater.inflate(R.layout.mine_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run after the view exists. Calling it after onDestroyView would make
        // view!! throw.
        initData()
        initClick()
    }

    @SuppressLint("SetTextI18n")
    fun initData() {
        view!!.findViewById<TextView>(R.id.textName).text = UserModel.name
        // Company and role are joined by two spaces, a bar and two spaces, so "A" and "B" become
        // "A  |  B".
        view!!.findViewById<TextView>(R.id.textDesc).text = "${UserModel.company}  |  ${UserModel.role}"
        // The child-account button is visible only when isMainRole is true. Its listener is still
        // attached below, but a hidden button cannot be tapped.
        StringUtil.setVisible(view!!.findViewById<FrameLayout>(R.id.buttonOpenChild), UserModel.isMainRole)
    }


    private fun initClick() {
        view!!.findViewById<AlphaImageView>(R.id.buttonSetting).setOnClickListener {
            startActivity(Intent(hostActivity, SettingActivity::class.java))
        }
        view!!.findViewById<FrameLayout>(R.id.buttonBankcard).setOnClickListener {
            startActivity(Intent(hostActivity, BankcardActivity::class.java))
        }
        view!!.findViewById<FrameLayout>(R.id.buttonCarDealer).setOnClickListener {
            startActivity(Intent(hostActivity, CarDealerActivity::class.java))
        }
        view!!.findViewById<FrameLayout>(R.id.buttonOpenChild).setOnClickListener {
            startActivity(Intent(hostActivity, ChildActivity::class.java))
        }
        view!!.findViewById<FrameLayout>(R.id.buttonAbout).setOnClickListener {
            startActivity(Intent(hostActivity, AboutActivity::class.java))
        }
    }
}
