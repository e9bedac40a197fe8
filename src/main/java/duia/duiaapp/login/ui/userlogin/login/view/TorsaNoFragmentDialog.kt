/*
 * Shows a bottom sheet for one-tap login. It reads a phone number and a carrier agreement from the
 * JSON result held in LoginConstants, shows a privacy notice built as HTML, and reports button
 * taps to a OneKeyLoginListener. Each lifecycle callback pushes the matching FragmentEvent into a
 * BehaviorSubject, so Rx streams bound through bindToLifecycle or bindUntilEvent end with the
 * fragment. onCreateView inflates the layout, finds the views and attaches click handlers.
 * onActivityCreated runs later, once the view sits in the dialog, and takes the
 * BottomSheetBehavior from the view's parent.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.evdanix.tool_core.base.BaseView
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.ClickListenerHelper
import com.evdanix.tool_core.helper.ToastHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import duia.duiaapp.login.R
import duia.duiaapp.login.core.constant.LoginConstants
import duia.duiaapp.login.core.helper.LoginCommonHelper
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import loginui.OneKeyLoginListener
import net.DeviceUtils
import org.json.JSONObject

/**
 * des: 一键登录对话框 [TorsaNoFragmentDialog]
 */
class TorsaNoFragmentDialog : BottomSheetDialogFragment(),
        LifecycleProvider<FragmentEvent>, BaseView {
    /**
     * A BehaviorSubject replays the latest event to new subscribers, so a stream bound late still
     * learns the current lifecycle state.
     */
    private val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create<FragmentEvent>()

    /**
     * Every call on the listener uses a safe call, so taps made before setOneKeyLoginListener do
     * nothing.
     */
    private var listener: OneKeyLoginListener? = null

    /**
     * 底部行为辅助类
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private var onekeyParent: ConstraintLayout? = null

    private var numberView: TextView? = null

    private var onekeyLoginView: TextView? = null

    private var channelView: TextView? = null

    private var otherLoginView: TextView? = null

    private var privacyCheckBox: CheckBox? = null

    private var privacyView: TextView? = null
    /**
     * Filled in by initDataAfterView from the JSON result and kept for building the privacy HTML.
     */
    private var protocolUrl: String? = null
    private var privacyHtml: String? = null

    private var checkboxRootLayout: RelativeLayout? = null

    /**
     * Used inside the sheet callback to force the state back to collapsed.
     */
    fun getBottomSheetBehavior(): BottomSheetBehavior<*>? {
        return bottomSheetBehavior
    }

    fun setOneKeyLoginListener(listener: OneKeyLoginListener?) {
        this.listener = listener
    }

    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // bindFragment ends a stream at the event that pairs with the one current when it was
        // bound; for example, a stream bound after RESUME ends at PAUSE.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject)
    }
    override fun lifecycle(): Observable<FragmentEvent> = lifecycleSubject.hide()
    override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> = RxLifecycle.bindUntilEvent(lifecycleSubject, event)

    @CallSuper
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context, the fragment falls back to the default dialog; otherwise it builds a
        // BottomSheetDialog with the transparent style.
        return if (context == null) {
            super.onCreateDialog(savedInstanceState)
        } else {
            BottomSheetDialog(context!!, R.style.TransparentBottomSheetStyle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_wauth_onekey_login, container, false)
        onekeyParent = view.findViewById(R.id.wauth_c_onekeyParent)
        // The view gets CoordinatorLayout params sized to the activity height, so the sheet's
        // content fills the activity.
        view.layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getActivityHeight(activity))
        // Both the activity window and the dialog window are set to ADJUST_NOTHING, so a soft
        // keyboard neither resizes nor pans the sheet. activity!! throws if the fragment is
        // detached.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        if (dialog!!.window != null)
            dialog!!.window!!
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Views and click handlers are wired before the view is returned, so the fields are set by
        // the time onViewCreated runs.
        initView(view)
        return view
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view != null) {
            // The parent is the sheet container that BottomSheetDialog supplies.
            // BottomSheetBehavior.from throws if that container has no behavior.
            val parent = view!!.parent as View
            bottomSheetBehavior = BottomSheetBehavior.from(parent)
            // A peek height equal to the screen height makes the collapsed state show the whole
            // sheet.
            bottomSheetBehavior?.peekHeight = DeviceUtils.getScreenHeight()
            dialog!!.setCanceledOnTouchOutside(false)
            // The check tests only the key code, not the action, so it runs on both the press and
            // the release of Back. It returns false, so the dialog still handles the key itself.
            this.dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { _, _, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    activity?.finish()
                }
                false
            })
            bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(view: View, slideOffset: Float) {
                    Log.d("BottomSheet", "onSlide=$slideOffset")
                }

                override fun onStateChanged(view: View, newState: Int) {
                    Log.d("BottomSheet", "newState=$newState")
                    // Any drag snaps the sheet back to collapsed, which is full height, so the
                    // user cannot drag it away.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING)
                        getBottomSheetBehavior()?.state = (BottomSheetBehavior.STATE_COLLAPSED)
                }
            })

        }

        // This is set outside the view check, so the dismiss handling below runs even when no view
        // exists.
        this.dialog!!.setOnDismissListener(this)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)

    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    @CallSuper
    override fun onPause() {
        // Teardown events are emitted before super, while setup events are emitted after it, so
        // bound streams stop before the fragment tears down.
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    @CallSuper
    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    @CallSuper
    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    private fun initView(view: View) {
        numberView = view.findViewById(R.id.wauth_tv_num)
        onekeyLoginView = view.findViewById(R.id.wauth_tv_onekeyLogin)
        otherLoginView = view.findViewById(R.id.wauth_iv_otherLogin)
        privacyCheckBox = view.findViewById(R.id.wauth_privacy_checkbox)
        checkboxRootLayout = view.findViewById(R.id.wauth_checkbox_rootlayout)
        privacyView = view.findViewById(R.id.wauth_tv_privacy)
        channelView = view.findViewById(R.id.wauth_tv_channel)
        initDataAfterView()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Adding is skipped when this instance is already added or the tag is already in use,
        // which keeps a second sheet from stacking.
        if (isAdded || manager.findFragmentByTag(tag) != null) {
            return
        }
        val transaction = manager.beginTransaction()
        manager.executePendingTransactions()
        transaction.add(this, tag)
        // commit throws if the manager has already saved its state.
        transaction.commit()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // On dismiss, the sheet is also set to hidden.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun initDataAfterView() {
        try {
            Log.e("LoginActivity", ">>>>>>>>>>>>>>>>>>>>>>>>>>>" + LoginConstants.onekeySYResult)
            // A null or malformed result throws here. The catch then leaves the number and the
            // notice empty, but the click handlers below still get attached.
            val jsonObject = JSONObject(LoginConstants.onekeySYResult)
            // optString returns an empty string for a missing key, so a missing number shows as
            // blank text.
            val mobile = jsonObject.optString("number")
            val protocolName = jsonObject.optString("protocolName")
            protocolUrl = jsonObject.optString("protocolUrl")
            // The notice HTML holds the carrier agreement link built from protocolUrl and
            // protocolName, followed by two fixed agreement links. Its colors come from resources.
            privacyHtml = "<font color=" + resources.getColor(R.color.cl_onekey_basePrivacy) + ">登录即表同意" + "<font color=" + resources.getColor(R.color.cl_onekey_logintextcolor) + "><a href= " + protocolUrl + ">" + protocolName + "</a ></font>" + "以及" + "<font color=" + resources.getColor(R.color.cl_onekey_logintextcolor) + "><a href=\"" + "https://agreements.example/userAgreement" + "\">用户注册协议</a ></font>" + "和" + "<font color=" + resources.getColor(R.color.cl_onekey_logintextcolor) + "><a href=\"" + "https://agreements.example/policy" + "\">隐私条款</a ></font>" + "                  </font>"

            // 运营商判断结果未被使用
            if (!protocolName.contains("联通")) {
                if (!protocolName.contains("天翼")) {
                    if (!protocolName.contains("电信")) {
                        protocolName.contains("移动")
                    }
                }
            }
            numberView?.text = mobile
            // This call sits inside the try, so a layout without the privacy view is caught
            // together with JSON errors.
            LoginCommonHelper.interceptHyperLink(privacyView!!, privacyHtml!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // All three handlers point at this fragment, and onClick tells them apart by view id.
        ClickListenerHelper.setClickListener(onekeyLoginView, this)
        ClickListenerHelper.setClickListener(checkboxRootLayout, this)
        ClickListenerHelper.setClickListener(otherLoginView, this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // One-key login reaches the listener only after canProceedLogin passes.
            R.id.wauth_tv_onekeyLogin -> if (canProceedLogin() ) listener?.onOneKeyLogin()
            R.id.wauth_iv_otherLogin -> listener?.onOtherLogin()
            R.id.wauth_checkbox_rootlayout ->
            if (privacyCheckBox!!.isChecked)   privacyCheckBox?.isChecked = false else privacyCheckBox!!.isChecked = true
        }
    }

    /**
     * 一键登录功能模块前置条件验证
     */
    private fun canProceedLogin(): Boolean {
        // The network check comes first, so with no network only the toast appears, even when the
        // privacy box is also unchecked.
        if (!DeviceUtils.isNetworkAvailable()) {
            ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            return false
        }
        if (!privacyCheckBox!!.isChecked) {
            // An unchecked privacy box is left to the listener to handle, and login is blocked.
            listener?.onPrivacyUnchecked()
            return false
        }
        return true
    }
}
