/*
 * Fetches the online config map in the background and merges it into SPUtils storage. Readers go
 * through getConfigParams, which only reads storage, so fetched values appear only after a refresh
 * has answered.
 */
package com.evdanix.onlineconfig.api

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator

/** Online config: `config/online` entries kept in SPUtils("online_config"). */
class OnlineConfigHelper private constructor() {

    /** The stored value, "" when unset; [context] is not used. */
    fun getConfigParams(context: Context?, key: String): String =
        SPUtils.getInstance(SP_NAME).getString(key, "")

    /**
     * Merges without clearing: stored {a=1, b=2} plus an answer {b=3, c=4} gives {a=1, b=3, c=4};
     * on failure the stored values stay.
     */
    fun refresh() {
        ServiceGenerator.getService(AppApi::class.java).onlineConfig()
            .compose(RxSchedulers.compose<Map<String, String>>())
            .subscribe(object : BaseObserver<Map<String, String>>() {
                override fun onSuccess(t: Map<String, String>) {
                    val sp = SPUtils.getInstance(SP_NAME)
                    for ((key, value) in t) sp.put(key, value)
                }
            })
    }

    companion object {
        /**
         * Internal so that OnlineConfigCache.clear empties the same file.
         */
        internal const val SP_NAME = "online_config"
        private val instance = OnlineConfigHelper()

        @JvmStatic
        fun getInstance(): OnlineConfigHelper = instance
    }
}
