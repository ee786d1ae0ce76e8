/*
 * Hands this activity to NativeHelper on creation, then forwards each resume and pause to
 * NativeHelper after the superclass has handled it.
 */
package branoDex;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeHelper.mMainActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeHelper.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NativeHelper.OnPause();
    }
}
