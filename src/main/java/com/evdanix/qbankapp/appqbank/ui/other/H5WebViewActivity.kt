package com.evdanix.qbankapp.appqbank.ui.other

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.qbankapp.appqbank.R

/** WebView of extra `url`; title from extra `title`, else the page's; back walks page history. */
open class H5WebViewActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_web)
        val titleView = findViewById<TextView>(R.id.web_title)
        val title = intent.getStringExtra("title")
        titleView.text = title ?: ""
        webView = findViewById(R.id.web_webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                if (title.isNullOrEmpty()) titleView.text = pageTitle ?: ""
            }
        }
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
