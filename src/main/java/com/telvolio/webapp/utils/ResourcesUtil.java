/*
 * Each getter looks up this app's resource id for a name within one resource type (mipmap, bool,
 * string, array or raw) through getIdentifier, with the name used exactly as given.
 */
package com.telvolio.webapp.utils;

import android.content.Context;

/**
 * 按名称查找资源id,找不到返回0
 */
public class ResourcesUtil {

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    public static int getBooleanId(Context context, String name) {
        return getId(context, name, "bool");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getArrayStringId(Context context, String name) {
        return getId(context, name, "array");
    }

    public static int getRawId(Context context, String name) {
        return getId(context, name, "raw");
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier is searched in the context's own package, so resources from a library are
        // found only if they are merged into that package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
