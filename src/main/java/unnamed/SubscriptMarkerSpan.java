package unnamed;

import android.text.style.SubscriptSpan;

/**
 * Adds nothing to SubscriptSpan; its own type lets instanceof checks pick these spans out.
 */
public class SubscriptMarkerSpan extends SubscriptSpan {
    public SubscriptMarkerSpan(){
        super();
    }
}
