/*
 * Records a "login_success" analytics event with the given label, using the application context.
 */
package duia.duiaapp.login.core.helper

import com.evdanix.tool_core.helper.AppContextHolder
import standin.umeng.UmengStandIn

object UmengTJHelper {
    @JvmStatic
    fun tjLoginSuccessUmg(label: String) {
        UmengStandIn.onEvent(AppContextHolder.getContext(), "login_success", label)
    }
}
