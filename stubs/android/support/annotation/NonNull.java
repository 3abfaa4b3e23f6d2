// Stand-in for the Android support library's @NonNull (not served): marks a value that is never null; no run-time role.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
