package com.evdanix.module_frame.offline

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.qbankapp.appqbank.R
import java.io.File

/** The downloaded files: names in filesDir/offline. */
class OfflineCacheActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_list)
        findViewById<TextView>(R.id.list_title).text = "离线缓存"
        val names = File(filesDir, "offline").listFiles()?.map { it.name }?.sorted().orEmpty()
        findViewById<ListView>(R.id.list_view).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        findViewById<View>(R.id.list_empty).visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
    }
}
