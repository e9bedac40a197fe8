/*
 * Handles the new-device check. First a scene-12 code is sent to the view's phone, then the phone
 * and the typed code go to the device-login endpoint. Sending the code reports through
 * MessageObserver. Login uses its own BaseObserver, so both a back-end refusal and a transport
 * error end in view.loginFailed, after the base class has done its own handling.
 */
package presenter

import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.model.UserInfoEntity
import loginui.DeviceVerifyView

class DeviceVerifyPresenter(private val view: DeviceVerifyView) {

    private fun api() = ServiceGenerator.getService(AppApi::class.java)

    /** type 1 SMS, 2 voice; scene 12 new device. */
    fun sendVerifyCode(type: Int) {
        // The phone is read from the view when the call is made; on failure MessageObserver shows
        // its toast and then calls onRequestFailed.
        api().sendCode(view.getPhone(), type, 12)
            .compose(RxSchedulers.compose<Any>())
            .subscribe(MessageObserver<Any>({ view.onRequestFailed() }) { view.onVerifyCodeSent(type) })
    }

    fun verifyLogin() {
        api().loginByDevice(view.getPhone(), view.getVerifyCode())
            .compose(RxSchedulers.compose<UserInfoEntity>())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                override fun onSuccess(t: UserInfoEntity) {
                    view.loginSuccess(t)
                }

                override fun onException(model: BaseModel<*>) {
                    super.onException(model)
                    view.loginFailed()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.loginFailed()
                }
            })
    }
}
