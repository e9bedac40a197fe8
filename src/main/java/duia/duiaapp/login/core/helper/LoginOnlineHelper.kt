package duia.duiaapp.login.core.helper

import com.evdanix.onlineconfig.api.OnlineConfigHelper
import com.evdanix.tool_core.helper.AppContextHolder

class LoginOnlineHelper private constructor() {

    /** One-key login is on when the online config "onekey_login_open" is "true". */
    fun isOpenOnekeyLogin(): Boolean =
        OnlineConfigHelper.getInstance().getConfigParams(AppContextHolder.getContext(), "onekey_login_open") == "true"

    companion object {
        private val instance = LoginOnlineHelper()

        @JvmStatic
        fun getInstance(): LoginOnlineHelper = instance
    }
}
