package com.evdanix.posters.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.ServiceGenerator
import com.evdanix.tool_core.view.ListScreen

/** The notices of `posters/notices`, newest first as the back end sends them. */
class PosterNoticeListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ListScreen.load(this, "消息通知", ServiceGenerator.getService(AppApi::class.java).notices()) { list -> list.map { it.title ?: "" } }
    }
}
