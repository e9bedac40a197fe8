/*
 * Shows whether personalised recommendation is on, read from SPUtils file "qbank-setting". It
 * re-reads the setting when a type-1 QbankHomePageStateChangeEventVo arrives through EventBus,
 * such as one posted by QbankTransferHelper.notifyHomePageStateChange.
 */
package com.evdanix.qbank_transfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbank_transfer.bean.QbankHomePageStateChangeEventVo
import com.evdanix.qbankapp.appqbank.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The question-bank tab: the recommendation setting. */
class QbankHomeFragment : Fragment() {
    private lateinit var individuation: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate until onDestroy, so events can arrive before the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistering releases EventBus's reference to this fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.aqbank_fragment_home, container, false)
        individuation = view.findViewById(R.id.home_tv_individuation)
        showIndividuation()
        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomePageStateChange(event: QbankHomePageStateChangeEventVo) {
        // Other event types are ignored; the initialisation check skips events that arrive before
        // onCreateView.
        if (event.type == 1 && ::individuation.isInitialized) showIndividuation()
    }

    private fun showIndividuation() {
        // An unset key reads as on.
        val on = SPUtils.getInstance("qbank-setting").getBoolean("qbank_is_show_individuation", true)
        individuation.text = if (on) "个性化推荐：已开启" else "个性化推荐：已关闭"
    }
}
