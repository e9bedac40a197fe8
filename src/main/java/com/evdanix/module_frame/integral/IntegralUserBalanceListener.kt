/*
 * Balance callbacks; failures reuse IntegralSignStateListener.StateInfo, which is null on
 * transport errors.
 */
package com.evdanix.module_frame.integral

interface IntegralUserBalanceListener {
    fun userBalanceInfo(code: Int, amount: Float, getState: Int, lastMonthAmount: Float)
    fun signErroOrException(signStateInfo: IntegralSignStateListener.StateInfo?, errorMsg: String?)
}
