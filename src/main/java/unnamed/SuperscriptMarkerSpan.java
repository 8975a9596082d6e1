package unnamed;

import android.text.style.SuperscriptSpan;

/**
 * Adds nothing to SuperscriptSpan; only its type differs, which instanceof checks can detect.
 */
public class SuperscriptMarkerSpan extends SuperscriptSpan {
    public SuperscriptMarkerSpan(){
        super();
    }
}
