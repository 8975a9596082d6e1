/*
 * Palette of fill colors with a matching shade per color, used as text colors on mind-map topics.
 * Subclasses add colors in initColors, which the constructor calls, then call fillShades so each
 * color gets a shade. applyTo picks a slot per topic: by depth when levelBased, otherwise from the
 * topic's foldLevel, which it fills in and stores when unset, using findFreeIndex and the rotating
 * counter nextRotation. The rotation field is the state those two methods share, and resetRotation
 * puts it back to 0.
 */
package unnamed;

import com.lanbevex.simplemind.MindNode;

import java.util.ArrayList;

public class ColorPaletteBase extends ColorPalette {
    /**
     * Fill colors indexed by 0-based palette slot; colorAt and colorCount read this list.
     */
    public final ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Parallel to colors: once fillShades has run, shades[i] belongs to colors[i].
     */
    public final ArrayList<Integer> shades = new ArrayList<>();
    /**
     * Next slot that nextRotation hands out; 0 means start again from 1.
     */
    public int rotation;

    @Override
    public void resetRotation() {
        this.rotation = 0;
    }

    @Override
    public int colorAt(int paletteIndex) {
        return this.colors.get(paletteIndex).intValue();
    }

    @Override
    public int colorCount() {
        return this.colors.size();
    }

    @Override
    public int shadeAt(int paletteIndex) {
        return this.shades.get(paletteIndex).intValue();
    }

    /**
     * Hook for subclasses to add their colors; the constructor calls it, so it runs before any
     * subclass field initializer or constructor body.
     */
    public void initColors() {
    }

    /**
     * Rebuilds colors as one zero entry per existing shade, so both lists end up the same length.
     */
    public void resetColors() {
        this.colors.clear();
        for (int i = 0; i < this.shades.size(); i++) {
            this.colors.add(i, Integer.valueOf(0));
        }
    }

    /**
     * Only appends, computing a shade for each color past the end of shades, so existing shades
     * are kept; 8 colors and no shades give 8 calls to ColorMath.strokeFor.
     */
    public void fillShades() {
        while(this.shades.size() < this.colors.size()) {
            this.shades.add(ColorMath.strokeFor(this.colors.get(this.shades.size()).intValue()));
        }
    }

    // Returns the first palette slot (from 1) not used by the topic's children, else the next rotating slot.
    public final int findFreeIndex(MindNode topic) {
        int colorCount = this.colors.size();
        boolean[] indexes = new boolean[colorCount];

        // For each child whose foldLevel minus one falls inside the palette, marks that slot as
        // taken; children with foldLevel 0 or less, or beyond the palette, are ignored.
        for (MindNode child : topic.getChildren()) {
            int childIndex = child.foldLevel - 1;
            if (childIndex >= 0 && childIndex < colorCount) {
                indexes[childIndex] = true;
            }
        }

        int freeIndex = 0;

        int i;
        // Slot 0 is skipped, so this loop never yields 0; children with foldLevel 1 and 2 mark
        // slots 0 and 1, so the first free slot is 2.
        for (i = 1; i < colorCount; ++i) {
            if (!indexes[i]) {
                freeIndex = i;
                break;
            }
        }

        // When every slot from 1 up is taken, or the palette has only one color, falls back to
        // nextRotation.
        if (freeIndex == 0) {
            freeIndex = this.nextRotation();
        }

        return freeIndex;
    }

    /**
     * Returns the current rotation, starting at 1 when it is 0, then advances it modulo the color
     * count. With 8 colors the calls give 1 through 7, then rotation wraps to 0, which the next
     * call turns back into 1, so slot 0 is never returned. An empty palette makes the modulo throw
     * ArithmeticException.
     */
    public final int nextRotation() {
        if (this.rotation == 0) {
            int i = 1;
            this.rotation = i;
        }

        int result = this.rotation;
        this.rotation = (this.rotation + 1) % this.colors.size();
        return result;
    }

    public ColorPaletteBase() {
        initColors();
    }

    @Override
    public void applyTo(MindNode topic) {
        // Set when a default slot is chosen here, so it is written back to foldLevel and the topic
        // keeps the same color next time.
        boolean savePaletteIndex = false;
        // The border color is set first for every topic, even when colors is empty.
        topic.setBorderColor(this.borderColor);
        if (!this.colors.isEmpty()) {
            int paletteIndex = topic.foldLevel;
            // Level-based mode uses depth as a 0-based index, clamped to the last color, and never
            // touches foldLevel; 8 colors at depth 10 give index 7.
            if (this.levelBased) {
                paletteIndex = Math.min(topic.getDepth(), this.colors.size() - 1);
                topic.setFillColor(this.colors.get(paletteIndex).intValue());
                topic.setTextColor(this.shades.get(paletteIndex).intValue());
            } else {
                // Otherwise foldLevel holds a 1-based slot, and a negative value counts as unset.
                if (paletteIndex < 0) {
                    paletteIndex = 0;
                    savePaletteIndex = true;
                }
                // Depth 0 defaults to slot 1. Depth 1 defaults to a slot that is free among the
                // parent's children. Deeper topics with no slot copy fill, text and border colors
                // from their parent.
                switch (topic.getDepth()) {
                    case 0:
                        if (paletteIndex == 0) {
                            paletteIndex = 1;
                            savePaletteIndex = true;
                        }
                        // Clamps to the color count so that index paletteIndex-1 stays in range;
                        // foldLevel 12 with 8 colors uses colors[7].
                        paletteIndex = Math.min(paletteIndex, this.colors.size());
                        topic.setFillColor(this.colors.get(paletteIndex - 1).intValue());
                        topic.setTextColor(this.shades.get(paletteIndex - 1).intValue());
                        break;
                    case 1:
                        if (paletteIndex == 0) {
                            // findFreeIndex returns a 0-based slot, so +1 makes it 1-based like
                            // foldLevel.
                            paletteIndex = this.findFreeIndex(topic.getParent()) + 1;
                            savePaletteIndex = true;
                        }
                        paletteIndex = Math.min(paletteIndex, this.colors.size());
                        topic.setFillColor(this.colors.get(paletteIndex - 1).intValue());
                        topic.setTextColor(this.shades.get(paletteIndex - 1).intValue());
                        break;
                    default:
                        if (paletteIndex != 0) {
                            paletteIndex = Math.min(paletteIndex, this.colors.size());
                            topic.setFillColor(this.colors.get(paletteIndex - 1).intValue());
                            topic.setTextColor(this.shades.get(paletteIndex - 1).intValue());
                            break;
                        }

                        // A deeper topic with no slot inherits all three colors from its parent;
                        // its foldLevel is written as 0 only if it was negative.
                        topic.setFillColor(topic.getParent().getFillColor());
                        topic.setTextColor(topic.getParent().getTextColor());
                        topic.setBorderColor(topic.getParent().getBorderColor());
                }
                // Only defaults chosen above are written back, so a slot the topic already held is
                // never overwritten.
                if (savePaletteIndex) {
                    topic.foldLevel = paletteIndex;
                }
            }
        }
    }
}
