/*
 * Base screen whose onCreate runs the subclass hooks in a fixed order: extras, presenter, layout,
 * views, data, then listeners.
 */
package com.evdanix.qbankapp.appqbank.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

abstract class AQbankBaseActivity : AppCompatActivity() {
    val context: Context
        get() = this

    abstract fun getLayoutId(): Int
    abstract fun createPresenter(): AQbankBasePresenter?
    abstract fun initDataBeforeView(bundle: Bundle?)
    abstract fun initView(view: View?)
    abstract fun initDataAfterView()
    abstract fun initListener()

    /** initListener runs last, so setting initial view state fires no listener. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so no views exist yet; the extras may be null.
        initDataBeforeView(intent.extras)
        createPresenter()
        setContentView(getLayoutId())
        // The first child of android.R.id.content is the root inflated from getLayoutId().
        initView(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        initDataAfterView()
        initListener()
    }
}
