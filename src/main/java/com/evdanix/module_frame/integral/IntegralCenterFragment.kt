/*
 * Fills the tab from two independent requests made through IntegralAExportHelper, sign info and
 * balance. Each one updates its own text views when it answers, in either order. The fragment
 * attaches itself to the helper in onCreate so that reFreshIntegralCenterFragment can reach it. It
 * loads once when its view is built and reloads unforced each time AQbankMainActivity shows it
 * again.
 */
package com.evdanix.module_frame.integral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.tool_core.helper.ToastHelper

/** The points tab: points, today's sign state, balance. */
class IntegralCenterFragment : Fragment() {
    private lateinit var points: TextView
    private lateinit var sign: TextView
    private lateinit var balance: TextView
    private lateinit var prompt: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IntegralAExportHelper.getInstance().attach(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.aqbank_fragment_integral, container, false)
        points = view.findViewById(R.id.integral_tv_points)
        sign = view.findViewById(R.id.integral_tv_sign)
        balance = view.findViewById(R.id.integral_tv_balance)
        prompt = view.findViewById(R.id.integral_tv_prompt)
        // The prompt starts hidden and only a forced refresh shows it, while today is unsigned.
        prompt.visibility = View.GONE
        refresh(false, inflater)
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh(false)
    }

    /** Reloads; [force] shows "今日还未签到" when today is not checked in. */
    fun refresh(force: Boolean) {
        // Before onCreateView, or once detached, the call is dropped, since reading the lateinit
        // views would otherwise throw.
        if (isAdded && ::points.isInitialized) refresh(force, layoutInflater)
    }

    private fun refresh(force: Boolean, inflater: LayoutInflater) {
        val helper = IntegralAExportHelper.getInstance()
        helper.signInfo(object : IntegralSignStateListener {
            override fun signInfo(code: Int, signState: Int, integral: Int, canReSignaMonthNum: Int) {
                points.text = "积分：$integral"
                // Sign states 1 and 2 both count as signed; any other value, such as 0, counts as
                // not signed.
                val signed = signState == 1 || signState == 2
                sign.text = if (signed) "今日已签到" else "今日未签到"
                if (signed) {
                    prompt.visibility = View.GONE
                } else if (force) {
                    prompt.text = "今日还未签到"
                    prompt.visibility = View.VISIBLE
                    ToastHelper.showToast("今日还未签到")
                }
            }

            override fun signErroOrException(signStateInfo: IntegralSignStateListener.StateInfo?, errorMsg: String?) {
                // Only the sign text shows the failure; the points text keeps its last value.
                sign.text = errorMsg ?: ""
            }
        }, inflater)
        helper.getUserBalanceInfo(object : IntegralUserBalanceListener {
            override fun userBalanceInfo(code: Int, amount: Float, getState: Int, lastMonthAmount: Float) {
                balance.text = "余额：¥$amount"
            }

            override fun signErroOrException(signStateInfo: IntegralSignStateListener.StateInfo?, errorMsg: String?) {
                // A failed balance request shows a fixed zero amount; a successful amount of 12.5
                // shows as ¥12.5.
                balance.text = "余额：¥0.0"
            }
        })
    }
}
