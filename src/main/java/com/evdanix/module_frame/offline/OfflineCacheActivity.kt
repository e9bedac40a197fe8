/*
 * Lists entry names, files and folders alike, sorted in case-sensitive string order.
 */
package com.evdanix.module_frame.offline

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.tool_core.view.ListScreen
import java.io.File

/** The downloaded files: names in filesDir/offline. */
class OfflineCacheActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list.
        ListScreen.show(this, "离线缓存", File(filesDir, "offline").listFiles()?.map { it.name }?.sorted().orEmpty())
    }
}
