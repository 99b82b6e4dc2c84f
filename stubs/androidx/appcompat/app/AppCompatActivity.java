/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which Google's Maven repository serves
 * and this build can't reach: a plain platform Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
