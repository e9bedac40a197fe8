// Stand-in for the carrier one-key login SDK: the SIM number comes from SPUtils("standin_carrier") "phone".
package standin.carrier

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.blankj.utilcode.util.SPUtils
import org.json.JSONObject

object CarrierStandIn {
    private val main = Handler(Looper.getMainLooper())

    /** SIM number; default 13800000001, "" means no SIM. */
    private fun phone(): String? =
        SPUtils.getInstance("standin_carrier").getString("phone", "13800000001").ifEmpty { null }

    /** Pre-fetch: `{number (masked), protocolName, protocolUrl}`, or null without a SIM. */
    fun prefetch(context: Context, cb: (json: String?) -> Unit) {
        val json = phone()?.let {
            JSONObject()
                .put("number", it.substring(0, 3) + "****" + it.substring(it.length - 4))
                .put("protocolName", "中国移动认证服务条款")
                .put("protocolUrl", "https://wap.cmpassport.com/resources/html/contract.html")
                .toString()
        }
        main.post { cb(json) }
    }

    /** Login token = Base64 (NO_WRAP) of `onekey:<phone>`, or null without a SIM. */
    fun login(cb: (token: String?) -> Unit) {
        val token = phone()?.let { Base64.encodeToString("onekey:$it".toByteArray(), Base64.NO_WRAP) }
        main.post { cb(token) }
    }
}
