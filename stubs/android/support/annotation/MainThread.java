// Stand-in for the Android support library's @MainThread (not served): marks a method to be called on the main thread; no run-time role.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface MainThread {
}
