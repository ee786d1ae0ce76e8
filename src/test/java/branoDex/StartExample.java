package branoDex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zmuvg.McSdkManager;
import com.zmuvg.eatbxcamt.cagi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// The start (see README): launches MainActivity under Robolectric, the Android host here, and plays
// the script engine's part. Log lines tagged ExportJavaFunction and ConchJNI are what reached the script.
// Not a test: the plain test command leaves it out.
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        // Prints every log line, so the console shows what reached the script.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create().start().resume();

        // Needed before the closing pause and resume, which reach the script only after initGame.
        NativeHelper.initGame();
        System.out.println("getGGType -> " + NativeHelper.getGGType());
        System.out.println("getLanguageType -> " + NativeHelper.getLanguageType());
        System.out.println("userDataPath -> " + NativeHelper.userDataPath());
        NativeHelper.showToast("Welcome back");
        // The toast is posted; idle before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("toast on screen -> " + ShadowToast.getTextOfLatestToast());
        NativeHelper.Login("{}");

        NativeHelper.showRewardedVideo();
        // The SDK takes the listener on the main looper; idle before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        cagi viewer = McSdkManager.getInstance().listener;
        viewer.onGgShow();
        viewer.onCompleteAward();
        viewer.onClose(true);

        app.pause().resume();
    }
}
