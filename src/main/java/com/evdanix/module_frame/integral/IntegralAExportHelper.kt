/*
 * One shared instance starts the points requests and hands each answer to the listener passed with
 * that request. Success passes code 0. A failed answer wraps its code and message in StateInfo,
 * and a transport error passes a null StateInfo with the throwable's message. It also opens the
 * invite and exchange screens. Refresh requests go to the IntegralCenterFragment that last
 * attached itself in onCreate.
 */
package com.evdanix.module_frame.integral

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BalanceBean
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.CouponsBean
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import com.evdanix.tool_core.net.SignInfoBean
import java.lang.ref.WeakReference

/** The points module's entry: sign state, balance, coupons and its screens. Callbacks run on the main thread. */
class IntegralAExportHelper private constructor() {
    /**
     * Weak so that this process-wide singleton does not keep a destroyed fragment alive; a newer
     * attach replaces the older one.
     */
    private var centerFragment: WeakReference<IntegralCenterFragment>? = null

    /** [inflater] is not used. */
    fun signInfo(listener: IntegralSignStateListener, inflater: LayoutInflater) {
        api().signInfo().compose(RxSchedulers.compose<SignInfoBean>())
            .subscribe(object : BaseObserver<SignInfoBean>() {
                override fun onSuccess(t: SignInfoBean) =
                    listener.signInfo(0, t.signState, t.integral, t.canReSignaMonthNum)

                override fun onException(model: BaseModel<*>) =
                    listener.signErroOrException(IntegralSignStateListener.StateInfo(model.code, model.message), model.message)

                override fun onError(e: Throwable) = listener.signErroOrException(null, e.message)
            })
    }

    fun getUserBalanceInfo(listener: IntegralUserBalanceListener) {
        api().balance().compose(RxSchedulers.compose<BalanceBean>())
            .subscribe(object : BaseObserver<BalanceBean>() {
                override fun onSuccess(t: BalanceBean) =
                    listener.userBalanceInfo(0, t.amount, t.getState, t.lastMonthAmount)

                override fun onException(model: BaseModel<*>) =
                    listener.signErroOrException(IntegralSignStateListener.StateInfo(model.code, model.message), model.message)

                override fun onError(e: Throwable) = listener.signErroOrException(null, e.message)
            })
    }

    /** hasNewCoupon: a coupon newer than [lastOpenTime] (ms). Failures are only logged. */
    fun getCouponInfo(listener: IntegralCouponInfoListener, lastOpenTime: Long) {
        // Only success is handled here, so on any failure the listener is never called.
        api().coupons(lastOpenTime).compose(RxSchedulers.compose<CouponsBean>())
            .subscribe(object : BaseObserver<CouponsBean>() {
                override fun onSuccess(t: CouponsBean) = listener.getCouponInfo(t.count, t.hasNew)
            })
    }

    fun jumpToInviteFriend(context: Context?) = start(context, IntegralInviteActivity::class.java)

    /**
     * Always starts from the application context, so start adds FLAG_ACTIVITY_NEW_TASK.
     */
    fun jumpToMyExchangeList() = start(null, IntegralExchangeListActivity::class.java)

    /** Refreshes the points tab if it exists; forced, it prompts when not checked in today. */
    fun reFreshIntegralCenterFragment(force: Boolean) {
        // Does nothing when no fragment has attached or the attached one was collected; the
        // fragment's own refresh also skips while it has no view.
        centerFragment?.get()?.refresh(force)
    }

    internal fun attach(fragment: IntegralCenterFragment) {
        centerFragment = WeakReference(fragment)
    }

    /**
     * The service object is fetched through ServiceGenerator on each request.
     */
    private fun api() = ServiceGenerator.getService(AppApi::class.java)

    private fun start(context: Context?, cls: Class<*>) {
        // A null context falls back to the application context.
        val ctx = context ?: AppContextHolder.getContext()
        val intent = Intent(ctx, cls)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the new screen in its own task.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    companion object {
        private val instance = IntegralAExportHelper()

        @JvmStatic
        fun getInstance(): IntegralAExportHelper = instance
    }
}
