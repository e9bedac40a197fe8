/*
 * Shows the ScanStandIn preview and scans only when the decode button is tapped, then routes the
 * resulting text by its content.
 */
package com.evdanix.qbankapp.appqbank.ui.other

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.tool_core.helper.ToastHelper
import standin.scan.ScanStandIn

/** Scanner: the stand-in's preview; a link opens in a web page, other text is shown. */
class ScanQRCodeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_scan)
        // The preview view is created once, with this activity as its context.
        findViewById<FrameLayout>(R.id.scan_preview).addView(ScanStandIn.preview(this))
        val result = findViewById<TextView>(R.id.scan_tv_result)
        findViewById<View>(R.id.scan_btn_decode).setOnClickListener {
            ScanStandIn.scan { text ->
                when {
                    // Null or empty text only shows a toast, and the previous result stays on
                    // screen.
                    text.isNullOrEmpty() -> ToastHelper.showToast("未识别到二维码")
                    text.startsWith("http://") || text.startsWith("https://") ->
                        startActivity(Intent(this, H5WebViewActivity::class.java).putExtra("url", text))
                    else -> result.text = text
                }
            }
        }
    }
}
