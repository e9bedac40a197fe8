/*
 * Hands ListScreen.load the coupons request with time 0, plus a mapper that turns the answer into
 * row texts.
 */
package com.evdanix.module_frame.integral

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.ServiceGenerator
import com.evdanix.tool_core.view.ListScreen

/** "My exchanges": the coupons of `points/coupons`. */
class IntegralExchangeListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null list maps to no rows, and a null title maps to an empty row.
        ListScreen.load(this, "我的兑换", ServiceGenerator.getService(AppApi::class.java).coupons(0L)) { coupons ->
            coupons.list.orEmpty().map { it.title ?: "" }
        }
    }
}
