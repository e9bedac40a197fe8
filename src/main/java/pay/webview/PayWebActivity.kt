package pay.webview

import android.os.Bundle
import com.evdanix.qbankapp.appqbank.ui.other.H5WebViewActivity
import com.tencent.mars.xlog.Log

/** The order web page: a WebView of extra `url`; `urlType` and `scene` are logged. */
class PayWebActivity : H5WebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("PayWebActivity", "urlType=${intent.getStringExtra("urlType")} scene=${intent.getStringExtra("scene")}")
    }
}
