/*
 * Drives NativeHelper's static bridge under Robolectric and checks what it sends to the script
 * engine, reading it back from log lines tagged ExportJavaFunction and ConchJNI. Ad tests run a
 * NativeHelper call and drain the main looper. They then take the listener the SDK manager kept
 * and fire its callbacks as a viewer would. Unzip tests poll the log because that answer arrives
 * asynchronously. NativeHelper's static fields and the SDK singleton carry state between tests, so
 * tests that depend on Init clear it first.
 */
package branoDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.Toast;

import com.zmuvg.McSdkManager;
import com.zmuvg.eatbxcamt.cagi;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keeps only the message text of each log item with this tag, in logging order; the list is
     * empty when nothing was logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    // what the script engine was handed, in order
    private static List<String> toScript() {
        return logs("ExportJavaFunction");
    }

    // runs the script's call, then hands the ad's listener to the viewer
    private static cagi shown(Runnable call) {
        call.run();
        // Idling runs whatever NativeHelper posted to the main thread; without it the SDK has not
        // yet stored this call's listener, and the field may still hold an earlier one or null.
        shadowOf(Looper.getMainLooper()).idle();
        return McSdkManager.getInstance().listener;
    }

    @Test
    public void rewardedVideoAnswersEachOutcome() {
        cagi video = shown(NativeHelper::showRewardedVideo);
        video.onCompleteAward();
        video.onClose(true);
        video = shown(NativeHelper::showRewardedVideo);
        video.onClose(false);
        video.onFailed("no fill");
        video.onClick();
        List<String> got = toScript();
        // Traced mapping: onCompleteAward answers code 10, onClose(true) 0, onClose(false) 4,
        // onFailed 1 with its message, onClick 3. Five callbacks give five answers, so showing the
        // ad sends nothing by itself.
        assertEquals(5, got.size());
        assertTrue(got.get(0).startsWith("showRewardedVideo: {\"code\":10"));
        assertTrue(got.get(1).startsWith("showRewardedVideo: {\"code\":0,"));
        assertTrue(got.get(2).startsWith("showRewardedVideo: {\"code\":4,"));
        assertTrue(got.get(3).startsWith("showRewardedVideo: {\"code\":1,"));
        assertTrue(got.get(3).contains("no fill"));
        assertTrue(got.get(4).startsWith("showRewardedVideo: {\"code\":3,"));
    }

    @Test
    public void bannerAndInterstitialAnswerTheirClose() {
        // Banner and interstitial use the video's codes: a close without completion answers 4 and
        // a failure 1, each prefixed with its own method name.
        shown(NativeHelper::showBanner).onClose(false);
        cagi insert = shown(NativeHelper::showInsertAd);
        insert.onFailed("timeout");
        insert.onClose(false);
        List<String> got = toScript();
        assertEquals(3, got.size());
        assertTrue(got.get(0).startsWith("showBanner: {\"code\":4,"));
        assertTrue(got.get(1).startsWith("showInsertAd: {\"code\":1,"));
        assertTrue(got.get(2).startsWith("showInsertAd: {\"code\":4,"));
    }

    @Test
    public void moreGameReachesTheSdk() {
        NativeHelper.moreGame();
        // Nothing reaches the SDK until the main looper runs, so moreGame only posts the call.
        assertTrue(logs("McSdkManager").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logs("McSdkManager").size());
    }

    @Test
    public void initGameTakesTheSdkValueOnce() {
        // Init is static and may already be set by an earlier test; clearing it makes the next
        // call the first initGame. The second call finds Init set and keeps the first value, so
        // getGGType answers 2, not 5.
        NativeHelper.Init = false;
        McSdkManager.getInstance().setGGValue(2);
        NativeHelper.initGame();
        McSdkManager.getInstance().setGGValue(5);
        NativeHelper.initGame();
        assertEquals(2, NativeHelper.getGGType());
    }

    @Test
    public void loginAnswersTheDemoUser() {
        NativeHelper.Login("{}");
        // The answer is read without idling the looper, so Login is expected to answer the script
        // at once with a fixed demo user.
        assertEquals("Login: {\"user_id\":\"20190724-demo\",\"user_name\":\"demo\"}", toScript().get(0));
    }

    @Test
    public void loadAndUnZipUnpacksInsideTheTargetOnly() throws Exception {
        File zip = tmp.newFile("game.zip");
        // Entries: an explicit folder, a file inside it, a file whose folder has no entry of its
        // own, and a name that climbs out of the target with ../.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("res/"));
            out.putNextEntry(new ZipEntry("res/a.txt"));
            out.write("hello".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("lib/b.txt"));
            out.write("no folder entry".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("x".getBytes("UTF-8"));
        }
        File target = tmp.newFolder("target");
        NativeHelper.loadAndUnZip(zip.toURI().toString(), "file://" + target.getPath());
        // Polls up to 100 times at 100 ms, about ten seconds; if no answer arrives, get(0) fails
        // the test.
        for (int i = 0; i < 100 && toScript().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("loadAndUnZip: true", toScript().get(0));
        assertEquals("hello", new String(Files.readAllBytes(new File(target, "res/a.txt").toPath()), "UTF-8"));
        assertEquals("no folder entry", new String(Files.readAllBytes(new File(target, "lib/b.txt").toPath()), "UTF-8"));
        // Resolved against target, ../evil.txt would land in the temporary root, so its absence
        // shows the entry was not written outside the target.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void loadAndUnZipTellsTheScriptWhenTheDownloadFails() throws Exception {
        // This file is never created, so the download fails and the script is answered false
        // instead.
        File missing = new File(tmp.getRoot(), "missing.zip");
        NativeHelper.loadAndUnZip(missing.toURI().toString(), "file://" + tmp.newFolder("target").getPath());
        for (int i = 0; i < 100 && toScript().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("loadAndUnZip: false", toScript().get(0));
    }

    private static MainActivity launch() {
        // setup() runs create, start and resume, so onCreate has already handed the activity to
        // NativeHelper before any call that needs a context.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void getLanguageTypeAnswersTheResource() {
        MainActivity activity = launch();
        // The language resource holds a decimal number, and getLanguageType is expected to answer
        // that number.
        int expected = Integer.parseInt(activity.getString(branoDex.game.R.string.language));
        assertEquals(expected, NativeHelper.getLanguageType());
    }

    @Test
    public void showToastShowsTheTextCentred() {
        launch();
        NativeHelper.showToast("hello");
        // The toast is posted to the main thread, so it exists only after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }

    @Test
    public void userDataPathIsTheFilesFolder() {
        MainActivity activity = launch();
        assertEquals("file://" + activity.getFilesDir().getPath(), NativeHelper.userDataPath());
    }

    @Test
    public void vibrateUsesThePattern() {
        MainActivity activity = launch();
        NativeHelper.vibrate();
        Vibrator vibrator = (Vibrator) activity.getSystemService(MainActivity.VIBRATOR_SERVICE);
        // Android reads the pattern in milliseconds, starting with a delay: wait 10, vibrate 10,
        // pause 50, vibrate 10.
        assertArrayEquals(new long[] {10, 10, 50, 10}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void pauseAndResumeReachTheScriptOnlyAfterInitGame() {
        NativeHelper.Init = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Before initGame, pause and resume reach NativeHelper but nothing is sent to the script.
        // Afterwards pause sends onHide and resume sends onShow, in that order.
        controller.pause().resume();
        assertTrue(logs("ConchJNI").isEmpty());
        NativeHelper.initGame();
        controller.pause().resume();
        assertEquals(List.of("NativeHelper.onHide()", "NativeHelper.onShow()"), logs("ConchJNI"));
    }

    @Test
    public void exitGameCancelLeavesTheActivityRunning() {
        MainActivity activity = launch();
        // Clearing the kept listener proves that ExitGame hands the SDK a new one once the looper
        // runs.
        McSdkManager.getInstance().exitListener = null;
        NativeHelper.ExitGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(McSdkManager.getInstance().exitListener);
        McSdkManager.getInstance().exitListener.onCancel();
        // Cancelling the exit must leave the activity running; onExit is not exercised here.
        assertFalse(activity.isFinishing());
    }
}
