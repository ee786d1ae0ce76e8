// Stand-in for the ad SDK (not served by any registry); it is not rebuilt. No ad shows by itself:
// each ad call and exit keeps the listener it is handed, so a test or the example plays the viewer.
package com.zmuvg;

import android.util.Log;

import com.zmuvg.eatbxcamt.ExitListener;
import com.zmuvg.eatbxcamt.cagi;

public class McSdkManager {
    private static final String TAG = "McSdkManager";
    private static final McSdkManager INSTANCE = new McSdkManager();

    private int ggValue = 0;
    public cagi listener;
    public ExitListener exitListener;

    public static McSdkManager getInstance() {
        return INSTANCE;
    }

    public int getGGValue() {
        return ggValue;
    }

    // only a test's own call sets it
    public void setGGValue(int value) {
        ggValue = value;
    }

    public void more() {
        Log.i(TAG, "more games asked");
    }

    // banner
    public void giihkcry(cagi listener) {
        this.listener = listener;
    }

    // rewarded video
    public void dqkedhzcv(cagi listener) {
        this.listener = listener;
    }

    // interstitial
    public void acq(cagi listener) {
        this.listener = listener;
    }

    public void exit(ExitListener listener) {
        exitListener = listener;
    }
}
