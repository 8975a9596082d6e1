/*
 * Custom color style backed by a private XML file. Its owner is a GradientSpec holding the color
 * stops and background, which ColorSchemeXml fills on read and serializes on write. registerStyle
 * adds a style to the StyleManager only if it has valid stops and no file name yet. importStyle
 * and loadInstalledStyles read files and register them, resolveConflict picks between same-named
 * styles, and refreshFromFile reloads a registered style and notifies the manager.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;

import org.w3c.dom.Element;

import unnamed.AppFiles;
import unnamed.ColorPalette;
import unnamed.ColorPaletteBase;
import unnamed.ResourceIds;
import unnamed.ResourceTexture;
import unnamed.StringUtils;

public class StyleFile extends TreeNodeItem {

    /**
     * colors and shades are parallel lists with one entry per stop.
     */
    public static class GradientSpec extends ColorPaletteBase {

        public void addStop(int color, int shade) {
            colors.add(color);
            shades.add(shade);
        }

        /**
         * Replaces every stop and the background, texture, text color and level flag with the
         * palette's values.
         */
        public void loadFrom(ColorPalette color) {
            reset();
            for (int i = 0, c = color.colorCount(); i < c; i++) {
                addStop(color.colorAt(i), color.shadeAt(i));
            }
            backgroundColor = color.getBackgroundColor();
            texture = color.getBackgroundTexture();
            textColor = color.getTextColor();
            levelBased = color.isLevelBased();
        }

        public void reset() {
            colors.clear();
            shades.clear();
            textColor = Color.BLACK;
            backgroundColor = Color.WHITE;
            texture = null;
            levelBased = false;
        }

        /**
         * At least two stops are required; registerStyle and readStream reject anything less.
         */
        public boolean isValid() {
            return this.colors.size() >= 2 && this.shades.size() >= 2;
        }

        public void setType (ResourceTexture texture) {
            this.texture = texture;
        }

        /**
         * Pads to two stops. An empty gradient gets a white/black stop plus a copy of it, and a
         * single stop is duplicated.
         */
        public void ensureMinimumStops () {
            if (colors.isEmpty())
                addStop(Color.WHITE, Color.BLACK);
            if  (colors.size() == 1)
                addStop(colorAt(0), shadeAt(0));
        }
    }

    public String fileName;
    /**
     * Zero means no time is known; resolveConflict and loadFromFile treat it specially.
     */
    public long lastModified;
    // The name a scheme's XML carries ("description"); a style loaded from a file has its file
    // name instead.
    public String description;

    public StyleFile() {
        super(new GradientSpec(), "", "");
    }

    public static String toStyleName (String path) {
        return AppFiles.stripExtension(new File(path).getName());
    }

    /**
     * Parses the data before writing it, so invalid data is never saved. A same-named style whose
     * isCollapsed is false blocks every import. Any other same-named style blocks non-system
     * imports; system imports write the data and refresh that style from its own file.
     */
    public static StyleFile importStyle (Context context, byte[] data, String name, boolean isSystemImport, boolean showMessage) throws Exception {
        String styleName = toStyleName(name);
        StyleManager styleLibrary = StyleManager.getInstance();
        TreeNodeItem existingGradient = styleLibrary.findStyle(styleName, false);
        if (existingGradient != null && !existingGradient.isCollapsed())
            throw new Exception(context.getResources().getString(ResourceIds.style_builtin_exists));
        if (!isSystemImport && existingGradient != null)
            throw new Exception(context.getResources().getString(ResourceIds.style_already_exists, styleName));
        StyleFile gradientFile = new StyleFile();
        gradientFile.readStream(new ByteArrayInputStream(data));
        // The file is written under the name as given, extension included.
        FileOutputStream fileStream = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            fileStream.write(data);
        } finally {
            fileStream.close();
        }
        if (existingGradient != null) {
            ((StyleFile)existingGradient).refreshFromFile();
            if (showMessage)
                Toast.makeText(context, ResourceIds.style_updated, Toast.LENGTH_LONG).show();
        } else {
            gradientFile.registerStyle(name);
            if (showMessage)
                Toast.makeText(context, ResourceIds.style_imported, Toast.LENGTH_LONG).show();
        }
        return gradientFile;
    }

    /**
     * Loads and registers every .smmstyle file in the app files directory. A file that fails to
     * load or register is deleted.
     */
    public static void loadInstalledStyles() {

        File appDir = MainApplication.getAppContext().getFilesDir();
        if (appDir.exists()) {
            File[] styleFiles = appDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".smmstyle");
                }
            });
            if (styleFiles != null)
                for (File file : styleFiles) {
                    StyleFile newGradient = new StyleFile();
                    try {
                        newGradient.loadFromFile(file.getName());
                        newGradient.registerStyle(file.getName());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        file.delete();
                    }
                }
        }
    }

    /**
     * Returns the style to use for this imported style's name, or null. If a same-named StyleFile
     * exists, NoRedefine keeps it; otherwise timestamps decide. If this style has no time, the
     * existing one is kept. If the existing one has no time, this one is returned without being
     * written. An existing style at least as new is kept; existing 100 against imported 200 goes
     * on to write the import.
     */
    public TreeNodeItem resolveConflict(ExtractionHandler.OverwriteMode gradientMode) {
        if (gradientMode == ExtractionHandler.OverwriteMode.Disabled)
            return null;
        final String gradientName = getStyleName();
        if (StringUtils.isEmpty(gradientName))
            return null;
        if (this.hasFileName()) // Loaded styles handled
            return null;
        StyleManager styleLibrary = StyleManager.getInstance();
        TreeNodeItem existingGradient = styleLibrary.findStyle(gradientName, false);
        if (existingGradient != null) {
            if (!(existingGradient instanceof StyleFile))
                return null;
            if (gradientMode == ExtractionHandler.OverwriteMode.NoRedefine)
                return existingGradient;
            final long targetModified = this.lastModified;
            if (targetModified == 0)
                return existingGradient; // Keep existing
            final long existingModified = ((StyleFile) existingGradient).lastModified;
            if  (existingModified == 0) // Use imported
                return this;
            else if (existingModified >= targetModified) // Keep existing
                return existingGradient;
        }
        // Reached when the import is newer or has no rival. The write overwrites any same-named
        // file, which is then reloaded into the existing object.
        String fileName = gradientName + ".smmstyle";
        if (!writeFile (fileName))
            return null;
        if (existingGradient != null) {
            ((StyleFile) existingGradient).refreshFromFile();
            return existingGradient;
        }
        else {
            try {
                this.registerStyle(fileName);
                return this;
            }
            catch (Exception ex)  {
                return null;
            }
        }
    }

    /**
     * Setting the file name before addStyle also replaces text with the name minus its extension.
     */
    public final void registerStyle(String fileName) throws Exception {
        if (!hasValidStops())
            ColorSchemeXml.throwInvalidScheme();
        if (hasFileName())
            throw new Exception();
        this.setFileName(fileName);
        StyleManager.getInstance().addStyle(this);
    }

    /**
     * Load errors are only logged. The stops are then padded so the style stays usable, and the
     * manager is notified either way.
     */
    public final void refreshFromFile() {
        try {
            loadFromFile(this.fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final GradientSpec gradient = getStyleData();
        gradient.ensureMinimumStops();
        StyleManager.getInstance().notifyStyleEdited(this);
    }

    public final boolean writeFile(String fileName) {
        ColorSchemeXml writer = new ColorSchemeXml(this);
        return writer.saveToFile(fileName);
    }

    public void loadFromXml (Element el) {
        ColorSchemeXml writer = new ColorSchemeXml(this);
        writer.writeToElement(el);
    }

    /**
     * A null or empty name leaves text unchanged.
     */
    public final void setFileName(String fileName) {
        this.fileName = fileName;
        if (this.hasFileName())
            this.text = toStyleName(fileName);
    }

    /**
     * Deletes the private file only when the style has one, then unregisters the style.
     */
    public void deleteStyle() {
        if (hasFileName())
            AppFiles.getInstance().deletePrivateFile(this.fileName);
        StyleManager.getInstance().removeStyle(this);
    }

    @Override
    public void reset() {
        final GradientSpec gradient = getStyleData();
        gradient.reset();
        this.lastModified = 0;
        super.reset();
    }

    @Override
    public String getDisplayText() {
        return text;
    }

    /**
     * Always true here; importStyle treats a false result as a style it must not replace.
     */
    @Override
    public boolean isCollapsed () {
        return true;
    }

    /**
     * Resets first so nothing from the previous content survives, then copies the item fields and
     * the other item's palette.
     */
    public final void assignFrom (TreeNodeItem other) {
        reset();
        this.copyFrom(other);
        final GradientSpec thisGradient = getStyleData();
        thisGradient.loadFrom(other.getOwner());
    }

    public GradientSpec getStyleData() { return (GradientSpec)this.owner; }

    /**
     * Uses the scheme's description, falling back to text.
     */
    public String getStyleName() {
        return StringUtils.isEmpty(description) ? text : description;
    }

    public final boolean hasFileName() {
        return !StringUtils.isEmpty(this.fileName);
    }

    public boolean hasValidStops () {
        return getStyleData().isValid();
    }

    /**
     * Keeps a timestamp read from the scheme; only when none was read is the file's modification
     * time used.
     */
    public final void loadFromFile(String fileName) throws Exception {
        InputStream inputStream = AppFiles.getInstance().openPrivateInput(fileName);
        try {
            readStream(inputStream);
        } finally {
            inputStream.close();
        }
        if (this.lastModified == 0)
            this.lastModified = MainApplication.getAppContext().getFileStreamPath(fileName).lastModified();
    }

    /**
     * Resets this style before parsing, then rejects a scheme with fewer than two stops.
     */
    public final void readStream(InputStream inputStream) throws Exception {
        reset();
        ColorSchemeXml reader = new ColorSchemeXml(this);
        reader.readScheme(inputStream);
        if (!hasValidStops())
            ColorSchemeXml.throwInvalidScheme();
    }

    public StyleFile(TreeNodeItem another) {
        this();
        assignFrom(another);
    }
}
