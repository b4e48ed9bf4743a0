/*
 * Shows a list of items on a wheel, using each item's AreaEntity name as its text.
 */
package com.galnera.zeroshop.widget.wheelview;

import android.content.Context;

import com.galnera.zeroshop.model.AreaEntity;
import com.galnera.zeroshop.utils.WindowUtils;

import java.util.List;

public class AreaWheelAdapter<T> implements WheelAdapter {
	List<T> mList;
    Context mContext;
    public AreaWheelAdapter(Context context,List<T> list){
        mList = list;
        mContext = context;
    }

	@Override
	public int getItemsCount() {
		return mList.size();
	}

	@Override
	public String getItem(int index) {
		// Items that are not AreaEntity instances show as an empty string, so no item text is ever
		// null.
		return mList.get(index) instanceof AreaEntity?((AreaEntity)mList.get(index)).name:"";
	}


    @Override
    public int getMaximumLength() {
        // Returns the window width from WindowUtils, not a character count.
        return WindowUtils.getWIndowWidth(mContext);
    }
}
