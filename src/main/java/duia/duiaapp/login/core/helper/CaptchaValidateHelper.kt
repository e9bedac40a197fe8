package duia.duiaapp.login.core.helper

import android.app.Activity
import standin.captcha.CaptchaStandIn

class CaptchaValidateHelper private constructor() {

    /** Shows the captcha; onPass runs once it is answered right. */
    fun captchaValidate(activity: Activity?, onPass: () -> Unit) {
        if (activity != null) CaptchaStandIn.challenge(activity, onPass)
    }

    companion object {
        private val instance = CaptchaValidateHelper()

        @JvmStatic
        fun getInstance(): CaptchaValidateHelper = instance
    }
}
