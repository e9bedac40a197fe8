/*
 * Static contact page that reuses the shared text layout, sets a fixed title, and writes the
 * support contact and working hours into the body as three newline-separated lines.
 */
package com.evdanix.qbankapp.appqbank.ui.user

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.qbankapp.appqbank.R

class AQbankContactWayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_text)
        findViewById<TextView>(R.id.text_title).text = "联系我们"
        findViewById<TextView>(R.id.text_body).text =
            "客服邮箱：service@app.example\n工作时间：周一至周五 9:00-18:00\n也可以在“我的-意见反馈”中留言。"
    }
}
