/*
 * Defines the contract for a contextual action mode. Subclasses supply the title, subtitle, custom
 * view, menu, inflater, invalidate and finish. The base class itself holds only an arbitrary tag
 * and a subtitle-visibility flag as plain fields. The nested callback receives the mode when it is
 * created, prepared, clicked and destroyed.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionModeBase {

    /**
     * This field is public and is also reached through getTag and setTag, so both paths read and
     * write the same value.
     */
    public Object tag;
    /**
     * The flag is only stored here, and nothing in this class reads it to show or hide a subtitle.
     */
    public boolean subtitleVisible;

    abstract public void setTitle(CharSequence title);
    abstract public void setTitleRes(int resId);
    abstract public void setSubtitle(CharSequence title);
    abstract public void setSubtitleRes(int resId);
    abstract public void setCustomView(View view);
    abstract public void invalidate();
    abstract public void finish();
    abstract public Menu getMenu();
    abstract public CharSequence getTitle();
    abstract public CharSequence getSubtitle();
    abstract public View getCustomView();
    abstract public MenuInflater getMenuInflater();
    abstract public boolean isTitleOptional();

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isSubtitleVisible() {
        return subtitleVisible;
    }

    public void setSubtitleVisible(boolean subtitleVisible) {
        this.subtitleVisible = subtitleVisible;
    }

    public interface ActionModeCallback {
        boolean onCreateActionMode(ActionModeBase mode, Menu menu);
        boolean onActionItemClicked(ActionModeBase mode, MenuItem item);
        boolean onPrepareActionMode(ActionModeBase mode, Menu menu);
        void onDestroyActionMode(ActionModeBase mode);
    }
}
