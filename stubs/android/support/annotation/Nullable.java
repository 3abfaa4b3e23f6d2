// Stand-in for the Android support library's @Nullable (not served): marks a value that may be null; no run-time role.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
