/*
 * Mutable zoom state made of an enabled flag, an offset point and a scale factor, with conversion
 * to and from whole percent.
 */
package unnamed;

import android.graphics.PointF;

public class ScaleState {

    public boolean enabled;
    public final PointF offset;
    public float scale;

    public ScaleState() {
        enabled = false;
        offset = new PointF(0,0);
        scale = 1.0f;
    }

    public void copyFrom(ScaleState source) {
        if(source != null) {
            enabled = source.enabled;
            offset.set(source.offset);
            scale = source.scale;
        }
    }

    public void setScalePercent(int percent) {
        // For example, 150 gives 1.5f. Reading back rounds, so a scale of 1.234f reports 123.
        scale = (float)percent / 100.0f;
    }

    public int getScalePercent() {
        return Math.round(scale * 100.0f);
    }

}
