/*
 * Checks ViewUtils.initViews against a real inflated layout: fields marked with ViewInject, on the
 * holder's own class and on its superclass, get the views of their ids, and the click, itemClick
 * and itemLongClick flags set the holder itself as the matching listener. Holder carries the
 * listener methods and records what they receive; EditHolder adds the grid and a view with no
 * flags.
 */
package com.bravorix.fast.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galnera.zeroshop.AppRunner;
import com.galnera.zeroshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(AppRunner.class)
public class ViewUtilsTest {

    static class Holder implements View.OnClickListener, AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {
        /**
         * left is private to Holder, so filling it on an EditHolder instance needs initViews to
         * walk the superclass's fields too.
         */
        @ViewInject(id = R.id.tv_left, click = true)
        private TextView left;
        View clicked;
        /**
         * Stays -1 until onItemClick is called, so a listener that was never hooked fails the
         * assertion below.
         */
        int itemClicked = -1;

        public void onClick(View v) {
            clicked = v;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            itemClicked = position;
        }

        /**
         * Only checked to be set as the grid's long-click listener; it is never triggered here.
         */
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    }

    static class EditHolder extends Holder {
        @ViewInject(id = R.id.gridview, itemClick = true, itemLongClick = true)
        private GridView grid;
        /**
         * No flags, so this view must end up with no click listener, as asserted below.
         */
        @ViewInject(id = R.id.tv_centre)
        private TextView centre;
    }

    @Test
    public void bindsOwnAndInheritedFieldsAndHooksTheAskedListeners() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.activity_edit_show_prize, null);
        EditHolder h = new EditHolder();
        ViewUtils.initViews(h, root);

        assertSame(root.findViewById(R.id.tv_centre), h.centre);
        // The cast reaches Holder's private field, which is not a member of EditHolder.
        assertSame(root.findViewById(R.id.tv_left), ((Holder) h).left);
        assertFalse(h.centre.hasOnClickListeners());

        ((Holder) h).left.performClick();
        assertSame(((Holder) h).left, h.clicked);
        // Position 2 reaches onItemClick only if initViews set the holder as the grid's item-click
        // listener; the null view is never read by Holder.
        h.grid.performItemClick(null, 2, 2);
        assertEquals(2, h.itemClicked);
        assertSame(h, h.grid.getOnItemLongClickListener());
    }
}
