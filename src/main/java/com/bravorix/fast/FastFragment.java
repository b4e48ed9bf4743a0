package com.bravorix.fast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravorix.fast.view.ViewUtils;

/**
 * Subclasses inflate their layout in init; its views are bound to the fragment before initData runs.
 */
public abstract class FastFragment extends Fragment {

    public abstract View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is the root searched for @ViewInject ids; initData runs only after
        // those fields are bound.
        View view = init(inflater, container, savedInstanceState);
        ViewUtils.initViews(this, view);
        initData();
        return view;
    }

    /**
     * The support Fragment in use has no getContext(); the hosting activity is the context.
     */
    public Context getContext() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

}
