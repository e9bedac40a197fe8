/*
 * Puts a titled list in an activity and can fill it from a back-end call. show replaces the
 * activity's content; load shows it without rows first, so the empty view is up while the call
 * runs, then maps the answer to rows or toasts the answer's message.
 */
package com.evdanix.tool_core.view

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import io.reactivex.Observable

/** The plain list screens (layout aqbank_activity_list): a title, then the rows or "empty". */
object ListScreen {

    fun show(activity: Activity, title: String, rows: List<String>) {
        activity.setContentView(R.layout.aqbank_activity_list)
        activity.findViewById<TextView>(R.id.list_title).text = title
        showRows(activity, rows)
    }

    /**
     * Needs the layout that show sets; each call swaps in a new adapter and shows the empty view
     * only when there are no rows.
     */
    private fun showRows(activity: Activity, rows: List<String>) {
        activity.findViewById<ListView>(R.id.list_view).adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, rows)
        activity.findViewById<View>(R.id.list_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Shows the screen empty, then the rows of the back end's answer. */
    fun <T> load(activity: Activity, title: String, call: Observable<BaseModel<T>>, rows: (T) -> List<String>) {
        show(activity, title, emptyList())
        call.compose(RxSchedulers.compose<T>()).subscribe(object : BaseObserver<T>() {
            // Runs on the main thread because RxSchedulers observes there, which the view updates
            // need.
            override fun onSuccess(t: T) = showRows(activity, rows(t))
            override fun onException(model: BaseModel<*>) = ToastHelper.showToast(model.message)
        })
    }
}
