/*
 * Shows a bottom-sheet one-key login panel whose phone number, channel label and agreement line
 * come from the JSON text in LoginConstants.onekeySYResult, and reports taps to an
 * OneKeyLoginListener. onCreateView inflates a fixed-height layout and calls initView. initView
 * finds the widgets and then calls initDataAfterView, which fills them and registers this fragment
 * as their click handler. onActivityCreated then adjusts the sheet behavior and the dialog.
 * One-key login passes through canLogin, which needs a network and a ticked privacy box, and most
 * lifecycle overrides push their FragmentEvent into one BehaviorSubject so Rx streams can be bound
 * to this fragment.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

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
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.LifecycleTransformer

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import loginui.OneKeyLoginListener

import net.DeviceUtils

import org.json.JSONObject

/**
 * The fragment passes itself to ClickListenerHelper as the handler, so taps on the four registered
 * views arrive in onClick.
 */
class SYLoginFragmentDialog : BottomSheetDialogFragment(),
        LifecycleProvider<FragmentEvent>, BaseView {

    private var parentLayout: ConstraintLayout? = null
    /**
     * Set by the host. Every call on it is null-safe, so with no listener the taps still run their
     * local steps but notify nobody.
     */
    var listener: OneKeyLoginListener? = null
    private var closeView: TextView? = null
    private var onekeyLoginView: TextView? = null
    private var channelView: TextView? = null
    private var numView: TextView? = null
    private var otherLoginView: ImageView? = null
    private var privacyCheckBox: CheckBox? = null
    private var privacyView: TextView? = null

    /**
     * Read from the JSON key "protocolUrl" and used as the target of the first agreement link.
     */
    private var protocolUrl: String? = null
    private var protocolHtml: String? = null
    private var checkboxRootLayout: RelativeLayout? = null
    /**
     * Assigned only in onActivityCreated, and only when the view exists, so it stays null before
     * then and every use goes through ?..
     */
    var behavior: BottomSheetBehavior<*>? = null
        private set

    /**
     * Every FragmentEvent from the overrides below goes here, and bindToLifecycle passes it to
     * RxLifecycleAndroid.bindFragment.
     */
    private val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create()

    /**
     * 校验是否可以登录 : 包含网络和隐私协议
     */
    private fun canLogin(): Boolean {
        // The network check comes first, so when offline only the toast appears and the listener
        // is not told about the privacy box.
        if (!DeviceUtils.isNetworkAvailable()) {
            ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            return false
        }
        // Requires initView to have found the checkbox, since !! throws on null.
        if (!privacyCheckBox!!.isChecked) {
            listener?.onPrivacyUnchecked()
            return false
        }
        return true
    }

    /**
     * Returns false, so the key is never consumed and the dialog's own back handling still runs
     * after the host activity is told to finish.
     */
    private fun onDialogKey(fragment: SYLoginFragmentDialog, di: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        //点击返回键后退出activity
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.activity?.finish()
        }
        return false
    }

    /**
     * 设置平台页面隐私ui
     */
    private fun initDataAfterView() {
        // A parse failure or missing view only skips the filling steps below. The click
        // registrations sit outside the try, so the buttons still work.
        try {
            Log.e("LoginActivity", ">>>>>>>>>>>>>>>>>>>>>>>>>>>" + LoginConstants.onekeySYResult)
            // JSONObject throws on malformed text, which the catch absorbs; optString gives empty
            // text for a missing key instead of throwing.
            val jsonObject = JSONObject(LoginConstants.onekeySYResult)
            var number = jsonObject.optString("number")
            var channelType = jsonObject.optString("protocolName")
            protocolUrl = jsonObject.optString("protocolUrl")

            // Built before channelType is rewritten below, so the first link's visible text is the
            // raw protocolName and not the relabelled one. The outer font uses the base privacy
            // color and each of the three links uses the login text color.
            protocolHtml =
                "<font color=${resources.getColor(R.color.cl_onekey_basePrivacy)}>登录即表同意" +
                        "<font color=${resources.getColor(R.color.cl_onekey_logintextcolor)}>" +
                        "<a href= $protocolUrl>$channelType</a >" +
                        "</font>" +
                        "以及" +
                        "<font color=${resources.getColor(R.color.cl_onekey_logintextcolor)}>" +
                        "<a href=\"https://agreement.example/userAgreement\">用户注册协议</a >" +
                        "</font>" +
                        "和" +
                        "<font color=${resources.getColor(R.color.cl_onekey_logintextcolor)}>" +
                        "<a href=\"https://agreement.example/policy\">隐私条款</a >" +
                        "</font>" +
                        "                  </font>"

            // The first matching carrier keyword wins, so the branch order matters, and the two
            // middle keywords set the same label. A name with none of the keywords keeps its raw
            // protocolName as the label.
            when {
                //中国联通
                channelType.contains("联通") -> {
                    channelType = "中国联通提供认证服务"
                }
                //天翼账号
                channelType.contains("天翼") -> {
                    channelType = "天翼账号提供认证服务"
                }
                //中国电信
                channelType.contains("电信") -> {
                    channelType = "天翼账号提供认证服务"
                }
                //中国移动
                channelType.contains("移动") -> {
                    channelType = "中国移动提供认证服务"
                }
            }


            numView?.text = number
            channelView?.text = channelType
            // The !! on privacyView or protocolHtml would throw inside the try and be caught,
            // leaving the agreement line unset.
            LoginCommonHelper.interceptHyperLink(privacyView!!, protocolHtml!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Each of these views reaches onClick, where its id selects the action.
        ClickListenerHelper.setClickListener(closeView, this)
        ClickListenerHelper.setClickListener(onekeyLoginView, this)
        ClickListenerHelper.setClickListener(checkboxRootLayout, this)
        ClickListenerHelper.setClickListener(otherLoginView, this)
    }

    /**
     * Called from onCreateView. The field lookups must come before initDataAfterView, which writes
     * into these fields.
     */
    private fun initView(view: View) {
        closeView = view.findViewById(R.id.sy_tv_close)
        numView = view.findViewById(R.id.sy_tv_num)
        onekeyLoginView = view.findViewById(R.id.sy_tv_onekeyLogin)
        otherLoginView = view.findViewById(R.id.sy_iv_otherLogin)
        privacyCheckBox = view.findViewById(R.id.sy_privacy_checkbox)
        checkboxRootLayout = view.findViewById(R.id.sy_checkbox_rootlayout)
        privacyView = view.findViewById(R.id.sy_tv_privacy)
        channelView = view.findViewById(R.id.sy_tv_channel)

        initDataAfterView()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.sy_tv_close -> {
                // dismissAllowingStateLoss does not throw if the host has already saved its state,
                // and it is followed by onDismiss below.
                dismissAllowingStateLoss()
                listener?.finish()
            }
            R.id.sy_tv_onekeyLogin -> {
                // The listener hears about a login only after canLogin passes.
                if (canLogin()) {
                    listener?.onOneKeyLogin()
                }
            }
            R.id.sy_iv_otherLogin -> {
                listener?.onOtherLogin()
            }
            R.id.sy_checkbox_rootlayout -> {
                // The whole row toggles the box, so tapping the label area has the same effect as
                // tapping the checkbox.
                if (privacyCheckBox!!.isChecked) {
                    privacyCheckBox?.isChecked = false
                } else {
                    privacyCheckBox?.isChecked = true
                }
            }
        }
    }

    /**
     * Runs after onCreateView, so the view and dialog exist here and the view has been placed into
     * the sheet container.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view != null) {
            val parent = view!!.parent as View
            // BottomSheetBehavior.from throws if the parent's layout params carry no
            // BottomSheetBehavior, so this needs the BottomSheetDialog built in onCreateDialog.
            behavior = BottomSheetBehavior.from(parent)

            // The peek height is 400dp in pixels: at density 3.0 that is 1200 px. This is taller
            // than the 370dp view set in onCreateView (1110 px at that density).
            behavior?.peekHeight = (400 * context!!.resources.displayMetrics.density).toInt()
            // Outside touches do not close the sheet, and the back key goes to onDialogKey.
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.setOnKeyListener { di, keyCode, event ->
                onDialogKey(this, di, keyCode, event)
            }

            behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(view: View, newState: Int) {
                    Log.d("BottomSheet", "newState=$newState")
                    //拖动时恢复为折叠状态
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }

                override fun onSlide(view: View, slideOffset: Float) {
                    Log.d("BottomSheet", "onSlide=$slideOffset")
                }
            })
        }

        //在dialog的dismiss事件里面处理事件
        dialog!!.setOnDismissListener(this)
    }


    @CallSuper
    override fun onAttach(context: Activity) {
        super.onAttach(context)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    /**
     * 设置BottomSheetDialog的样式
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context it falls back to the default dialog. Otherwise it uses a
        // BottomSheetDialog with the transparent style.
        return if (context == null) {
            super.onCreateDialog(savedInstanceState)
        } else
            BottomSheetDialog(context!!, R.style.TransparentBottomSheetStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_sy_onekey_login, container, false)
        parentLayout = view.findViewById(R.id.sy_c_onekeyParent)
        // The height is 370dp in pixels: at density 2.0 that is 740 px. CoordinatorLayout params
        // match the container a BottomSheetDialog places the view into.
        view.layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (370 * context!!.resources.displayMetrics.density).toInt())
        //设置整体的软键盘显示
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        //设置dialog的软键盘显示
        if (dialog!!.window != null) {
            dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        initView(view)
        return view
    }

    @CallSuper
    override fun onDestroy() {
        // Teardown events are emitted before super and creation events after super, so bound
        // streams end while the fragment is still intact.
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    @CallSuper
    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    @CallSuper
    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Puts the sheet behavior into the hidden state once the dialog has been dismissed.
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    @CallSuper
    override fun onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    /**
     * Nothing is saved here. After recreation, the views are refilled from
     * LoginConstants.onekeySYResult.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    @CallSuper
    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
    }

    /**
     * 继承自LifecycleProvider
     */
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> = RxLifecycleAndroid.bindFragment(lifecycleSubject)
    /**
     * hide() exposes the subject only as an Observable, so callers cannot push events into it.
     */
    override fun lifecycle(): Observable<FragmentEvent> = lifecycleSubject.hide()
    /**
     * The stream completes when the given event is emitted, for example DESTROY_VIEW.
     */
    override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> = RxLifecycle.bindUntilEvent(lifecycleSubject, event)

    /**
     * 未添加且没有同tag的fragment时才显示
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // Adds the fragment only if it is not already added and no fragment holds the tag, which
        // blocks a second copy. commit throws if called after the manager has saved its state.
        if (!isAdded && manager.findFragmentByTag(tag) == null) {
            val ft: FragmentTransaction = manager.beginTransaction()
            manager.executePendingTransactions()
            ft.add(this, tag)
            ft.commit()
        }
    }


}
