/*
 * Adds a presenter to DActivity: onPrepare builds it with this activity as its view, so mPresenter
 * stays null until onCreate reaches that hook.
 */
package com.evdanix.tool_core.base.basemvp;

import android.view.View;

import com.evdanix.tool_core.base.BaseView;
import com.evdanix.tool_core.base.DActivity;

/** DActivity with a presenter made before initDataBeforeView; Kotlin reads it as `presenter`. */
public abstract class MvpActivity<P> extends DActivity {

    protected P mPresenter;

    public P getPresenter() {
        return mPresenter;
    }

    protected abstract P createPresenter(BaseView view);

    /**
     * Shorthand for findViewById.
     */
    public View FBIA(int id) {
        return findViewById(id);
    }

    /**
     * Empty title by default, for subclasses to override.
     */
    public String getPageTitle() {
        return "";
    }

    @Override
    protected void onPrepare() {
        mPresenter = createPresenter(this);
    }
}
