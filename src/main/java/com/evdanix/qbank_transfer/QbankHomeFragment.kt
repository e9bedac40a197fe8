package com.evdanix.qbank_transfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import appinfo.QbankUserHelper
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbank_transfer.bean.HomeUserInfoTransferVo
import com.evdanix.qbank_transfer.bean.QbankHomePageStateChangeEventVo
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.qbankapp.appqbank.utils.LoginJumpHelper
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The question-bank tab: the user's counts, the recommendation setting, the three lists. */
class QbankHomeFragment : Fragment() {
    private lateinit var counts: TextView
    private lateinit var individuation: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.aqbank_fragment_home, container, false)
        counts = view.findViewById(R.id.home_tv_counts)
        individuation = view.findViewById(R.id.home_tv_individuation)
        view.findViewById<View>(R.id.home_btn_wrong).setOnClickListener {
            ifLogin { QbankTransferHelper.toWrongSet(mutableMapOf<String, Any?>("type" to 0, "mId" to moduleId())) }
        }
        view.findViewById<View>(R.id.home_btn_collect).setOnClickListener {
            ifLogin { QbankTransferHelper.toCollectSet(mutableMapOf<String, Any?>("type" to 0, "mId" to moduleId())) }
        }
        view.findViewById<View>(R.id.home_btn_record).setOnClickListener { ifLogin { QbankTransferHelper.toRecord() } }
        showIndividuation()
        return view
    }

    override fun onResume() {
        super.onResume()
        loadCounts()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) loadCounts()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomePageStateChange(event: QbankHomePageStateChangeEventVo) {
        if (event.type == 1 && ::individuation.isInitialized) showIndividuation()
    }

    private fun showIndividuation() {
        val on = SPUtils.getInstance("qbank-setting").getBoolean("qbank_is_show_individuation", true)
        individuation.text = if (on) "个性化推荐：已开启" else "个性化推荐：已关闭"
    }

    private fun loadCounts() {
        if (!::counts.isInitialized) return
        if (!LoginUserInfoHelper.getInstance().isLogin) {
            showCounts(0, 0, 0)
            return
        }
        val skuId = QbankUserHelper.getSkuId(context)
        QbankTransferHelper.getInstance().getHomeUserInfo(skuId, moduleId(), object : TransferCallback<HomeUserInfoTransferVo> {
            override fun onSuccess(data: HomeUserInfoTransferVo) =
                showCounts(data.errorTotalNum, data.collectTotalNum, data.recordCount)

            override fun onError() {}
        })
    }

    private fun showCounts(wrong: Int, collect: Int, record: Int) {
        counts.text = "错题 $wrong · 收藏 $collect · 做题记录 $record"
    }

    private fun moduleId(): Long = QbankUserHelper.getModuleId(context, QbankUserHelper.getSkuId(context))

    private fun ifLogin(action: () -> Unit) {
        if (LoginUserInfoHelper.getInstance().isLogin) {
            action()
        } else {
            LoginJumpHelper.toLogin(context, QbankUserHelper.getSkuId(context).toInt(), "tiku_index", "r_tiku")
        }
    }
}
