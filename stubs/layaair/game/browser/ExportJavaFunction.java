// Stand-in for the script engine's answer channel (not served by any registry); the engine is not
// rebuilt: it logs what would reach the script.
package layaair.game.browser;

import android.util.Log;

public class ExportJavaFunction {
    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        Log.i("ExportJavaFunction", method + ": " + value);
    }
}
