/*
 * Asks the user to re-enter the password for the stored mobile account and checks it with the
 * server, in a dialog the back key and outside taps cannot close. onCreate sets the layout, then
 * initView resets the failure count and finds the views, then initListener wires the button. This
 * order matters, because the listener attaches to the button initView looks up. Each tap sends the
 * encrypted mobile number and password through verifyPassword. Success dismisses the dialog; an
 * error or exception shows a toast and adds a failure. Once failures reach five, each tap needs
 * network access and a passed captcha before the request is sent.
 */
package duia.duiaapp.login.core.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.R
import config.AppConfigHelper
import duia.duiaapp.login.core.helper.CaptchaValidateHelper
import duia.duiaapp.login.core.helper.LoginConfigHelper
import appinfo.AccountInfo
import duia.duiaapp.login.core.model.UserInfoEntity
import net.DeviceUtils
import torsano.WauthApi

class VerifyIdentityDialog(context: Activity) : Dialog(context) {
    /**
     * Held so the captcha helper can be given the activity.
     */
    var mActivity: Activity? = null

    init {
        mActivity = context
    }

    private var mInput: AppCompatEditText? = null
    private var mButton: AppCompatButton? = null
    /**
     * Raised by both onError and onException and compared with >= 5, so the tap right after the
     * fifth failure already goes through the captcha.
     */
    private var mWrongCount = 0 //出错次数，5 次以上增加验证码验证

    @SuppressLint("CheckResult")
    private fun verifyIdentity() {

        // Longer input is rejected locally without a request; exactly 20 characters still goes
        // through.
        if(mInput?.text.toString().length >20){
            ToastHelper.showToast("请输入小于20位的密码")
            return
        }
        // The mobile number and the password are each encrypted with the same embedded key string.
        // The fixed arguments 1 and 2 are passed as is alongside the app type and the unique id
        // from LoginConfigHelper.
        ServiceGenerator.getService(WauthApi::class.java).verifyPassword(
            DeviceUtils.encrypt(
                AccountInfo.getMobile(),
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMG83UpdJeDHk5P3hlyrdqlKgB+nHlLxFps75oDnHqscqb8Y/ChIGJYH5hzP8mVyyLcMALg175LiGRT0/EAQ318CAwEAAQ=="
            ),
            1, DeviceUtils.encrypt(
                mInput?.text.toString(),
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMG83UpdJeDHk5P3hlyrdqlKgB+nHlLxFps75oDnHqscqb8Y/ChIGJYH5hzP8mVyyLcMALg175LiGRT0/EAQ318CAwEAAQ=="
            ),
            AppConfigHelper.getInstance().getAppType(), LoginConfigHelper.initAndGetUniqueId(), 2
        )
            .compose(RxSchedulers.compose<UserInfoEntity>())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                // A transport or server error counts as a failed attempt, the same as a wrong
                // password.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    ToastHelper.showToast("验证失败")
                    mWrongCount++;
                }

                override fun onException(model: BaseModel<*>) {
                    super.onException(model)
                    ToastHelper.showToast("密码错误")
                    mWrongCount++;
                }

                // Success is the only path in this dialog that dismisses it; the returned entity
                // is not used.
                override fun onSuccess(
                    userInfoEntity: UserInfoEntity
                ) {
                    dismiss()
                }
            })
    }

    fun initListener() {
        mButton?.setOnClickListener {
            // For example, with five failures and no network, a tap only shows a toast and sends
            // nothing. With network, verifyIdentity runs from the captcha's completion callback.
            if (mWrongCount >= 5) {
                if (DeviceUtils.isNetworkAvailable()) {
                    CaptchaValidateHelper.getInstance()
                        .captchaValidate(
                            mActivity
                        ) { verifyIdentity() }
                } else {
                    ToastHelper.showToast("请检查网络状态");
                }
            } else {
                verifyIdentity()
            }
        }
    }

    fun initView() {
        // Reset whenever the dialog is created, so failures do not carry over to a new instance.
        mWrongCount =0;
        mInput = findViewById(R.id.login_dialog_verify_identity_input)
        mButton = findViewById(R.id.login_dialog_verify_identity_btn)
        val account = findViewById<AppCompatTextView>(R.id.login_dialog_verify_identity_account)
        account?.text =
            "验证账号：" + DeviceUtils.formatPhone(AccountInfo.getMobile())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_verify_identity);
        // The user cannot back out, so the dialog stays until a verification succeeds.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Makes the window transparent so only the layout's own background shows.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        initView();
        initListener();
    }
}
