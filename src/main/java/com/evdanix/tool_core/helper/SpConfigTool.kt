package com.evdanix.tool_core.helper

import com.blankj.utilcode.util.SPUtils

/** The phone a verification code was last sent to, its countdown and the verifying flag. */
object SpConfigTool {
    private fun sp() = SPUtils.getInstance("sp_config_tool")

    @JvmStatic
    fun retrieve(): String? = sp().getString("phone", null)

    @JvmStatic
    fun retrieveOpenID(value: String?) {
        sp().put("phone", value)
    }

    @JvmStatic
    fun retrieveTime(seconds: Int) {
        sp().put("time", seconds)
    }

    @JvmStatic
    fun setVerifying(verifying: Boolean) {
        sp().put("verifying", verifying)
    }
}
