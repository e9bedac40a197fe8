/*
 * Forwards the resend dialog's choice to the activity's presenter: msgSend requests sendVerifyCode
 * type 1, and voiceSend requests type 2.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import duia.duiaapp.login.core.view.LoginNSendCodeDialog

class VerifyCodeSendCallback(private val activity: VerifyCodeLoginActivity) : LoginNSendCodeDialog.loginDialogClick {

    override fun msgSend() {
        activity.getPresenter().sendVerifyCode(1, 11)

    }

    override fun voiceSend() {
        activity.getPresenter().sendVerifyCode(2, 11)
    }

}
