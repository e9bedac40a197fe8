/*
 * Reads per-build settings from the app's resources through the application context, via one
 * shared instance.
 */
package config

import com.evdanix.qbankapp.appqbank.R
import com.evdanix.tool_core.helper.AppContextHolder

/** Build-time app settings from resources (integer app_type, string wx_app_id). */
class AppConfigHelper private constructor() {

    /**
     * Read on every call; ServiceGenerator sends it as each request's appType header.
     */
    fun getAppType(): Int = AppContextHolder.getContext().resources.getInteger(R.integer.app_type)

    fun getWxAppId(): String = AppContextHolder.getContext().getString(R.string.wx_app_id)

    companion object {
        private val instance = AppConfigHelper()

        @JvmStatic
        fun getInstance(): AppConfigHelper = instance
    }
}
