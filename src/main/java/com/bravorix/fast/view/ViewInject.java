package com.bravorix.fast.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that ViewUtils.initViews binds by id. click, itemClick and itemLongClick hook
 * the owner as the matching listener, which the owner must implement.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

    /**
     * Looked up under the root view; when the id is not found, the field is set to null.
     */
    int id();

    boolean click() default false;

    /**
     * When set, the field must hold an AdapterView; the same applies to itemLongClick.
     */
    boolean itemClick() default false;

    boolean itemLongClick() default false;

}
