/*
 * Runs a screen where a user resets their password with a verification code sent to a phone
 * number. The number comes from the "phone" intent extra. Tapping the countdown label asks
 * ForgetPwdPresenter to send a code, and the presenter reports back through onCodeSent, which
 * starts a 60-second CountDownTimer that keeps the label unclickable. Two TextWatchers enable the
 * done button only when the code has at least six characters and the new password is not empty,
 * and the done button checks the password before calling resetPassword. The views are bound in
 * findView, and initView and initListener read them, so both must run after it.
 */
package duia.duiaapp.login.ui.getpw

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.SpConfigTool
import com.evdanix.tool_core.helper.ToastHelper
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import duia.duiaapp.login.R
import duia.duiaapp.login.core.util.CountDownTimerUtil
import duia.duiaapp.login.core.view.LoginNSendCodeDialog
import com.evdanix.tool_core.base.BaseView
import net.DeviceUtils
import forgetpwd.ForgetPwdPresenter
import forgetpwd.ForgetPwdView

class LoginUpdatePwdActivity : MvpActivity<ForgetPwdPresenter>(), ForgetPwdView,

    AndroidExtensions {

    /**
     * Holds the running timer, if there is one. startCountDown replaces it, and cancelCountDown
     * stops it, including from onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Counts taps on the resend label that pass the network check. It starts at 1, so the first
     * two taps (1 and 2) send an SMS code directly. The third tap, with the value at 3, opens the
     * send-code dialog instead, and every later tap does the same because the counter only grows.
     */
    private var sendCount = 1

    private val viewCache = AndroidExtensionsImpl()

    private lateinit var clLayout: ConstraintLayout
    private lateinit var backButton: AppCompatImageView
    private lateinit var verifyHint: AppCompatTextView
    private lateinit var verifyCodeInput: AppCompatEditText
    private lateinit var verifyClearButton: AppCompatImageView
    private lateinit var countDownText: AppCompatTextView
    private lateinit var newPwdInput: AppCompatEditText
    private lateinit var newPwdClearButton: AppCompatImageView
    private lateinit var newPwdShowButton: AppCompatImageView
    private lateinit var doneButton: AppCompatButton

    /**
     * Cancels any earlier timer first, so two timers never write to the label at once. With
     * seconds = 60 the timer runs for 60000 ms and ticks every 1000 ms, and the whole seconds left
     * are shown after "重新获取".
     */
    private fun startCountDown(seconds: Int) {
        cancelCountDown()
        countDownTimer = object : CountDownTimer((seconds * 1000).toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                countDownText.setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.cl_888A8B))
                countDownText.text = "重新获取${millisUntilFinished / 1000}s"
                countDownText.isClickable = false
            }

            override fun onFinish() {
                countDownText.text = "重新获取"
                countDownText.setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.cl_00c693))
                countDownText.isClickable = true
            }
        }
        countDownTimer?.start()
    }

    /**
     * A cancelled CountDownTimer does not call onFinish on its own, so it is called here by hand.
     * This puts the label back to its green, clickable "重新获取" state. When the timer is null, both
     * calls are skipped.
     */
    private fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer?.onFinish()
    }

    /**
     * Type 1 is an SMS code and type 2 a voice code, the same values that the resend tap and
     * SendCodeListener pass to sendVerifyCode. Any other type shows no toast but still starts the
     * countdown. The phone and 60 are also passed to CountDownTimerUtil and SpConfigTool before
     * the local 60-second timer starts.
     */
    override fun onCodeSent(phone: String?, type: Int) {
        when (type) {
            1 -> ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessToObtainVCode))
            2 -> ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessVoiceCode))
        }
        CountDownTimerUtil.Start(60)
        SpConfigTool.retrieveOpenID(phone)
        SpConfigTool.retrieveTime(60)
        startCountDown(60)
    }

    override fun findView(view: View?, bundle: Bundle?) {
        clLayout = findViewById(R.id.cl_update_pwd)
        backButton = findViewById(R.id.iv_update_pwd_back)
        verifyHint = findViewById(R.id.tv_verify_hint)
        verifyCodeInput = findViewById(R.id.et_update_pwd_ver)
        verifyClearButton = findViewById(R.id.iv_update_pwd_clean)
        countDownText = findViewById(R.id.tv_update_pwd_count_down)
        newPwdInput = findViewById(R.id.et_update_new_pwd)
        newPwdClearButton = findViewById(R.id.iv_update_new_pwd_clean)
        newPwdShowButton = findViewById(R.id.iv_update_new_pwd_show)
        doneButton = findViewById(R.id.btn_update_pwd_Done)
    }

    override fun onClick(view: View?) {}

    override fun initView(view: View?, bundle: Bundle?) {
        countDownText.text = "获取验证码"
        // Shows the phone from the "phone" extra, formatted by DeviceUtils.formatPhone. getPhone
        // reads the same extra for the reset request.
        verifyHint.text = "已绑定手机号${DeviceUtils.formatPhone(intent.getStringExtra("phone"))}"
        newPwdInput.hint = "请输入新密码"
    }

    override fun onError() {

    }

    override fun getCreateViewLayoutId() = R.layout.activity_update_pwd

    /**
     * Falls back to an empty string when the intent or the extra is missing, so the presenter
     * always gets a non-null phone.
     */
    override fun getPhone() = intent?.getStringExtra("phone") ?: ""

    override fun initListener() {
        // Tapping the background of the layout closes the soft keyboard.
        clLayout.setOnClickListener {
            DeviceUtils.hideSoftInput(this)
        }

        verifyClearButton.setOnClickListener {
            verifyCodeInput.setText("")
        }

        newPwdClearButton.setOnClickListener {
            newPwdInput.setText("")
        }

        newPwdShowButton.setOnClickListener {
            newPwdInput.apply {
                if ((inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // 129 is TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_PASSWORD (128), which masks
                    // the text again. The check above compares the variation bits, so every tap
                    // after the first toggles cleanly. The layout's initial type takes the else
                    // branch first.
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    //切换眼睛图标
                    newPwdShowButton.setImageDrawable(
                        getDrawable(
                            R.drawable.login_not_show_pwd
                        )
                    )
                } else {
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    //切换眼睛图标
                    newPwdShowButton.setImageDrawable(
                        getDrawable(
                            R.drawable.login_show_pwd
                        )
                    )
                }
                // Changing inputType can move the cursor, so it is placed at the length of the
                // text after trimming whitespace and control characters from both ends. For a
                // password without such characters this is the end of the text.
                val pwd = newPwdInput.text.toString()
                setSelection(pwd.trim { it <= ' ' }.length)
            }
        }
        //edittext 监听
        verifyCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each watcher checks the other field too, so the button state is right whichever
            // field was edited last. For example, with a password entered, the code "12345" keeps
            // the button disabled and a sixth digit enables it.
            override fun afterTextChanged(s: Editable?) {
                s ?: return
                verifyClearButton.visibility =
                    if (s.isNotEmpty()) View.VISIBLE else View.GONE
                if (s.length >= 6 && newPwdInput.text!!.isNotEmpty()) {
                    doneButton.isEnabled = true
                } else {
                    doneButton.isEnabled = false
                }
            }
        })
        newPwdInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s ?: return
                newPwdClearButton.visibility =
                    if (s.isNotEmpty()) View.VISIBLE else View.GONE
                // The show/hide eye appears only while there is text to reveal.
                newPwdShowButton.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                if (s.isNotEmpty() && verifyCodeInput.text!!.length >= 6) {
                    doneButton.isEnabled = true
                } else {
                    doneButton.isEnabled = false
                }
            }
        })
        backButton.setOnClickListener {
            finish()
        }
        // Without a network, only a toast is shown and sendCount stays the same. With a network,
        // sendCount grows in both branches.
        countDownText.setOnClickListener {
            if (DeviceUtils.isNetworkAvailable()) {
                // From the third tap on, the dialog lets the user choose an SMS or a voice code
                // through SendCodeListener instead of sending at once.
                if (sendCount >= 3) {
                    sendCount++
                    LoginNSendCodeDialog.getInstance()
                        .loginDialogOnClick(SendCodeListener(this))
                        .show(supportFragmentManager, "updatepwd")
                } else {
                    sendCount++
                    getPresenter().sendVerifyCode(1)
                }
            } else {
                ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            }
        }
        doneButton.setOnClickListener {
            if (DeviceUtils.isNetworkAvailable()) {
                DeviceUtils.hideSoftInput(this)
                val newPwd = newPwdInput.text.toString().trim()

                // The trimmed password must be 8 to 20 characters and pass isPasswordValid.
                // Otherwise only a toast is shown and nothing is sent.
                if (TextUtils.isEmpty(newPwd) || newPwd.length < 8 || newPwd.length > 20 || !DeviceUtils.isPasswordValid(
                        newPwd
                    )
                ) {
                    ToastHelper.showToast(
                        AppContextHolder.getContext().resources.getString(R.string.str_duia_d_erronlength)
                    )
                } else {
                    // The password and code are trimmed again here, so the values sent are the
                    // ones that were checked; for example, " abcdefgh1 " would be sent as
                    // "abcdefgh1".
                    getPresenter().resetPassword(getPhone(), newPwdInput.text.toString().trim(), verifyCodeInput.text.toString().trim())
                }
            } else {
                ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks once the screen is destroyed. Because cancelCountDown calls onFinish,
        // the label is reset one last time.
        cancelCountDown()
    }

    override fun initDataAfterView() {}

    override fun initDataBeforeView() {}

    override fun <T : View> findViewByIdCached(
        owner: AndroidExtensions,
        id: Int,
        viewClass: Class<T>
    ): T? {
        // View lookups go through viewCache, which this activity owns for its whole lifetime.
        return viewCache.findViewByIdCached(owner, id, viewClass)
    }

    override fun createPresenter(view: BaseView?): ForgetPwdPresenter {
        // The presenter is built with this activity as its ForgetPwdView; the view parameter is
        // not used.
        return ForgetPwdPresenter(this)
    }

    override fun onResetSuccess() {
        ToastHelper.showToast("修改密码成功")
        finish()
    }

    /**
     * A nested class rather than an inner one, so it holds the activity explicitly. It turns the
     * dialog's two choices into code type 1 (message) or 2 (voice), which come back to onCodeSent.
     */
    class SendCodeListener(private val activity: LoginUpdatePwdActivity) :
        LoginNSendCodeDialog.loginDialogClick {

        override fun msgSend() {
            activity.getPresenter().sendVerifyCode(1)
        }

        override fun voiceSend() {
            activity.getPresenter().sendVerifyCode(2)
        }
    }
}
