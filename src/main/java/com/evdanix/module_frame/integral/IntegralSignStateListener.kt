/*
 * Callbacks of IntegralAExportHelper.signInfo; signErroOrException gets a null StateInfo when no
 * answer arrived at all.
 */
package com.evdanix.module_frame.integral

interface IntegralSignStateListener {
    fun signInfo(code: Int, signState: Int, integral: Int, canReSignaMonthNum: Int)
    fun signErroOrException(signStateInfo: StateInfo?, errorMsg: String?)

    /** A failed answer's code and message. */
    class StateInfo(val code: Int, val message: String?)
}
