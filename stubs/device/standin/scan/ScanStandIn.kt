// Stand-in for the QR-code scanner SDK: no camera; the decoded text comes from SPUtils("standin_scan") "next".
package standin.scan

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils

object ScanStandIn {
    private val main = Handler(Looper.getMainLooper())

    fun init(context: Context) {
        Log.i("ScanStandIn", "init " + context.packageName)
    }

    /** A grey "相机预览" box in place of the camera preview. */
    fun preview(context: Context): View = TextView(context).apply {
        text = "相机预览"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.GRAY)
    }

    /** Answers the text a test stored under "next", or null when none. */
    fun scan(cb: (text: String?) -> Unit) {
        val text = SPUtils.getInstance("standin_scan").getString("next").ifEmpty { null }
        main.post { cb(text) }
    }
}
