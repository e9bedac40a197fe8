package com.evdanix.module_frame.integral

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
import com.evdanix.tool_core.net.CouponsBean
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator

/** "My exchanges": the coupons of `points/coupons`. */
class IntegralExchangeListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_list)
        findViewById<TextView>(R.id.list_title).text = "我的兑换"
        show(emptyList())
        ServiceGenerator.getService(AppApi::class.java).coupons(0L)
            .compose(RxSchedulers.compose<CouponsBean>())
            .subscribe(object : BaseObserver<CouponsBean>() {
                override fun onSuccess(t: CouponsBean) = show(t.list.orEmpty().map { it.title ?: "" })
                override fun onException(model: BaseModel<*>) = ToastHelper.showToast(model.message)
            })
    }

    private fun show(titles: List<String>) {
        findViewById<ListView>(R.id.list_view).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
        findViewById<View>(R.id.list_empty).visibility = if (titles.isEmpty()) View.VISIBLE else View.GONE
    }
}
