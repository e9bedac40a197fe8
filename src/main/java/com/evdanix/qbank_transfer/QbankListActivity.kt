/*
 * Opens one list chosen by kind and module id, with a title picked from the kind.
 */
package com.evdanix.qbank_transfer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.ServiceGenerator
import com.evdanix.tool_core.view.ListScreen

/** Extras `kind` (wrong, collect, record) and `mId`: that `qbank/list`. */
class QbankListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing kind defaults to "record".
        val kind = intent.getStringExtra("kind") ?: "record"
        // Any unrecognised kind gets the record title but is still sent to the request unchanged.
        val title = when (kind) {
            "wrong" -> "错题本"
            "collect" -> "我的收藏"
            else -> "做题记录"
        }
        // A missing mId sends 0, and null titles become empty rows.
        ListScreen.load(this, title, ServiceGenerator.getService(AppApi::class.java).qbankList(kind, intent.getLongExtra("mId", 0L))) { list ->
            list.map { it.title ?: "" }
        }
    }
}
