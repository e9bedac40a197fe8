/*
 * Fills a shared title-and-body text layout once in onCreate. The invite code is
 * AccountInfo.getUserId() as read at that moment, so it does not change while the screen stays
 * open.
 */
package com.evdanix.module_frame.integral

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import appinfo.AccountInfo
import com.evdanix.qbankapp.appqbank.R

/** Invite text with the user's id as the invite code. */
class IntegralInviteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_text)
        findViewById<TextView>(R.id.text_title).text = "邀请好友"
        findViewById<TextView>(R.id.text_body).text =
            "我的邀请码：${AccountInfo.getUserId()}\n好友注册时填写邀请码，双方都可获得积分。"
    }
}
