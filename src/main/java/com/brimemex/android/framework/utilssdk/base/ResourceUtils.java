/*
 * Looks up resources by name instead of by generated R constants, using a Context stored once by
 * init. Every getter turns a name and a resource type into an id through getIdentifier in the
 * app's own package, so init must run before any lookup.
 */
package com.brimemex.android.framework.utilssdk.base;

import android.content.Context;

public final class ResourceUtils {
    /**
     * Set by init and read by every lookup; a lookup made before init throws NullPointerException.
     */
    private static Context mContext;

    public static void init(Context context)
    {
        mContext = context;
    }

    public static String getResString(String resName)
    {
        // When the name is not found the id is 0, and getString then throws
        // Resources.NotFoundException.
        return mContext.getResources().getString(getResId(resName,"string"));
    }
    public static int getResId(String resName,String type)
    {
        // getIdentifier returns 0 when no resource has this name and type.
        return mContext.getResources().getIdentifier(resName,type,mContext.getPackageName());
    }
    public static int getResViewId(String resName)
    {
        return getResId(resName,"id");
    }
    public static int getResLayoutId(String resName)
    {
        return getResId(resName,"layout");
    }
    public static int getResAnimatorId(String resName)
    {
        return getResId(resName,"animator");
    }
    public static int getResDrawableId(String resName)
    {
        return getResId(resName,"drawable");
    }
    public static int getResDimenId(String resName){
        return getResId(resName,"dimen");
    }
    public static int getResStyleId(String resName){
        return getResId(resName,"style");
    }
    public static int getResStylesId(String resName){
        return getResId(resName,"styleable");
    }
    public static int getResColorId(String resName){
        return getResId(resName,"color");
    }
    public static int getResAttrsId(String resName){
        return getResId(resName,"attr");
    }
}
