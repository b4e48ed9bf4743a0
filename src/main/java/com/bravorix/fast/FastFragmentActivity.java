/*
 * Base fragment activity in which each setContentView overload sets the content first, then runs
 * ViewUtils.initViews on this activity, then calls the subclass's initData. Work done in initData
 * therefore comes after both steps.
 */
package com.bravorix.fast;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.bravorix.fast.view.ViewUtils;

public abstract class FastFragmentActivity extends FragmentActivity {

    /**
     * Called on every setContentView call, so setting content twice runs it twice.
     */
    protected abstract void initData();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
