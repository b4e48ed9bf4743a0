/*
 * Base activity where each setContentView overload runs three steps in order: the super call, then
 * ViewUtils.initViews on the window's decor view, then the subclass's initData. Because of this
 * order, @ViewInject fields are already set when initData runs.
 */
package com.bravorix.fast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bravorix.fast.view.ViewUtils;

/**
 * Activity counterpart of FastFragmentActivity: every setContentView overload binds views first
 * and then calls initData.
 */
public abstract class FastActivity extends Activity {

    /**
     * Runs once per setContentView call, so calling setContentView a second time rebinds the views
     * and runs it again.
     */
    protected abstract void initData();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This must follow the super call, because until then the decor view holds no layout and
        // every bound field would be set to null.
        ViewUtils.initViews(this);
        initData();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewUtils.initViews(this);
        initData();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ViewUtils.initViews(this);
        initData();
    }

}
