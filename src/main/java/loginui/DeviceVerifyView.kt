/*
 * The new-device check screen: it supplies the phone and code and receives code-sent, login and
 * failure callbacks from DeviceVerifyPresenter.
 */
package loginui

import com.evdanix.tool_core.base.BaseView
import duia.duiaapp.login.core.model.UserInfoEntity

interface DeviceVerifyView : BaseView {
    fun getPhone(): String

    fun getVerifyCode(): String

    fun onVerifyCodeSent(type: Int)

    fun loginSuccess(mModelBean: UserInfoEntity?)

    fun loginFailed()

    fun onRequestFailed()
}
