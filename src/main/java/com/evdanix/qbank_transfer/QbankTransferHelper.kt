/*
 * One instance serves the home-count request and posts home-page events through EventBus. Static
 * methods open QbankListActivity for the wrong, collect or record kind. Lists always start from
 * the application context, so each launch carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.evdanix.qbank_transfer

import android.content.Intent
import appinfo.QbankUserHelper
import com.evdanix.qbank_transfer.bean.HomeUserInfoTransferVo
import com.evdanix.qbank_transfer.bean.QbankHomePageStateChangeEventVo
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import org.greenrobot.eventbus.EventBus

/** The question-bank module's entry: home counts, its lists and home-page events. */
class QbankTransferHelper private constructor() {

    fun getHomeUserInfo(skuId: Long, moduleId: Long, cb: TransferCallback<HomeUserInfoTransferVo>) {
        ServiceGenerator.getService(AppApi::class.java).homeCounts(skuId, moduleId)
            .compose(RxSchedulers.compose<HomeUserInfoTransferVo>())
            .subscribe(object : BaseObserver<HomeUserInfoTransferVo>() {
                override fun onSuccess(t: HomeUserInfoTransferVo) = cb.onSuccess(t)
                // Both failure paths call onError with no detail.
                override fun onException(model: BaseModel<*>) = cb.onError()
                override fun onError(e: Throwable) = cb.onError()
            })
    }

    fun notifyHomePageStateChange(event: QbankHomePageStateChangeEventVo) {
        // Delivered to registered subscribers such as QbankHomeFragment, which reacts only to type
        // 1.
        EventBus.getDefault().post(event)
    }

    companion object {
        private val instance = QbankTransferHelper()

        @JvmStatic
        fun getInstance(): QbankTransferHelper = instance

        /** params: `mId` = module id. */
        @JvmStatic
        fun toWrongSet(params: MutableMap<String, Any?>) = openList("wrong", (params["mId"] as? Number)?.toLong() ?: 0L)

        @JvmStatic
        fun toCollectSet(params: MutableMap<String, Any?>) = openList("collect", (params["mId"] as? Number)?.toLong() ?: 0L)

        @JvmStatic
        fun toRecord() {
            val context = AppContextHolder.getContext()
            // Uses the stored module for the stored sku. With nothing stored, that is sku 1, whose
            // key is moduleId_1, and module 1.
            openList("record", QbankUserHelper.getModuleId(context, QbankUserHelper.getSkuId(context)))
        }

        private fun openList(kind: String, mId: Long) {
            val context = AppContextHolder.getContext()
            context.startActivity(
                Intent(context, QbankListActivity::class.java)
                    .putExtra("kind", kind).putExtra("mId", mId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
