/*
 * Second step of verification-code login: it shows which phone the code went to, collects a code
 * of at least six characters, and passes login to LoginPresenter, whose results come back through
 * the LoginView callbacks. A 60 second CountDownTimer locks the resend label. The timer starts
 * when the page opens, restarts whenever a code is reported sent, and is cancelled in onDestroy.
 * The first resend goes straight to the presenter, and later resends open a dialog that offers SMS
 * or voice. On success the mobile is decoded, navigation continues, LoginSuccessEvent is posted
 * and the page closes.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.AppContextHolder
import org.greenrobot.eventbus.EventBus
import com.evdanix.tool_core.helper.ToastHelper
import com.tencent.mars.xlog.Log
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.UmengTJHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.core.view.LoginNSendCodeDialog
import navigation.LoginNavigator
import event.LoginSuccessEvent
import loginui.LoginView
import androidx.core.content.ContextCompat
import net.DeviceUtils
import presenter.LoginPresenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.evdanix.tool_core.base.BaseView

class VerifyCodeLoginActivity : MvpActivity<LoginPresenter>(), LoginView {

    /**
     * Null until the first startCountDown; it is kept so a running timer can be cancelled before a
     * new one starts or when the page is destroyed.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Counts resend taps from 1: the first tap sends an SMS directly and raises it to 2, and every
     * later tap opens the SMS-or-voice dialog instead.
     */
    private var sendCount = 1
    private lateinit var etVerifyCode: AppCompatEditText
    private lateinit var btnVerityLogin: AppCompatButton
    private lateinit var ivVerifyClean: AppCompatImageView
    private lateinit var tvVerifyCountDown: AppCompatTextView
    private lateinit var tvGetPhoneVer: AppCompatTextView
    private lateinit var tvVerifyHint: AppCompatTextView
    private lateinit var clVerifyCode: ConstraintLayout
    private lateinit var ivVerifyLoginBack: AppCompatImageView

    private fun loginWithCode() {
        // Connectivity is checked first so no request is made offline; the presenter then carries
        // out the login.
        if (!DeviceUtils.isNetworkAvailable()) {
            ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))

            return
        }
        getPresenter().requestLoginCode()
    }

    /**
     * 开启倒计时，每秒刷新一次重新获取按钮的文字
     */
    private fun startCountDown(seconds: Int) {
        cancelCountDown()
        // Runs for seconds*1000 ms with a tick each second; for 60 that is 60000 ms, and a tick
        // with 59400 ms left shows 59 through integer division.
        countDownTimer = object : CountDownTimer((seconds * 1000).toLong(), 1000) {
            override fun onFinish() {
                tvVerifyCountDown.text = "重新获取"
                tvVerifyCountDown.setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.cl_00c693))
                tvVerifyCountDown.isClickable = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // While ticking, the label is grey and unclickable, which blocks resend taps until
                // onFinish.
                tvVerifyCountDown.setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.cl_888A8B))
                tvVerifyCountDown.text = "重新获取" + millisUntilFinished / 1000 + "s"
                tvVerifyCountDown.isClickable = false
            }
        }
        countDownTimer?.start()
    }

    private fun cancelCountDown() {
        if (countDownTimer != null) {
            // Cancelling alone would leave the label grey and unclickable, so onFinish is then
            // called by hand to restore the clickable resend state.
            countDownTimer!!.cancel()
            countDownTimer?.onFinish()
        }
    }

    /**
     * The hint set in initView says a code was already sent, so resend is locked from the moment
     * the page opens.
     */
    override fun initDataAfterView() {
        startCountDown(60) // 直接开启倒计时
    }

    override fun initDataBeforeView() {}

    override fun initListener() {
        clVerifyCode.setOnClickListener { DeviceUtils.hideSoftInput(this) }
        btnVerityLogin.setOnClickListener { loginWithCode() }
        ivVerifyClean.setOnClickListener { etVerifyCode.setText("") }
        etVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    // Login is enabled from six characters upward, and the clean icon is hidden
                    // only when the field is empty.
                    btnVerityLogin.isEnabled = it.length >= 6
                    ivVerifyClean.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                }
            }
        })

        try {
            // Focus and the soft keyboard are requested 200 ms after setup rather than at once; an
            // exception while posting is swallowed.
            etVerifyCode.postDelayed({
                etVerifyCode.requestFocus()  //获取焦点
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(etVerifyCode, 0)
            }, 200)
        } catch (e: Exception) {
        }
        ivVerifyLoginBack.setOnClickListener { finish() }
        tvVerifyCountDown.setOnClickListener {
            if (!DeviceUtils.isNetworkAvailable()) {
                ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            } else {
                if (sendCount >= 2) {
                    sendCount++
                    LoginNSendCodeDialog.getInstance().loginDialogOnClick(VerifyCodeSendCallback(this@VerifyCodeLoginActivity)).show(supportFragmentManager, "forgetpwd")
                } else {
                    sendCount++
                    getPresenter().sendVerifyCode(1, 11)
                }
            }
        }
        tvGetPhoneVer.setOnClickListener {
            if (!DeviceUtils.isNetworkAvailable()) {
                ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            } else {
                // The finished label has four characters, while a ticking one such as the label
                // plus 59s has seven, so a voice code is requested only after the timer ends.
                if (tvVerifyCountDown.text.length <= 4) {    //如果长度<=4则说明已经倒计时结束重新获取验证码
                    getPresenter().sendVerifyCode(2, 11)
                } else {
                    ToastHelper.showToast("请在验证码倒计时结束后获取")
                }

            }
        }
    }

    override fun findView(view: View?, bundle: Bundle?) {
        ivVerifyLoginBack = findViewById(R.id.iv_verify_login_back)
        clVerifyCode = findViewById(R.id.cl_verify_code)
        ivVerifyClean = findViewById(R.id.iv_verify_clean)
        tvVerifyCountDown = findViewById(R.id.tv_verify_count_down)
        btnVerityLogin = findViewById(R.id.btn_verity_login)
        tvGetPhoneVer = findViewById(R.id.tv_get_phone_ver)
        tvVerifyHint = findViewById(R.id.tv_verify_hint)
        etVerifyCode = findViewById(R.id.et_verify_code)
    }

    override fun initView(view: View?, bundle: Bundle?) {
        // The phone extra is formatted for display here, while getPhoneNumber returns the same
        // extra unformatted.
        tvVerifyHint.text = "短信验证码已发送" + DeviceUtils.formatPhone(intent.getStringExtra("phone"))
    }

    override fun onClick(view: View?) {

    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_verify_code_login
    }

    override fun getPhoneNumber(): String {
        // Falls back to an empty string when the intent has no phone extra, so callers never get
        // null.
        return intent?.getStringExtra("phone") ?: ""
    }

    override fun getVerifyCode(): String {
        return etVerifyCode.text.toString()
    }

    override fun onLoginSuccess(entity: UserInfoEntity?) {
        try {
            // The mobile arrives Base64 encoded and is replaced by its decoded text before
            // navigation; if anything in this block throws, the trace is printed and the page
            // stays open.
            val bytes: ByteArray = Base64.decode(entity?.mobile.toString(), Base64.NO_WRAP)
            entity?.setMobile(String(bytes))
            ToastHelper.showToast("登录成功")
            LoginNavigator.getInstance().navigateAfterLogin(this, entity)
            UmengTJHelper.tjLoginSuccessUmg("验证码登录成功")
            EventBus.getDefault().post(LoginSuccessEvent())
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLoginError(code: Int, entity: UserInfoEntity?) {
        // Only code -4 is handled: it opens DeviceVerifyActivity with the mobile trimmed and
        // stripped of spaces, and other codes show nothing on this page.
        if (code == -4) {
            val intent = Intent(this, DeviceVerifyActivity::class.java)
            val newPhone = entity?.getMobile()?.trim()?.replace(" ".toRegex(), "")
            intent.putExtra("phone", newPhone)
            startActivity(intent)
        }
    }

    override fun onVerifyCodeSent(type: Int, extra: Int) {
        if (type == 1) {
            ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessToObtainVCode))
        } else if (type == 2) {
            ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessVoiceCode))
        }
        // Both SMS and voice sends restart the full 60 second lock.
        startCountDown(60)
    }

    /**
     * Closes this page whenever a LoginSuccessEvent is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LoginInSuccess(event: LoginSuccessEvent?) {
        Log.e("登录", "登录成功之后关闭验证码登录页面")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so it no longer ticks against the views of a destroyed page.
        cancelCountDown()
    }

    override fun createPresenter(baseView: BaseView?): LoginPresenter {
        return LoginPresenter(this)
    }
}
