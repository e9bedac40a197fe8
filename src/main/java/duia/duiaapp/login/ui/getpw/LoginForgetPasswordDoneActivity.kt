/*
 * Runs the second step of a password reset: the user types the code sent to the phone given in the
 * intent's "phone" extra, plus a new password. findView fills the views and the hint,
 * initDataAfterView starts a 60-second resend countdown, and initListener wires the inputs and
 * buttons. The done button checks the new password locally, then hands phone, password and code to
 * the presenter's resetPassword. The presenter answers through onCodeSent or onResetSuccess. The
 * countDownTimer field is shared by startCountDown, cancelCountDown and onDestroy, while sendCount
 * decides how a resend is requested.
 */
package duia.duiaapp.login.ui.getpw

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.AppContextHolder
import org.greenrobot.eventbus.EventBus
import com.evdanix.tool_core.helper.SpConfigTool
import com.evdanix.tool_core.helper.ToastHelper
import duia.duiaapp.login.R
import duia.duiaapp.login.core.util.CountDownTimerUtil
import duia.duiaapp.login.core.view.LoginNSendCodeDialog
import net.DeviceUtils
import com.evdanix.tool_core.base.BaseView
import forgetpwd.ForgetPwdPresenter
import forgetpwd.ForgetPwdView
import forgetpwd.PwdChangedEvent

class LoginForgetPasswordDoneActivity : MvpActivity<ForgetPwdPresenter>(), ForgetPwdView {
    private lateinit var clForgetPwdDone: ConstraintLayout
    private lateinit var ivBack: AppCompatImageView
    private lateinit var tvHint: AppCompatTextView
    private lateinit var etPwdVer: AppCompatEditText
    private lateinit var ivPwdClean: AppCompatImageView
    private lateinit var tvCountDown: AppCompatTextView
    private lateinit var etNewPwd: AppCompatEditText
    private lateinit var ivNewPwdClean: AppCompatImageView
    private lateinit var ivNewPwdShow: AppCompatImageView
    private lateinit var btnDone: AppCompatButton
    private var countDownTimer: CountDownTimer? = null
    /**
     * Starts at 1 and grows on every resend tap that has network, so only the first such tap sends
     * an SMS code directly. Every later tap opens the SMS-or-voice dialog.
     */
    private var sendCount = 1

    /**
     * Cancels any running timer first, so two timers never write the same label. Ticks come every
     * 1000 ms and the label shows whole seconds by integer division: 45300 ms left shows
     * "重新获取45s". The label stays unclickable until onFinish.
     */
    private fun startCountDown(time: Int) {
        cancelCountDown()
        val total = time * 1000L
        countDownTimer = object : CountDownTimer(total, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvCountDown.setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.cl_888A8B))
                tvCountDown.text = "重新获取${millisUntilFinished / 1000}s"
                tvCountDown.isClickable = false
            }

            override fun onFinish() {

                tvCountDown.text = "重新获取"
                tvCountDown.setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.cl_00c693))
                tvCountDown.isClickable = true
            }
        }
        countDownTimer?.start()
    }

    /**
     * cancel() does not call onFinish, so it is called by hand to put the label back in its
     * grey-free, clickable state. The timer reference is kept, not set to null.
     */
    private fun cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer?.onFinish()
        }
    }

    /**
     * sendType 1 toasts the SMS message and 2 the voice message. Any other value shows no toast
     * but still restarts every timer below.
     */
    override fun onCodeSent(phone: String?, sendType: Int) {

        when (sendType) {
            1 -> ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessToObtainVCode))
            2 -> ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessVoiceCode))
        }
        // The shared util and SpConfigTool both get the 60-second window and the phone; the
        // on-screen timer then restarts at 60.
        CountDownTimerUtil.Start(60)
        SpConfigTool.retrieveOpenID(phone)
        SpConfigTool.retrieveTime(60)
        startCountDown(60)
    }

    override fun findView(view: View?, bundle: Bundle?) {
        clForgetPwdDone = findViewById(R.id.cl_forget_pwd_done)
        ivBack = findViewById(R.id.iv_forget_pwd_done_back)
        tvHint = findViewById(R.id.tv_forget_pwd_hint)
        etPwdVer = findViewById(R.id.et_update_pwd_ver)
        ivPwdClean = findViewById(R.id.iv_update_pwd_clean)
        tvCountDown = findViewById(R.id.tv_update_pwd_count_down)
        etNewPwd = findViewById(R.id.et_update_new_pwd)
        ivNewPwdClean = findViewById(R.id.iv_update_new_pwd_clean)
        ivNewPwdShow = findViewById(R.id.iv_update_new_pwd_show)
        btnDone = findViewById(R.id.btn_update_pwd_Done)
        // The hint repeats the target phone, formatted by DeviceUtils, from the same extra that
        // getPhone reads.
        tvHint.text = "短信验证码已发送${DeviceUtils.formatPhone(intent.getStringExtra("phone"))}"
    }

    /**
     * Falls back to an empty string when the intent or the extra is missing, so the presenter
     * never gets null.
     */
    override fun getPhone(): String = (intent?.getStringExtra("phone") ?: "")

    override fun getCreateViewLayoutId(): Int = R.layout.activity_forget_password_done
    /**
     * Starts the countdown as soon as the screen shows, in line with the hint saying a code was
     * already sent.
     */
    override fun initDataAfterView() {
        startCountDown(60)
    }

    override fun initDataBeforeView() {
    }

    override fun initListener() {
        clForgetPwdDone.setOnClickListener {
            DeviceUtils.hideSoftInput(this)
        }
        ivBack.setOnClickListener {
            finish()
        }
        // The when yields the toast text for each failure case, and the let at its end shows it.
        // On success the lambda returns early, so no toast appears. A new password passes only if,
        // once trimmed, it is 8 to 20 characters long and DeviceUtils.isPasswordValid accepts it.
        // For example, a 7-character entry fails on length alone. The verification code is sent
        // untrimmed.
        btnDone.setOnClickListener {
            when {
                !DeviceUtils.isNetworkAvailable() -> AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork)
                else -> {
                    DeviceUtils.hideSoftInput(this)
                    when {
                        etNewPwd.text.toString().trim().isEmpty() || etNewPwd.text.toString().trim().length < 8 || etNewPwd.text.toString().trim().length > 20 || !DeviceUtils.isPasswordValid(etNewPwd.text.toString().trim()) -> AppContextHolder.getContext().resources.getString(R.string.str_duia_d_erronlength)
                        else -> {
                            getPresenter().resetPassword(phone, etNewPwd.text.toString().trim(), etPwdVer.text.toString())
                            return@setOnClickListener
                        }
                    }
                }
            }.let { ToastHelper.showToast(it) }
        }
        ivPwdClean.setOnClickListener {
            etPwdVer.setText("")
        }
        ivNewPwdClean.setOnClickListener {
            etNewPwd.setText("")
        }
        ivNewPwdShow.setOnClickListener {
            // Masking with TYPE_MASK_VARIATION ignores the class and flag bits, so only visible
            // versus hidden decides the branch. Changing inputType resets the cursor, which the
            // setSelection below moves back to the end.
            if ((etNewPwd.inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                etNewPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                ivNewPwdShow.setImageDrawable(getDrawable(R.drawable.login_not_show_pwd))
            } else {
                // The check above compares the variation bits alone.
                etNewPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                ivNewPwdShow.setImageDrawable(getDrawable(R.drawable.login_show_pwd))
            }
            etNewPwd.setSelection(etNewPwd.text.toString().trim().length)
        }
        etPwdVer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Both watchers apply one rule, code length at least 6 and a non-empty new password.
            // So the button reflects both fields whichever one the user edits.
            override fun afterTextChanged(p0: Editable?) {
                p0?.apply {
                    ivPwdClean.visibility = if (isNotEmpty()) View.VISIBLE else View.GONE
                    btnDone.isEnabled = length >= 6 && etNewPwd.text?.length!! >= 1
                }
            }

        })
        // The 200 ms delay gives the field time to attach to the window before the keyboard is
        // requested on it. Any exception from this is swallowed.
        try {
            etPwdVer.postDelayed({
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(etPwdVer, 0)

            }, 200)
        } catch (e: Exception) {

        }
        // Besides the button rule, the clear and show icons appear only while the new password has
        // text.
        etNewPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                p0?.apply {
                    ivNewPwdClean.visibility = if (isNotEmpty()) View.VISIBLE else View.GONE
                    ivNewPwdShow.visibility = if (isNotEmpty()) View.VISIBLE else View.GONE
                    btnDone.isEnabled = isNotEmpty() && etPwdVer.text?.length!! >= 6
                }

            }

        })
        // While the countdown runs the label is unclickable, so this fires only after onFinish.
        // Without network the tap only toasts and sendCount does not change.
        tvCountDown.setOnClickListener {
            when {
                !DeviceUtils.isNetworkAvailable() -> ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
                // From the second request on, the user chooses between SMS and voice code
                sendCount >= 2 -> {
                    sendCount++
                    LoginNSendCodeDialog.getInstance().loginDialogOnClick(SendCodeListener(this)).show(supportFragmentManager, "forgetpwd")
                }
                else -> {
                    sendCount++
                    getPresenter().sendVerifyCode(1)
                }
            }
        }
    }

    override fun initView(view: View?, bundle: Bundle?) {
    }

    override fun onClick(view: View?) {
    }

    /**
     * Stops the timer so no tick touches views after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelCountDown()
    }

    override fun onError() {

    }

    /**
     * The activity itself is passed as the view the presenter reports back to.
     */
    override fun createPresenter(view: BaseView?): ForgetPwdPresenter = ForgetPwdPresenter(this)

    /**
     * Posts PwdChangedEvent on the default EventBus for any subscribers, then closes this screen.
     */
    override fun onResetSuccess() {
        ToastHelper.showToast("修改密码成功")
        EventBus.getDefault().post(PwdChangedEvent())
        finish()
    }

    /**
     * Maps the dialog's two choices to sendType 1 (SMS) and 2 (voice), the same values that
     * onCodeSent turns into toasts.
     */
    class SendCodeListener constructor(private val activity: LoginForgetPasswordDoneActivity) : LoginNSendCodeDialog.loginDialogClick {
        override fun msgSend() {
            activity.getPresenter().sendVerifyCode(1)
        }

        override fun voiceSend() {
            activity.getPresenter().sendVerifyCode(2)
        }
    }
}
