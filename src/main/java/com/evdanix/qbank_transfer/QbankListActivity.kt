package com.evdanix.qbank_transfer

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.ItemBean
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator

/** Extras `kind` (wrong, collect, record) and `mId`: that `qbank/list`. */
class QbankListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_list)
        val kind = intent.getStringExtra("kind") ?: "record"
        findViewById<TextView>(R.id.list_title).text = when (kind) {
            "wrong" -> "错题本"
            "collect" -> "我的收藏"
            else -> "做题记录"
        }
        show(emptyList())
        ServiceGenerator.getService(AppApi::class.java).qbankList(kind, intent.getLongExtra("mId", 0L))
            .compose(RxSchedulers.compose<List<ItemBean>>())
            .subscribe(object : BaseObserver<List<ItemBean>>() {
                override fun onSuccess(t: List<ItemBean>) = show(t.map { it.title ?: "" })
                override fun onException(model: BaseModel<*>) = ToastHelper.showToast(model.message)
            })
    }

    private fun show(titles: List<String>) {
        findViewById<ListView>(R.id.list_view).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
        findViewById<View>(R.id.list_empty).visibility = if (titles.isEmpty()) View.VISIBLE else View.GONE
    }
}
