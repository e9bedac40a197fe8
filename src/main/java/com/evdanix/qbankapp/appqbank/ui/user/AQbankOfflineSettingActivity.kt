/*
 * Settings screen for mobile-data downloads: the switch shows the stored flag, and each toggle
 * writes the new value to preferences at once, with no confirm step.
 */
package com.evdanix.qbankapp.appqbank.ui.user

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbankapp.appqbank.R

/** One "download on mobile data" switch, saved in SPUtils("aqbank_sp_setting") `aqbank_offline_mobile` (default off). */
class AQbankOfflineSettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_switch)
        findViewById<TextView>(R.id.switch_title).text = "离线设置"
        val sp = SPUtils.getInstance("aqbank_sp_setting")
        val toggle = findViewById<SwitchCompat>(R.id.switch_toggle)
        toggle.text = "允许使用移动网络下载"
        // The switch is checked before the listener exists, so restoring the saved value fires no
        // write, and a missing key reads as false.
        toggle.isChecked = sp.getBoolean("aqbank_offline_mobile", false)
        toggle.setOnCheckedChangeListener { _, isChecked -> sp.put("aqbank_offline_mobile", isChecked) }
    }
}
