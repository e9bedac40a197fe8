/*
 * Base tab fragment: arguments and presenter are set up in onCreate. Each onCreateView then
 * inflates the layout, binds views and listeners, and reloads data. Being shown again also
 * reloads.
 */
package com.evdanix.qbankapp.appqbank.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class AQbankBaseFragment : Fragment() {
    /**
     * Set in onCreateView; reading it earlier throws.
     */
    lateinit var rootView: View

    abstract fun createPresenter(): AQbankBasePresenter?
    abstract fun initArgs(arguments: Bundle?)
    abstract fun getLayoutId(): Int
    abstract fun initView(view: View?)
    abstract fun initListener()
    abstract fun reloadData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when none were set.
        initArgs(arguments)
        createPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(getLayoutId(), container, false)
        initView(rootView)
        initListener()
        // Runs on every view creation, so a rebuilt view reloads its data.
        reloadData()
        return rootView
    }

    /** Shown again by the tab bar: reload. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) reloadData()
    }
}
