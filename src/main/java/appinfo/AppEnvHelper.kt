/*
 * Every getter re-reads SPUtils file "app_env", so a stored value replaces the resource default
 * from the next call on. getEnvCode gives RELEASE_CODE only for the exact name "release", and 0
 * for any other name.
 */
package appinfo

import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.tool_core.helper.AppContextHolder

/** Environment and back-end address: stored settings (SPUtils "app_env"), resources as default. */
object AppEnvHelper {
    const val RELEASE_CODE = 258546

    @JvmStatic
    fun getEnvName(): String = SPUtils.getInstance("app_env")
        .getString("env", AppContextHolder.getContext().getString(R.string.app_env))

    @JvmStatic
    fun getEnvCode(): Int = if (getEnvName() == "release") RELEASE_CODE else 0

    @JvmStatic
    fun getApiBaseUrl(): String = SPUtils.getInstance("app_env")
        .getString("api_base_url", AppContextHolder.getContext().getString(R.string.api_base_url))
}
