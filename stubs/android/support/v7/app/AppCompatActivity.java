// Stand-in for the Android support library's AppCompatActivity (not served): a support FragmentActivity (plain
// framework Activity underneath, so framework themes and requestWindowFeature work as usual).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
