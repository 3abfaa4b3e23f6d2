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
 * The app's resources as another build's bools.xml / strings.xml would give them: a test puts an R.bool or R.string
 * id with its value in VALUES (and clears it after); every other value reads as built.
 */
@Implements(Resources.class)
public class SwitchedResources extends ShadowResources {

    /**
     * Shared by every test in the JVM; a value set here stays until someone clears VALUES.
     */
    public static final Map<Integer, Object> VALUES = new HashMap<Integer, Object>();

    @RealObject
    private Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        // A null entry means "not switched", so null can't be used as a switched value. A value of
        // the wrong type throws ClassCastException.
        Object value = VALUES.get(id);
        // @Direct calls the framework method itself; calling real.getBoolean would come back into
        // this shadow and recurse.
        return value != null ? (Boolean) value : reflector(Original.class, real).getBoolean(id);
    }

    @Implementation
    protected String getString(int id) {
        Object value = VALUES.get(id);
        return value != null ? (String) value : reflector(Original.class, real).getString(id);
    }

    /**
     * Declares the real Resources methods for the reflector; names and signatures must match
     * Resources exactly.
     */
    @ForType(Resources.class)
    interface Original {
        @Direct
        boolean getBoolean(int id);

        @Direct
        String getString(int id);
    }
}
