/*
 * Builds a wap page link from PayCreater's current credentials.
 */
package pay.freelogin

import android.net.Uri
import appinfo.AppEnvHelper
import pay.clientZfb.paypost.creater.PayCreater

object WapJumpUtils {

    /** base URL + `wap/<type>?appType=&psw=&deviceId=`, credentials from PayCreater. */
    fun getWapUrl(type: String, free: WapLoginFree): String {
        // PayCreater.init must have run first, since callBack is lateinit and reading it earlier
        // throws.
        val info = PayCreater.getInstance().callBack.wapUserInfo
        // The base URL is joined as it is, so it must end with '/'; a null psw or deviceId becomes
        // an empty value.
        return AppEnvHelper.getApiBaseUrl() + "wap/" + type + "?appType=" + free.getAppType() +
            "&psw=" + Uri.encode(info.psw ?: "") + "&deviceId=" + Uri.encode(info.deviceId ?: "")
    }
}
