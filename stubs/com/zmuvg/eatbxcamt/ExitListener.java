// Stand-in for the ad SDK's exit listener (not served by any registry): the members NativeHelper uses.
package com.zmuvg.eatbxcamt;

public interface ExitListener {
    void onExit();

    void onCancel();
}
