/*
 * Checks that every built-in style colours a small map, that switching to dark colour mode
 * recolours an already open map, and that a style written to a style file loads back with the same
 * palette and background. Each test builds its own map with newMap. Palettes are compared as
 * unordered sets of their colours and shades.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ColorPalette;

/** The built-in styles, the colour modes and the user's style files. */
@RunWith(RobolectricTestRunner.class)
public class StyleTest {

    /**
     * A document titled Root plus three added nodes, so the colour checks cover more than the root
     * node.
     */
    static MindMapEditor newMap() {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.newDocument("map", true, "Root");
        editor.addChildNode();
        editor.addSiblingBelow();
        editor.addChildNode();
        return editor;
    }

    /**
     * Both the colour and the shade at each index go in, so a node matches whichever it was given;
     * repeated values merge, and a palette with no colours gives an empty set.
     */
    static Set<Integer> colours(ColorPalette palette) {
        Set<Integer> result = new HashSet<>();
        for (int i = 0; i < palette.colorCount(); i++) {
            result.add(palette.colorAt(i));
            result.add(palette.shadeAt(i));
        }
        return result;
    }

    @Test
    public void eachBuiltInStyleColoursTheMap() {
        MindMapEditor editor = newMap();
        for (TreeNodeItem style : StyleManager.getInstance().allStyles) {
            editor.switchDocument(style);
            ColorPalette palette = style.getOwner();
            assertEquals(style.getLabel(), palette.getBackgroundColor(), editor.getSecondaryStack().getBackgroundColor());
            Set<Integer> colours = colours(palette);
            // An empty set lets any node pass; otherwise the node's fill or text colour must come
            // from the palette, and the style label names the failing style.
            for (MindNode node : editor.getAllNodes())
                assertTrue(style.getLabel(), colours.isEmpty() || colours.contains(node.getFillColor()) || colours.contains(node.getTextColor()));
        }
    }

    @Test
    public void theColourModeReachesTheOpenMap() {
        MindMapEditor editor = newMap();
        MapEditingTest.attachView(editor);
        StyleManager.ColorModeOptions options = StyleManager.getInstance().getOptions();
        MindNode root = editor.getRootNodes().get(0);
        // The light-mode colours are captured first so the test can show that both change after
        // the switch.
        int lightFill = root.getFillColor();
        int lightBackground = editor.getSecondaryStack().getBackgroundColor();

        options.setColorMode(StyleManager.ColorModeOptions.ColorMode.Dark);
        assertTrue(options.isDarkMode());
        assertNotEquals(lightFill, root.getFillColor());
        assertNotEquals(lightBackground, editor.getSecondaryStack().getBackgroundColor());
    }

    @Test
    public void aCustomStyleFileIsWrittenAndLoadedBack() {
        TreeNodeItem gold = StyleManager.getInstance().findStyle("system.gold-palette", false);
        // The style is then found under the name Mine, the file name without its extension.
        assertTrue(new StyleFile(gold).writeFile("Mine.smmstyle"));
        // As the app does when it starts: every style file in its folder is loaded.
        StyleFile.loadInstalledStyles();
        TreeNodeItem mine = StyleManager.getInstance().findStyle("Mine", false);
        assertTrue(mine instanceof StyleFile);
        // Set equality ignores the order of the colours, so this checks only that the same colours
        // were written and read back.
        assertEquals(colours(gold.getOwner()), colours(mine.getOwner()));
        assertEquals(gold.getOwner().getBackgroundColor(), mine.getOwner().getBackgroundColor());

        // Loaded earlier with a background pattern, reloaded from a file that has none: the pattern goes.
        ((StyleFile) mine).getStyleData().setType(unnamed.PatternRegistry.getInstance().findPattern(".system.dust_scratches"));
        ((StyleFile) mine).refreshFromFile();
        assertNull(mine.getOwner().getBackgroundTexture());
    }
}
