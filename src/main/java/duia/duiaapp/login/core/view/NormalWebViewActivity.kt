/*
 * Shows one web page in a WebView under a title; the class can be subclassed.
 */
package duia.duiaapp.login.core.view

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import duia.duiaapp.login.R

/** Web page of the "url" extra titled with "title", else the page's; back walks the page history first. */
open class NormalWebViewActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity_web)
        val titleView = findViewById<TextView>(R.id.web_title)
        // A non-empty title extra wins; the page's own title only fills in when the extra is
        // missing or empty.
        val title = intent.getStringExtra("title")
        titleView.text = title
        webView = findViewById(R.id.web_webview)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                if (title.isNullOrEmpty()) titleView.text = pageTitle
            }
        }
        // A missing url extra loads an empty string.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
