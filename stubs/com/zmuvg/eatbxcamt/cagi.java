// Stand-in for the ad SDK's ad listener (not served by any registry): the members NativeHelper uses.
package com.zmuvg.eatbxcamt;

public interface cagi {
    void onGgShow();

    void onClick();

    void onFailed(String msg);

    void onCompleteAward();

    void onClose(boolean isCompleted);
}
