// Stand-in for the Android support library's @CheckResult (not served): marks a method whose result the caller must use; no run-time role.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface CheckResult {
}
