/*
 * Inflates item_remark with no parent and keeps the root view along with its tv_text TextView and
 * tv_delete ImageView, so callers reach both children without looking them up again.
 */
package com.galnera.zeroshop.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;

public class RemarkView {
	
	public View view;
	public TextView textView;
	public ImageView imageview;

	public RemarkView(Context context) {
		super();
        // A null parent leaves the view unattached and without parent layout params, so the caller
        // must add view to a container itself.
        view = View.inflate(context, R.layout.item_remark, null);
        textView = view.findViewById(R.id.tv_text);
        imageview = view.findViewById(R.id.tv_delete);
	}
	
}
