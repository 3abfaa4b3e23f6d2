package com.telvolio.webapp;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Lets a test switch an R.bool setting (as another build's bools.xml would): use with @Config(shadows = ...)
 * and {@link #set}; every other value is read from the resources.
 */
@Implements(Resources.class)
public class BoolSwitchShadow extends ShadowResources {

    @RealObject
    private Resources real;

    private static final Map<Integer, Boolean> VALUES = new HashMap<Integer, Boolean>();

    public static void set(int id, boolean value) {
        VALUES.put(id, value);
    }

    public static void clear() {
        VALUES.clear();
    }

    @Implementation
    protected boolean getBoolean(int id) {
        Boolean value = VALUES.get(id);
        return value != null ? value : reflector(ResourcesDirect.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        boolean getBoolean(int id);
    }
}
