/*
 * Switching tabs keeps each fragment alive with its state. A tab changes through a tab view click,
 * a SelectTabEvent with a known tag, or the tag restored from saved state. selectTab keeps
 * currentTag, the selected tab view and TabHelper's index in step. Fragments restored after
 * recreation are found by tag and reused rather than added again.
 */
package com.evdanix.qbankapp.appqbank.ui.main

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.evdanix.module_frame.integral.IntegralCenterFragment
import com.evdanix.qbank_transfer.QbankHomeFragment
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.qbankapp.appqbank.bean.event.SelectTabEvent
import com.evdanix.qbankapp.appqbank.utils.TabHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Launcher: question bank, points and me tabs, shown and hidden in one container. */
class AQbankMainActivity : AppCompatActivity() {
    /**
     * Order matters: it matches tabViews by index, and TabHelper receives index + 1.
     */
    private val tags = listOf(TAG_COURSE, TAG_INTEGRAL, TAG_ME)
    private lateinit var tabViews: List<TextView>
    private var currentTag = TAG_COURSE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_main)
        tabViews = listOf(
            findViewById<TextView>(R.id.main_tab_course),
            findViewById<TextView>(R.id.main_tab_integral),
            findViewById<TextView>(R.id.main_tab_me)
        )
        tabViews.forEachIndexed { i, view -> view.setOnClickListener { selectTab(tags[i]) } }
        // Registered after tabViews are set, since onSelectTab reaches them through selectTab.
        EventBus.getDefault().register(this)
        selectTab(savedInstanceState?.getString(KEY_TAB) ?: TAG_COURSE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TAB, currentTag)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTab(e: SelectTabEvent) {
        // Unknown tags are ignored.
        if (e.tag in tags) selectTab(e.tag)
    }

    /**
     * Adds the tab's fragment once, then shows it and hides the others (onHiddenChanged fires); the
     * shown one is resumed and the hidden ones stop at STARTED, so onResume runs on every return.
     */
    private fun selectTab(tag: String) {
        currentTag = tag
        val ft = supportFragmentManager.beginTransaction()
        for (t in tags) {
            val fragment = supportFragmentManager.findFragmentByTag(t)
            if (t == tag) {
                // A newly added fragment gets no onHiddenChanged; its first load comes from its
                // onCreateView.
                if (fragment == null) ft.add(R.id.main_container, create(t), t)
                else ft.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            } else if (fragment != null && !fragment.isHidden) {
                // Only fragments that are still visible are hidden and capped.
                ft.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
        // Runs synchronously, so the next selectTab finds the fragments added here by tag; it also
        // does not throw when state was already saved.
        ft.commitNowAllowingStateLoss()
        val index = tags.indexOf(tag)
        tabViews.forEachIndexed { i, view -> view.isSelected = i == index }
        // For example, TAG_INTEGRAL has index 1, so the tab view at 1 is selected and TabHelper
        // gets 2.
        TabHelper.getInstance().setCurrentTab(index + 1)
    }

    /**
     * Any tag other than the points and me tags builds QbankHomeFragment.
     */
    private fun create(tag: String): Fragment = when (tag) {
        TAG_INTEGRAL -> IntegralCenterFragment()
        TAG_ME -> AQbankMeFragment()
        else -> QbankHomeFragment()
    }

    companion object {
        const val TAG_COURSE = "tag_tab_course"
        const val TAG_INTEGRAL = "tag_tab_integral"
        const val TAG_ME = "tag_tab_me"
        private const val KEY_TAB = "tab"
    }
}
