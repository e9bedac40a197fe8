/*
 * Singleton that posts the sign-out request and hands one callback the end of it, whether the call
 * succeeds, gets a non-zero code or fails in transport.
 */
package com.evdanix.qbankapp.appqbank.utils

import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator

/** Sign-out request to the back end. */
class LogoutRequest {

    /** POST account/logout; block runs on the main thread once the call ends, however it ends. */
    fun send(block: () -> Unit) {
        ServiceGenerator.getService(AppApi::class.java).logout()
            .compose(RxSchedulers.compose<Any>())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccess(t: Any) {
                    block()
                }

                override fun onException(model: BaseModel<*>) {
                    // The super calls keep BaseObserver's logging before the block runs, so
                    // failures are still recorded, and the block cannot tell the three outcomes
                    // apart.
                    super.onException(model)
                    block()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    block()
                }
            })
    }

    companion object {
        private val instance = LogoutRequest()

        @JvmStatic
        fun getInstance(): LogoutRequest = instance
    }
}
