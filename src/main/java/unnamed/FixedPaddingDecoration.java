/*
 * A one-entry ColorPalette whose values ignore depth: colorAt returns startPadding and shadeAt
 * returns endPadding for every depth, and applyTo writes them to a MindNode as fill and text
 * color, plus the inherited borderColor as its border color.
 */
package unnamed;

import com.lanbevex.simplemind.MindNode;

public class FixedPaddingDecoration extends ColorPalette {
    public final int startPadding;
    public final int endPadding;

    public FixedPaddingDecoration(int startPadding, int endPadding) {
        this.startPadding = startPadding;
        this.endPadding = endPadding;
    }

    @Override
    public int colorCount() {
        return 1;
    }

    @Override
    public int colorAt(int currentDepth) {
        return startPadding;
    }

    @Override
    public int shadeAt(int currentDepth) {
        return endPadding;
    }

    @Override
    public void applyTo(MindNode other) {
        other.setFillColor(startPadding);
        other.setTextColor(endPadding);
        other.setBorderColor(borderColor);
    }
}
