/*
 * Unlock-state lookup and navigation that turns the back end's unlock reply into the plain
 * MVPModelCallbacks shape and opens the screen that shows it.
 */
package com.evdanix.qbankapp.appqbank.utils

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evdanix.qbankapp.appqbank.ui.other.UnlockActivity
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.MVPModelCallbacks
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import com.evdanix.tool_core.net.UnlockBean

object UnlockHelper {

    /** Answers `unlock/state`'s `unlocked`. */
    fun checkUnlockState(cb: MVPModelCallbacks<Boolean>) {
        ServiceGenerator.getService(AppApi::class.java).unlockState()
            .compose(RxSchedulers.compose<UnlockBean>())
            .subscribe(object : BaseObserver<UnlockBean>() {
                // Only the unlocked flag is passed on. A non-zero code goes to onException with
                // its model and a transport failure to onError, and neither is logged by
                // BaseObserver because super is not called.
                override fun onSuccess(t: UnlockBean) = cb.onSuccess(t.unlocked)
                override fun onException(model: BaseModel<*>) = cb.onException(model)
                override fun onError(e: Throwable) = cb.onError(e)
            })
    }

    fun showUnlockPage(activity: FragmentActivity) {
        activity.startActivity(Intent(activity, UnlockActivity::class.java))
    }
}
