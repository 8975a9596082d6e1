/*
 * Keeps the list of fill patterns, built once by a lazily created singleton. The constructor first
 * loads the blank pattern and the built-in patterns from a raw resource, then reorders them from a
 * saved list of names if one can be read. Lookups by name walk this list, and the blank pattern is
 * put at index 0 whenever the saved order is applied.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Color;

import com.lanbevex.simplemind.MainApplication;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PatternRegistry {
    public static PatternRegistry instance;
    public final ArrayList<ResourceTexture> patterns = new ArrayList<ResourceTexture>();

    public PatternRegistry() {
        loadSystemPatterns();
        loadOrderedPatterns();
    }

    public static int getDrawableId(String name) {
        Resources resources = MainApplication.getAppResources();
        // Resources.getIdentifier returns 0 when no drawable has that name.
        return resources.getIdentifier(name, "drawable", MainApplication.getAppContext().getPackageName());
    }

    public static PatternRegistry getInstance() {
        if (instance == null)
            instance = new PatternRegistry();
        return instance;
    }

    public ResourceTexture getBlankPattern() {
        return findPattern(".system.blank");
    }

    public final void loadSystemPatterns() {
        // Blank goes in first so it is at index 0 in resource order.
        patterns.add(ResourceTexture.create(".system.blank"));
        final int kSystemPatternPrefixLength = ".system.".length();
        Resources resources = MainApplication.getAppResources();
        
        try {
            InputStream patternInfo = resources.openRawResource(R.raw.patterns);
            try {
                BufferedReader fileReader = new BufferedReader(new InputStreamReader(patternInfo));
                for (;;) {
                    String line = fileReader.readLine();
                    if (line == null)
                        break;
                    // Lines look like .system.name = (r, g, b); e.g. ".system.dots = (10, 20, 30)"
                    // gives drawable pattern_dots and color rgb(10, 20, 30). Lines that don't
                    // split into two parts or three numbers are skipped.
                    if (!line.startsWith(".system."))
                        continue;
                    String[] tokens = line.split("=");
                    if (tokens.length != 2)
                        continue;
                    String name = tokens[0].trim();
                    String resourceName = "pattern_" + name.substring(kSystemPatternPrefixLength);
                    tokens = tokens[1].trim().replace('(', ' ').replace(')', ' ').trim().split(",");
                    if (tokens.length != 3)
                        continue;
                    // A non-numeric value throws into the outer catch, which ends loading but
                    // keeps the patterns already added.
                    int color = Color.rgb(Integer.parseInt(tokens[0].trim()), Integer.parseInt(tokens[1].trim()), Integer.parseInt(tokens[2].trim()));
                    int drawableId = getDrawableId(resourceName);
                    ResourceTexture pattern = new ResourceTexture(name, drawableId, color);
                    patterns.add(pattern);
                }
            }
            finally {
                patternInfo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadOrderedPatterns() {
        ArrayList<ResourceTexture> orderedPatterns = new ArrayList<ResourceTexture>(patterns.size() + 4);
        try {
            // Any read failure is swallowed and keeps whatever names were matched before it.
            FileInputStream fileStream = AppFiles.getInstance().openPrivateInput("ordered-patterns.txt");
            try {
                BufferedReader fileReader = new BufferedReader(new InputStreamReader(fileStream, "UTF-8"));
                for (;;) {
                    String line = fileReader.readLine();
                    if (line == null)
                        break;
                    // Saved names with no loaded pattern are dropped, and a name repeated in the
                    // file is added once per line.
                    ResourceTexture pattern = findPattern(line);
                    if (pattern != null)
                        orderedPatterns.add(pattern);
                }
            }
            finally {
                fileStream.close();
            }
        }
        catch (Exception e) {
            // No saved patterns
        }

        // Did we fill the orderedPatterns list?
        if (orderedPatterns.isEmpty())
            return;

        // Add any patterns that aren't in the orderedList
        for (ResourceTexture pattern : patterns) {
            // Patterns not named in the file keep their resource order after the saved ones, so
            // none drops out of the list.
            if (!orderedPatterns.contains(pattern))
                orderedPatterns.add(pattern);
        }

        // Replace
        patterns.clear();
        patterns.addAll(orderedPatterns);

        // Confirm blank pattern is first
        int blankIndex = patterns.indexOf(getBlankPattern());
        // -1 means no entry named .system.blank is in the reordered list, so a fresh one is
        // inserted.
        if (blankIndex == -1)
            patterns.add(0, ResourceTexture.create(".system.blank"));
        else if (blankIndex > 0) {
            ResourceTexture pattern = patterns.remove(blankIndex);
            patterns.add(0, pattern);
        }
    }

    public ResourceTexture findPattern(String name) {
        // Null or empty names return null; otherwise the first exact name match wins.
        if (StringUtils.isEmpty(name))
            return null;
        for (ResourceTexture pattern : patterns) {
            if (pattern.getName().equals(name))
                return pattern;
        }
        return null;
    }
}
