/*
 * Template base activity: onCreate registers with EventBus when needed, then calls the subclass
 * hooks in a fixed order before and after inflating the layout, and onDestroy unregisters.
 */
package com.evdanix.tool_core.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class DActivity : AppCompatActivity(), BaseView {

    abstract fun getCreateViewLayoutId(): Int

    abstract fun findView(view: View?, bundle: Bundle?)

    abstract fun initDataBeforeView()

    abstract fun initView(view: View?, bundle: Bundle?)

    abstract fun initListener()

    abstract fun initDataAfterView()

    /** Runs before initDataBeforeView (MvpActivity creates its presenter here). */
    protected open fun onPrepare() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus refuses a subscriber without @Subscribe methods, so only those register.
        if (javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            EventBus.getDefault().register(this)
        }
        onPrepare()
        // initDataBeforeView runs before setContentView, so no views exist there yet; findView and
        // the later hooks get the inflated layout root.
        initDataBeforeView()
        setContentView(getCreateViewLayoutId())
        // The root is the first child of the content frame, that is, the view inflated from
        // getCreateViewLayoutId.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        findView(root, savedInstanceState)
        initView(root, savedInstanceState)
        initListener()
        initDataAfterView()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
