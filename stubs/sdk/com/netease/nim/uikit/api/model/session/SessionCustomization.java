/** Stand-in for the NetEase UIKit's SessionCustomization (the real UIKit is not available here): the extra buttons of a chat screen. */
package com.netease.nim.uikit.api.model.session;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class SessionCustomization {

    public ArrayList<OptionsButton> buttons;

    public abstract static class OptionsButton {
        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
