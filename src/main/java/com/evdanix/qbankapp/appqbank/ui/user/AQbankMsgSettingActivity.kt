/*
 * Settings screen for the push switch that reads the saved flag into the switch and writes every
 * change straight back to the same preferences key.
 */
package com.evdanix.qbankapp.appqbank.ui.user

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbankapp.appqbank.R

/** One push switch, saved in SPUtils("aqbank_sp_setting") `aqbank_push_enabled` (default on). */
class AQbankMsgSettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_switch)
        findViewById<TextView>(R.id.switch_title).text = "推送设置"
        val sp = SPUtils.getInstance("aqbank_sp_setting")
        val toggle = findViewById<SwitchCompat>(R.id.switch_toggle)
        toggle.text = "接收推送消息"
        // The saved state is set before the listener is attached, so loading it does not write it
        // back.
        toggle.isChecked = sp.getBoolean("aqbank_push_enabled", true)
        toggle.setOnCheckedChangeListener { _, isChecked -> sp.put("aqbank_push_enabled", isChecked) }
    }
}
