/*
 * Fills View fields from a layout by reflection instead of explicit findViewById calls. Each field
 * marked with ViewMapping names a resource and a type; mapView turns these into an id, finds that
 * view under a root view, and assigns it to the field. mapActivityView sets an Activity's layout
 * and then maps the Activity's own fields against its decor view.
 */
package com.brimemex.android.framework.utilssdk.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * <p>
 * Activity中的View映射工具，使用Java注解来简化View的findViewById等方法
 */
public final class ViewMappingUtils {

    /**
     * 此方法在程序界面(Activity,Dialog)实例化后调用
     *
     * @param obj
     * @param rootView
     */
    public static void mapView(Object obj, View rootView) {
        Context context = rootView.getContext();
        // getDeclaredFields returns only fields declared on the runtime class itself, so annotated
        // fields in superclasses are skipped; the overload that takes a Class covers those.
        final Field[] fields = obj.getClass().getDeclaredFields();

        for (final Field field : fields) {
            final ViewMapping mapping = field.getAnnotation(ViewMapping.class);
            if (mapping != null) {

                final View view = rootView.findViewById(context.getResources().getIdentifier(mapping.mapName(), mapping.mapType(), context.getPackageName()));
                // When the id is 0 or no view matches, the field keeps its current value and no
                // error is raised.
                if (view != null) {
                    // Needed so that private fields can be assigned.
                    field.setAccessible(true);
                    try {
                        field.set(obj, view);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("mapping error! \n" + field);
                    }
                }
            }
        }
    }

    /**
     * Maps the fields declared on clazz rather than on obj's runtime class. obj must be an
     * instance of clazz, or Field.set throws IllegalArgumentException.
     */
    public static void mapView(Object obj, Class clazz, View rootView) {
        Context context = rootView.getContext();
        final Field[] fields = clazz.getDeclaredFields();

        for (final Field field : fields) {
            final ViewMapping mapping = field.getAnnotation(ViewMapping.class);
            if (mapping != null) {

                final View view = rootView.findViewById(context.getResources().getIdentifier(mapping.mapName(), mapping.mapType(), context.getPackageName()));
                if (view != null) {
                    field.setAccessible(true);
                    try {
                        field.set(obj, view);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("mapping error! \n" + field);
                    }
                }
            }
        }
    }

    /**
     * 字段属性注解，配合{@link com.brimemex.android.framework.utilssdk.base.ViewMappingUtils}自动完成界面映射
     * ｛@link #mapView(Object，View)｝
     */
    @Target({ElementType.FIELD,ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ViewMapping {
        String mapName();
        String mapType();
    }

    public static void mapActivityView(Activity activity,int layoutResId) {
        // The layout must be set first so that the decor view contains the views to be mapped.
        activity.setContentView(layoutResId);
        View rootView = activity.getWindow().getDecorView();
        mapView(activity, rootView);
    }

}
