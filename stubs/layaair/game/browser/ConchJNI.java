// Stand-in for the script engine's native bridge (not served by any registry); the engine is not
// rebuilt: it logs the script that it is handed to run.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
