/*
 * Bridges the LayaAir game script and the Android side: script calls reach these static methods,
 * and results go back through ExportJavaFunction.CallBackToJS under the same method name, carrying
 * a JSON object with a numeric code and msg, or a boolean. SDK calls and toasts are posted to a
 * main-looper Handler so they run on the main thread whichever thread calls them. Shared static
 * state links the calls: Init and mGGValue are set by initGame, and mMainActivity must be assigned
 * before any method that reads it. The rewarded video keeps a completion flag across its listener
 * callbacks.
 */
package branoDex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zmuvg.McSdkManager;
import com.zmuvg.eatbxcamt.ExitListener;
import com.zmuvg.eatbxcamt.cagi;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so there is one shared bridge state per process.
 */
public class NativeHelper {
    public static final String TAG = "NativeHelper";
    /**
     * Stays false until initGame runs; OnResume and OnPause send nothing to the script before
     * then.
     */
    public static Boolean Init = false;

    /**
     * Starts null; getLanguageType, showToast, userDataPath, vibrate and ExitGame dereference it
     * and throw NullPointerException if it was never assigned.
     */
    public static Activity mMainActivity = null;
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    //laya中定义的事件名称
    public static String mHideCommand = "NativeHelper.onHide()";
    public static String mShowCommand = "NativeHelper.onShow()";

    /**
     * Cached result of getGGValue; getGGType returns 0 until initGame has read it.
     */
    private static int mGGValue = 0;

    public static void initGame() {
        Log.v(TAG, "NativeHelper - initGame");
        // Reads the SDK value only on the first call; later calls just log and keep the cached
        // value.
        if (!Init) {
            mGGValue = McSdkManager.getInstance().getGGValue();
            Log.v(TAG, "mGGValue:" + mGGValue);
        }
        Init = true;
    }

    // 正常日志打印
    public static void log(String str) {
        Log.v(TAG, str);
    }

    // 更多游戏
    public static void moreGame() {
        m_Handler.post(new Runnable() {
            public void run() {
                McSdkManager.getInstance().more();
            }
        });
    }

    // int类型返回值
    public static int hasMoreGame() {
        // Always answers 0; the SDK is not consulted here.
        Log.v(TAG, "laya 调用 原生 hasMoreGame");
        return 0;
    }

    public static void showBanner() {
        Log.v(TAG, "laya 调用 原生 showBanner");
        // The cagi listener only reports closing to the script (code 4); show and failure are just
        // logged, and click and award do nothing.
        m_Handler.post(new Runnable() {
            public void run() {
                McSdkManager.getInstance().giihkcry(new cagi() {
                    @Override
                    public void onGgShow() {
                        Log.v(TAG, "laya 调用 原生 showBanner  onGgShow");
                    }

                    @Override
                    public void onClick() {
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.v(TAG, "laya 调用 原生 showBanner  onFailed " + msg);

                    }

                    @Override
                    public void onCompleteAward() {

                    }

                    @Override
                    public void onClose(boolean isCompleted) {
                        try {
                            JSONObject banner = new JSONObject();
                            banner.put("code", 4);
                            banner.put("msg", "关闭banner");
                            Log.d(TAG, "onAdClose = " + banner.toString());
                            ExportJavaFunction.CallBackToJS(NativeHelper.class, "showBanner", banner);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    public static void hideBanner() {
        // Only logs; no SDK call is made.
        Log.v(TAG, "laya 调用 原生 hideBanner");
    }

    /**
     * Shared across one rewarded-video run: cleared when a video is requested, set by
     * onCompleteAward, read and cleared by onClose.
     */
    private static Boolean isRewardVideoComplete = false;// 激励视频播放是否完成，true播放完成 false播放未完成

    public static void showRewardedVideo() {
        // Reset before posting so a flag left from an earlier run cannot turn this run's close
        // into a reward.
        isRewardVideoComplete = false;
        m_Handler.post(new Runnable() {
            public void run() {
                // Codes sent to the script under showRewardedVideo: 3 click, 1 load failure, 10
                // playback finished, then on close 0 (reward) or 4 (no reward).
                McSdkManager.getInstance().dqkedhzcv(new cagi() {

                    @Override
                    public void onGgShow() {

                    }

                    @Override
                    public void onClick() {
                        try {
                            JSONObject click = new JSONObject();
                            click.put("code", 3);
                            click.put("msg", "广告点击");
                            Log.d(TAG, "onAdClick = " + click.toString());
                            ExportJavaFunction.CallBackToJS(NativeHelper.class, "showRewardedVideo", click);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        try {
                            JSONObject failed = new JSONObject();
                            failed.put("code", 1);
                            failed.put("msg", "广告拉取失败" + msg);
                            Log.d(TAG, "onAdFailed = " + failed.toString());
                            ExportJavaFunction.CallBackToJS(NativeHelper.class, "showRewardedVideo", failed);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleteAward() {
                        try {
                            JSONObject complete = new JSONObject();
                            complete.put("code", 10);
                            complete.put("msg", "广告播放完毕");
                            Log.d(TAG, "onVideoPlayComplete = " + complete.toString());
                            ExportJavaFunction.CallBackToJS(NativeHelper.class, "showRewardedVideo", complete);
                            // Set after the callback, so if building the JSON throws, the flag
                            // stays false and the close reports code 4.
                            isRewardVideoComplete = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClose(boolean isCompleted) {
                        try {
                            JSONObject close = new JSONObject();
                            // The choice rests on the flag, not on isCompleted: e.g.
                            // onCompleteAward then onClose sends 10 followed by 0, while closing
                            // without onCompleteAward sends only 4.
                            if (isRewardVideoComplete) {
                                close.put("code", 0);
                                close.put("msg", "广告播放完毕，领取奖励");
                                Log.d(TAG, "onVideoPlayComplete = " + close.toString());
                                ExportJavaFunction.CallBackToJS(NativeHelper.class, "showRewardedVideo", close);
                            } else {
                                close.put("code", 4);
                                close.put("msg", "广告关闭，不能获得奖励");
                                Log.d(TAG, "onAdClose = " + close.toString());
                                ExportJavaFunction.CallBackToJS(NativeHelper.class, "showRewardedVideo", close);
                            }
                            // Cleared so a later close without a new completion does not grant a
                            // reward again.
                            isRewardVideoComplete = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public static void showInsertAd() {
        Log.v(TAG, "laya 调用 原生 showInsertAd");
        m_Handler.post(new Runnable() {
            public void run() {
                // Only failure (code 1) and close (code 4) reach the script under showInsertAd;
                // the other callbacks are empty.
                McSdkManager.getInstance().acq(new cagi() {

                    @Override
                    public void onGgShow() {

                    }

                    @Override
                    public void onClick() {

                    }

                    @Override
                    public void onFailed(String msg) {
                        try {
                            JSONObject failed = new JSONObject();
                            failed.put("code", 1);
                            failed.put("msg", "广告拉取失败" + msg);
                            Log.d(TAG, "onAdFailed = " + failed.toString());
                            ExportJavaFunction.CallBackToJS(NativeHelper.class, "showInsertAd", failed);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleteAward() {

                    }

                    @Override
                    public void onClose(boolean isCompleted) {
                        try {
                            JSONObject close = new JSONObject();
                            close.put("code", 4);
                            close.put("msg", "广告关闭");
                            ExportJavaFunction.CallBackToJS(NativeHelper.class, "showInsertAd", close);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    public static int getGGType() {
        Log.v(TAG, "laya 调用 原生 getGGType:" + mGGValue);
        return mGGValue;
    }

    /**
     * Looks up a resource id by name in the app's own package; getIdentifier yields 0 when nothing
     * matches.
     */
    private static int getResId(String name, String defType) {
        return mMainActivity.getResources().getIdentifier(name, defType, mMainActivity.getPackageName());
    }

    // int类型返回值
    public static int getLanguageType() {
        Log.v(TAG, "laya 调用 原生 getLanguageType");
        // Reads the string resource named language and parses it as an int, so a non-numeric value
        // throws NumberFormatException to the caller.
        String lid = mMainActivity.getResources().getString(getResId("language", "string"));
        Log.v(TAG, "getLanguageType:" + lid);
        return Integer.parseInt(lid);
    }

    public static void showToast(final String str) {
        Log.v(TAG, "showToast:" + str);
        m_Handler.post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(NativeHelper.mMainActivity, str, Toast.LENGTH_SHORT);
                // Centres the toast with no offset instead of the default position.
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    public static String userDataPath() {
        Log.v(TAG, "userDataPath:" + NativeHelper.mMainActivity.getFilesDir().getPath());
        return "file://" + NativeHelper.mMainActivity.getFilesDir().getPath();
    }

    public static void loadAndUnZip(final String zipFileUrl, final String targetPath) {
        final String localTargetPath = targetPath.replace("file://", "");
        Log.v(TAG, "loadAndUnZip zipFileUrl:" + zipFileUrl + "  targetPath:" + localTargetPath);

        // Download and extraction run off the calling thread; the script learns the outcome only
        // through the boolean loadAndUnZip callback.
        Thread myThread = new Thread(new Runnable() {// 创建子线程
            @Override
            public void run() {
                // The trailing slash matters because unzip builds each entry path by plain
                // concatenation, targetPath + entry name.
                boolean unzipped = unzip(zipFileUrl, localTargetPath + "/");

                Log.d(TAG, "zip Finished");
                ExportJavaFunction.CallBackToJS(NativeHelper.class, "loadAndUnZip", unzipped);
            }
        });
        myThread.start();
    }

    /**
     * Lists the names in a directory to the log; listFiles returns null for a missing directory,
     * so array.length would then throw.
     */
    static void checkFiles(String targetPath) {
        File file = new File(targetPath);
        File[] array = file.listFiles();
        Log.d(TAG, "Size: " + array.length);
        for (int i = 0; i < array.length; i++) {
            Log.d(TAG, "FileName:" + array[i].getName());
        }

    }
    /**
     * Reads the whole response into memory before unpacking, so the archive size is bounded by
     * available heap. Any exception, from the network, the archive or the disk, is logged and
     * turns into a false result; entries written before the failure stay on disk.
     */
    public static boolean unzip(String zipFileUrl, String targetPath) {
        try {
            URL url = new URL(zipFileUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // May be -1 when the server sends no length; it is only logged.
            int lengthOfFile = connection.getContentLength();

            Log.d(TAG, "Length of the file: " + lengthOfFile);
            InputStream input = new BufferedInputStream(url.openStream());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte data[] = new byte[1024];

            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
            }
            output.flush();

            // Unpacks from the in-memory copy, not from the network stream.
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new ByteArrayInputStream(output.toByteArray())));
            File baseDir = new File(targetPath);
            byte[] buffer = new byte[1024];
            int entryCount;
            String filename;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                File entryFile = new File(targetPath + filename);
                // Entries whose resolved path falls outside the target directory, such as names
                // containing .., are skipped rather than written.
                if (!isInsideDir(baseDir, entryFile)) {
                    Log.e(TAG, "skip zip entry outside target: " + filename);
                    continue;
                }

                if (ze.isDirectory()) {
                    entryFile.mkdirs();
                    continue;
                }

                // Creates parent folders for files whose directory entry came later in the archive
                // or is absent.
                entryFile.getParentFile().mkdirs();
                // An existing file at this path is overwritten.
                FileOutputStream fout = new FileOutputStream(entryFile);
                try {
                    while ((entryCount = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, entryCount);
                    }
                } finally {
                    fout.close();
                }
                zis.closeEntry();
            }

            zis.close();
            output.close();
            input.close();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended before the prefix test: with base /a/res, the file /a/res2/x does not
     * start with /a/res/ and is rejected, while /a/res/x passes. The base itself counts as inside.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Replies with a fixed user_id and user_name; jsonStr is not read.
     */
    public static void Login(String jsonStr) {
        try {
            JSONObject loginJson = new JSONObject();
            loginJson.put("user_id", "20190724-demo");
            loginJson.put("user_name", "demo");
            Log.d(TAG, "登录返回Json = " + loginJson.toString());
            ExportJavaFunction.CallBackToJS(NativeHelper.class, "Login", loginJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 震动
    private static Vibrator vibrator;
    public static void vibrate() {
        // The Vibrator service is fetched once and reused on later calls.
        if (vibrator == null) {
            vibrator = (Vibrator) NativeHelper.mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        long[] pattern = {10, 10, 50, 10}; // OFF/ON/OFF/ON...
        // The pattern gives alternating milliseconds: wait 10, vibrate 10, wait 50, vibrate 10; -1
        // plays it once without repeating.
        vibrator.vibrate(pattern, -1);
    }

    // 退出
    public static void OnExit() {
    }

    public static void OnResume() {
        Log.d(TAG, "OnResume = " + Init);
        // Runs NativeHelper.onShow() in the script only after initGame has set Init.
        if (Init) {
            ConchJNI.RunJS(mShowCommand);
        }
    }

    // 后台运行，活动隐藏
    public static void OnPause() {
        Log.d(TAG, "OnPause = " + Init);
        // Mirrors OnResume with NativeHelper.onHide() when the activity goes to the background.
        if (Init) {
            ConchJNI.RunJS(mHideCommand);
        }
    }

    public static void ExitGame() {
        Log.i("=======", "======exit");
        m_Handler.post(new Runnable() {
            public void run() {
                // The process ends only in onExit, which finishes the activity and then calls
                // System.exit(0); onCancel leaves the game running.
                McSdkManager.getInstance().exit(new ExitListener() {
                    @Override
                    public void onExit() {
                        NativeHelper.mMainActivity.finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

}
