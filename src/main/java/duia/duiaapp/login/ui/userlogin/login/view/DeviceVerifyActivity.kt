/*
 * Drives a second verification step for a phone login. It shows the phone passed in the intent,
 * lets the user type a code, and hands sending and checking of codes to DeviceVerifyPresenter,
 * which can read the phone and the code through getPhone and getVerifyCode. A single
 * CountDownTimer field gates resending: it starts once the view is ready and restarts each time
 * the presenter reports a code as sent through onVerifyCodeSent. The presenter's loginSuccess and
 * loginFailed callbacks end the flow, and a LoginSuccessEvent delivered on the main thread also
 * closes the screen.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.SpConfigTool
import com.evdanix.tool_core.helper.ToastHelper

import androidx.core.content.ContextCompat

import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.UmengTJHelper
import duia.duiaapp.login.core.model.UserInfoEntity

import event.LoginSuccessEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import loginui.DeviceVerifyView

import com.evdanix.tool_core.base.BaseView

import navigation.LoginNavigator

import net.DeviceUtils

import presenter.DeviceVerifyPresenter

class DeviceVerifyActivity : MvpActivity<DeviceVerifyPresenter>(), DeviceVerifyView {



    private lateinit var etVerifyCode: AppCompatEditText
    private lateinit var ivVerifyClean: AppCompatImageView
    private lateinit var tvVerifyCountDown: AppCompatTextView
    private lateinit var btnVerifyLogin: AppCompatButton
    private lateinit var tvGetPhoneVer: AppCompatTextView
    private lateinit var ivDeviceVerifyBack: AppCompatImageView
    private lateinit var tvVerifyHint: AppCompatTextView
    private lateinit var clDeviceVerify: ConstraintLayout
    /**
     * Holds the running timer so startCountDown and onDestroy can stop it; it stays null until the
     * first countdown starts.
     */
    private var countDownTimer : CountDownTimer? = null

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_device_verify
    }

    override fun findView(container: View?, saveInstanceState: Bundle?) {
        etVerifyCode = findViewById(R.id.et_verify_code)
        ivVerifyClean = findViewById(R.id.iv_verify_clean)
        tvVerifyCountDown = findViewById(R.id.tv_verify_count_down)
        btnVerifyLogin = findViewById(R.id.btn_verity_login)
        tvGetPhoneVer = findViewById(R.id.tv_get_phone_ver)
        ivDeviceVerifyBack = findViewById(R.id.iv_device_verify_back)
        tvVerifyHint = findViewById(R.id.tv_verify_hint)
        clDeviceVerify = findViewById(R.id.cl_decive_verify)
    }

    override fun initView(container: View?, saveInstanceState: Bundle?) {
        btnVerifyLogin.text = "确定"
    }

    override fun initListener() {
        // Tapping the background closes the soft keyboard.
        clDeviceVerify.setOnClickListener { DeviceUtils.hideSoftInput(this) }
        // Both send triggers check connectivity first and show a toast instead of calling the
        // presenter when there is no network; the argument 1 or 2 comes back as the type in
        // onVerifyCodeSent.
        tvVerifyCountDown.setOnClickListener {
            if (!DeviceUtils.isNetworkAvailable()) {
                ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            } else {
                getPresenter().sendVerifyCode(1)
            }
        }
        ivDeviceVerifyBack.setOnClickListener { finish() }
        tvVerifyHint.text = "短信验证码已发送${DeviceUtils.formatPhone(intent?.getStringExtra("phone"))}"
        btnVerifyLogin.setOnClickListener {
            if (!DeviceUtils.isNetworkAvailable()) {
                ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            } else {
                getPresenter().verifyLogin()
            }
        }
        ivVerifyClean.setOnClickListener { etVerifyCode.setText("")  }
        etVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // The login button is enabled only from six characters on, so 5 typed digits
                    // keep it disabled and 6 enable it; the clear icon shows whenever any text is
                    // present.
                    btnVerifyLogin.isEnabled = s.length >= 6
                    ivVerifyClean.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        tvGetPhoneVer.setOnClickListener {
            // a longer text means the countdown is still running
            if (tvVerifyCountDown.text.length > 4) {
                ToastHelper.showToast("请在验证码倒计时结束后获取")
            } else {
                getPresenter().sendVerifyCode(2)
            }
        }
    }

    override fun initDataBeforeView() {
    }

    override fun initDataAfterView() {
        // The first 60-second window starts as soon as the view is set up, without any send
        // request from this screen.
        startCountDown(60)
    }
    override fun getPhone(): String {
        return intent?.getStringExtra("phone") ?: ""
    }

    override fun getVerifyCode(): String {
        return etVerifyCode.text.toString()
    }

    /**
     * Types 1 and 2 choose different success toasts; any other value shows no toast but still
     * restarts the countdown below.
     */
    override fun onVerifyCodeSent(type: Int) {
        when(type) {
            1 -> ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessToObtainVCode))
            2 -> ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessVoiceCode))
        }
        // Either kind of code restarts the same 60-second window. The phone and the window length
        // are also stored through SpConfigTool.
        SpConfigTool.retrieveOpenID(getPhone())
        SpConfigTool.retrieveTime(60)
        startCountDown(60)
    }

    /**
     * Hides the keyboard, lets LoginNavigator route onward with the returned user, records the
     * login for analytics and then closes this screen.
     */
    override fun loginSuccess(mModelBean: UserInfoEntity?) {
        DeviceUtils.hideSoftInput(this)
        LoginNavigator.getInstance().navigateAfterLogin(this, mModelBean)
        UmengTJHelper.tjLoginSuccessUmg("验证码登录成功")
        finish()
    }

    override fun loginFailed() {
        ToastHelper.showToast("登录失败")
    }

    override fun onRequestFailed() {

    }

    /**
     * The view argument is ignored; the presenter is always bound to this activity.
     */
    override fun createPresenter(view: BaseView?): DeviceVerifyPresenter {
        return DeviceVerifyPresenter(this)
    }

    /**
     * Runs for time*1000 ms with one tick per second, so 60 gives 60000 ms. Each tick shows the
     * whole seconds left, so 42500 ms reads 重新获取42s, with the label grey and not clickable.
     */
    private fun startCountDown(time :Int){
        // Stopping any running timer first keeps two timers from writing to the same label.
        cancelCountDown()
        countDownTimer = object : CountDownTimer((time*1000).toLong(),1000){
            // At the end the label returns to the idle text in the accent colour and becomes
            // clickable again.
            override fun onFinish() {
                tvVerifyCountDown.text = "重新获取"
                tvVerifyCountDown.setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.cl_00c693))
                tvVerifyCountDown.isClickable = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tvVerifyCountDown.setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.cl_888A8B))
                tvVerifyCountDown.text = "重新获取" + millisUntilFinished / 1000 + "s"
                tvVerifyCountDown.isClickable = false
            }
        }
        countDownTimer?.start()
    }

    /**
     * Cancelling alone would leave the last tick's text; calling onFinish afterwards resets the
     * label to its idle, clickable state at once.
     */
    private fun cancelCountDown(){
        countDownTimer?.apply {
            cancel()
            onFinish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelCountDown()
    }

    /**
     * Closes the screen when a login success event reaches this subscriber, skipping finish if the
     * activity is already finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LoginInSuccess(event: LoginSuccessEvent?){
        if (!isFinishing){
            finish()
        }
    }

    /**
     * Back skips the base class handling and just finishes.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View?) {

    }

}
