package com.bravorix.fast.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;

/**
 * Binds @ViewInject fields of an owner (its own and inherited ones) from a root view, and hooks
 * the owner as click, item-click or item-long-click listener where the annotation asks for it.
 */
public class ViewUtils {

    public static void initViews(Activity activity) {
        // The decor view covers the whole window, including the content set by setContentView.
        initViews(activity, activity.getWindow().getDecorView());
    }

    public static void initViews(Object owner, View root) {
        // Framework and JDK classes hold no annotated fields, so the walk stops at them.
        for (Class<?> c = owner.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            // getDeclaredFields includes private fields, but only those of c itself, hence the
            // walk up the superclasses.
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.id());
                try {
                    // Needed for private fields, which is how the annotated fields are declared.
                    field.setAccessible(true);
                    // A view that is not found still sets the field, to null, replacing any
                    // earlier value.
                    field.set(owner, view);
                } catch (Exception e) {
                    throw new RuntimeException("cannot bind " + c.getName() + "." + field.getName(), e);
                }
                if (view == null) {
                    continue;
                }
                // When the owner does not implement the listener, the flag is ignored without
                // error.
                if (inject.click() && owner instanceof View.OnClickListener) {
                    view.setOnClickListener((View.OnClickListener) owner);
                }
                // The view is cast without a check, so itemClick on a field that is not an
                // AdapterView throws ClassCastException.
                if (inject.itemClick() && owner instanceof AdapterView.OnItemClickListener) {
                    ((AdapterView<?>) view).setOnItemClickListener((AdapterView.OnItemClickListener) owner);
                }
                if (inject.itemLongClick() && owner instanceof AdapterView.OnItemLongClickListener) {
                    ((AdapterView<?>) view).setOnItemLongClickListener((AdapterView.OnItemLongClickListener) owner);
                }
            }
        }
    }

}
