/*
 * Builds an ordered list of toolbar items with default flags, then overlays each item's stored
 * hidden flag from SharedPreferences. getInstance lazily creates one shared config, and the
 * constructor must fill the defaults before loading. Callers change hidden flags on the live items
 * and call saveHiddenState to persist them under the same keys. Items marked non-hideable are
 * skipped on both load and save, so their hidden flag keeps its default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanbevex.simplemind.MainApplication;

import java.util.ArrayList;

public class ToolbarConfig {
    public static ToolbarConfig instance;

    /**
     * Creates the config on the first call and returns that same object on every later call.
     */
    public static ToolbarConfig getInstance() {
        if (ToolbarConfig.instance == null)
            ToolbarConfig.instance = new ToolbarConfig();
        return ToolbarConfig.instance;
    }

    public final ArrayList<ToolbarItem> items = new ArrayList<>();

    public ToolbarConfig() {
        createDefaultItems();
        // Runs after createDefaultItems because it iterates the list and uses each item's default
        // hidden value as the fallback; in the other order the list would be empty and nothing
        // would load.
        loadHiddenState();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect what
     * saveHiddenState writes.
     */
    public ArrayList<ToolbarItem> getItems() {
        return items;
    }

    /**
     * Each name string becomes a preference key prefix, so renaming an item loses its stored
     * hidden state.
     */
    public final void createDefaultItems() {
        ToolbarItem item;

        item = new ToolbarItem("delete", LabelIds.delete, IconIds.delete, HelpIds.delete, true);
        items.add(item);

        // Items passed to setHidden(true) start out hidden until the user shows them
        item = new ToolbarItem("cut", LabelIds.cut, IconIds.cut, HelpIds.cut, true);
        item.setHidden(true);
        items.add(item);

        item = new ToolbarItem("copy", LabelIds.copy, IconIds.copy, HelpIds.copy, true);
        // Copy and paste are made non-hideable, so loadHiddenState and saveHiddenState skip them
        // and their hidden flag stays false.
        ToolbarItem.setHideable(item, false);
        ToolbarItem.setEmphasized(item, true);
        items.add(item);

        item = new ToolbarItem("paste", LabelIds.paste, IconIds.paste, HelpIds.paste, false);
        ToolbarItem.setHideable(item, false);
        items.add(item);

        item = new ToolbarItem("style", LabelIds.style, IconIds.style, HelpIds.style, true);
        item.setHidden(true);
        items.add(item);

        items.add(new ToolbarItem("icon", LabelIds.icon, IconIds.icon, HelpIds.icon, true));
        items.add(new ToolbarItem("image", LabelIds.image, IconIds.image, HelpIds.image, false));
        items.add(new ToolbarItem("label", LabelIds.label, IconIds.label, HelpIds.label, false));
        items.add(new ToolbarItem("link", LabelIds.link, IconIds.link, HelpIds.link, false));

        item = new ToolbarItem("voice-memo", LabelIds.voice_memo, IconIds.voice_memo, HelpIds.voice_memo, false);
        item.setHidden(true);
        items.add(item);

        items.add(new ToolbarItem("checkbox", LabelIds.checkbox, IconIds.checkbox, HelpIds.checkbox, true));
        items.add(new ToolbarItem("date", LabelIds.date, IconIds.date, HelpIds.date, true));

        item = new ToolbarItem("sort", LabelIds.sort, IconIds.sort, HelpIds.sort, true);
        item.setHidden(true);
        items.add(item);

        items.add(new ToolbarItem("border", LabelIds.border, IconIds.border, HelpIds.border, true));
        items.add(new ToolbarItem("layout", LabelIds.layout, IconIds.layout, HelpIds.layout, true));

        item = new ToolbarItem("crosslink", LabelIds.crosslink, IconIds.crosslink, HelpIds.crosslink, false);
        item.setHidden(true);
        items.add(item);

        items.add(new ToolbarItem("customize", LabelIds.customize, IconIds.customize, HelpIds.customize, true));
    }

    public final void loadHiddenState() {
        // The file name must match the one in saveHiddenState; a missing key such as "cut.Hidden"
        // falls back to the default, so cut starts hidden until a value is stored.
        SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences("TopicToolbar.Pro.1", Context.MODE_PRIVATE);
        for (ToolbarItem item: items) {
            if (!item.isHideable())
                continue;
            boolean hidden = sp.getBoolean(ToolbarItem.nameOf(item) + ".Hidden", item.getHidden());
            item.setHidden(hidden);
        }
    }

    public void saveHiddenState() {
        SharedPreferences.Editor sp = MainApplication.getAppContext().getSharedPreferences("TopicToolbar.Pro.1", Context.MODE_PRIVATE).edit();
        for (ToolbarItem item: items) {
            if (!item.isHideable())
                continue;
            sp.putBoolean(ToolbarItem.nameOf(item) + ".Hidden", item.getHidden());
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so this method does not wait for the disk write.
        sp.apply();
    }

    public static class ToolbarItem {
        public final String name;
        public final int labelRes;
        public final int iconRes;
        public final int helpRes;

        public boolean hideable;
        public boolean hidden;
        public boolean emphasized;
        public final boolean fixed;

        /**
         * Every item starts hideable, with hidden and emphasized false by default until the
         * setters change them.
         */
        public ToolbarItem(String name, int labelRes, int iconRes, int helpRes, boolean fixed) {
            this.name = name;
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.helpRes = helpRes;
            this.hideable = true;
            this.fixed = fixed;
        }

        public static void setHideable(ToolbarItem item, boolean hideable) {
            item.hideable = hideable;
        }
        public static void setEmphasized(ToolbarItem item, boolean emphasized) {
            item.emphasized = emphasized;
        }

        /**
         * Delegates to getName; its result builds the "name.Hidden" preference keys.
         */
        public static String nameOf(ToolbarItem item) {
            return item.getName();
        }

        public boolean isHideable() {
            return hideable;
        }

        public int getIconRes() {
            return iconRes;
        }

        public final String getName() {
            return name;
        }

        public boolean getHidden() {
            return hidden;
        }
        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public int getHelpRes() {
            return helpRes;
        }
    }
}
