/*
 * Schedules the rating and desktop-ad popups by storing one long per popup kind in the private
 * SharedPreferences file "__adPopupSettings". state reads that value, postpone writes a time one
 * week ahead, and disable writes -1. key gives null for None, so every method treats None as
 * disabled or does nothing. next combines the two states into the one popup to show, and Rating
 * takes priority over DesktopAd.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPopups {
    public enum PopupKind {
        None,
        Rating,
        DesktopAd;
    };

    public enum PopupState {
        Uninitialized,
        Disabled,
        Waiting,
        Due;
    }

    public static String key(PopupKind kind) {
        switch (kind) {
            case None:
                return null;
            case Rating:
                return "ratingCheck";
            case DesktopAd:
                return "desktopCheck";
            default:
                return null;
        }
    }

    /**
     * Maps the stored value to a state. -1 is Disabled. 0, which is also the default when the key
     * was never written, is Uninitialized. A time at or before now is Due, and a later time is
     * Waiting.
     */
    public static PopupState state(PopupKind kind) {
        String key = key(kind);
        if (key == null) {
            return PopupState.Disabled;
        }

        Context context = MainApplication.getAppContext();
        SharedPreferences settings = context.getSharedPreferences("__adPopupSettings", Context.MODE_PRIVATE);
        long timestamp = settings.getLong(key, 0);
        if (timestamp == -1)
            return PopupState.Disabled;
        if (timestamp == 0)
            return PopupState.Uninitialized;
        long now = System.currentTimeMillis();
        if (now >= timestamp)
            return PopupState.Due;

        return PopupState.Waiting;
    }

    public static void postpone(PopupKind kind) {
        String key = key(kind);
        if (key == null) {
            return;
        }

        Context context = MainApplication.getAppContext();
        SharedPreferences settings = context.getSharedPreferences("__adPopupSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int before it is added
        // to the long time.
        long timestamp = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000; // One week in ms.
        editor.putLong(key, timestamp);
        editor.apply();
    }

    public static void disable(PopupKind kind) {
        String key = key(kind);
        if (key == null) {
            return;
        }

        Context context = MainApplication.getAppContext();
        SharedPreferences settings = context.getSharedPreferences("__adPopupSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, -1);
        editor.apply();
    }

    /**
     * DesktopAd is considered only when Rating is Disabled. An Uninitialized kind is postponed and
     * gives None, so the first check only starts the week-long wait. A Due result is not written
     * back, so the same kind comes back on each call until the caller postpones or disables it.
     */
    public static PopupKind next() {
        // Postpone popups for one week after the first check.
        switch (state(PopupKind.Rating)) {
            case Uninitialized:
                postpone(PopupKind.Rating);
                return PopupKind.None;
            case Due:
                return PopupKind.Rating;
            case Disabled:
                break;
            case Waiting:
                // In case waiting, do nothing.
                return PopupKind.None;
        }

        switch (state(PopupKind.DesktopAd)) {
            case Uninitialized:
                postpone(PopupKind.DesktopAd);
                return PopupKind.None;
            case Disabled:
            case Waiting:
                return PopupKind.None;
            case Due:
                return PopupKind.DesktopAd;
        }

        return PopupKind.None;
    }

}
