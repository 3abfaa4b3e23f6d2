// Stand-in for the Android support library's @DrawableRes (not served): marks an int that is a drawable resource id; no run-time role.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface DrawableRes {
}
