/*
 * Holds the slide-show options, a zoom factor and a suppress-dimmed flag, in one lazily created
 * instance. The constructor loads them from the "slide_show_options" preferences, with defaults of
 * true for suppress-dimmed and 1.0 for zoom. Both setters persist a change. Only setSuppressDimmed
 * notifies the registered listeners.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SlideShowOptions
{
    public float zoomFactor;
    public boolean suppressDimmed;
    /**
     * Created on the first getInstance call; removeListener does nothing before then.
     */
    public static SlideShowOptions instance;
    public final ArrayList<OptionsListener> listeners = new ArrayList<>();

    public static SlideShowOptions getInstance()
    {
        if (instance == null)
            instance = new SlideShowOptions();
        return instance;
    }

    public interface OptionsListener
    {
        void onOptionsChanged(SlideShowOptions sender);
    }

    public SlideShowOptions()
    {
        Context context = MainApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences("slide_show_options", Context.MODE_PRIVATE);
        suppressDimmed = preferences.getBoolean("suppress_dimmed", true);
        zoomFactor = preferences.getFloat("zoom_factor", 1.0f);
    }

    public final void savePreferences()
    {
        Context context = MainApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences("slide_show_options", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("suppress_dimmed", suppressDimmed);
        editor.putFloat("zoom_factor", zoomFactor);
        editor.apply();
    }

    public static void removeListener(OptionsListener listener)
    {
        if (instance != null)
            instance.listeners.remove(listener);
    }

    /**
     * Persists first, then calls listeners in registration order; the size is read once before the
     * loop.
     */
    public final void saveAndNotify()
    {
        savePreferences();

        int size = listeners.size();
        for (int i = 0; i < size; i++)
            listeners.get(i).onOptionsChanged(this);
    }

    public float getZoomFactor()
    {
        return zoomFactor;
    }

    public void addListener(OptionsListener listener)
    {
        // Null and already-registered listeners are ignored.
        if ((listener != null) && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void setSuppressDimmed(boolean value)
    {
        if (suppressDimmed != value)
        {
            suppressDimmed = value;
            savePreferences();
            saveAndNotify();
        }
    }

    public void setZoomFactor(float value)
    {
        // The value is clamped to 0.7 to 2.0, so 2.5 becomes 2.0 and 0.5 becomes 0.7. A zoom
        // change is saved but listeners are not told.
        value = Math.max(Math.min(value, 2.0f), 0.7f);
        if (zoomFactor != value)
        {
            zoomFactor = value;
            savePreferences();
        }
    }

    public boolean isSuppressDimmed()
    {
        return suppressDimmed;
    }
}
