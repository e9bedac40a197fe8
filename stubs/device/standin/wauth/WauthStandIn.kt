// Stand-in for the partner app's authorised-login SDK (wauth): plays the partner app with a dialog.
package standin.wauth

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import java.util.UUID

object WauthStandIn {
    /** 允许 → auth code `wauth-<uuid>`; 拒绝 → null. */
    fun authorize(activity: Activity, cb: (authCode: String?) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("授权登录")
            .setMessage("是否授权登录？")
            .setCancelable(false)
            .setPositiveButton("允许") { _, _ -> cb("wauth-" + UUID.randomUUID()) }
            .setNegativeButton("拒绝") { _, _ -> cb(null) }
            .show()
    }
}
