package com.evdanix.onlineconfig.api

import com.blankj.utilcode.util.SPUtils

object OnlineConfigCache {

    /** Forgets the stored online config. */
    fun clear() {
        SPUtils.getInstance(OnlineConfigHelper.SP_NAME).clear()
    }
}
