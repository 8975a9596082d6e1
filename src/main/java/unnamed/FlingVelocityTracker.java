/*
 * Turns a stream of MotionEvents into fling velocities handed to a FlingScroller. Each
 * onTouchEvent first checks whether the event's source, device or pointer changed and, if so,
 * refreshes the minimum and maximum fling limits through the LimitsComputer. It then feeds the
 * event to a lazily obtained VelocityTracker through the VelocityComputer, scales the result by
 * the scroller's scale, and passes it on if it reaches the minimum. The short constructor wires in
 * the two static default strategies.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class FlingVelocityTracker {
    public final Context context;
    public final FlingScroller scroller;
    public VelocityTracker velocityTracker;

    /**
     * Starting at -1 makes the first event recompute the limits, unless that event carries -1 for
     * all three values.
     */
    public int lastPointerId = -1;
    public int lastSource = -1;
    public int lastDeviceId = -1;

    public final LimitsComputer configProvider;
    public final VelocityComputer velocityProvider;

    /**
     * limits[0] is the minimum fling speed and limits[1] the maximum; the starting minimum of
     * Integer.MAX_VALUE means no fling until limits are computed.
     */
    public final int[] limits = new int[] { Integer.MAX_VALUE, 0 };

    public FlingVelocityTracker(Context context, FlingScroller scroller) {
        this(context, scroller, (ctx, limits, event, pointerId) -> {
            computeLimits(ctx, limits, event, pointerId);
        }, (vt, event, pointerId) -> {
            return computeVelocity(vt, event, pointerId);
        });
    }

    public FlingVelocityTracker(Context context,
                                FlingScroller scroller,
                                LimitsComputer configProvider,
                                VelocityComputer velocityProvider)
    {
        this.context = context;
        this.scroller = scroller;
        this.configProvider = configProvider;
        this.velocityProvider = velocityProvider;
    }

    public void onTouchEvent(MotionEvent event, int pointerId) {
        boolean configChanged = updateSource(event, pointerId);
        // A minimum of Integer.MAX_VALUE disables flinging for this input, so the tracker is
        // released and the event ignored.
        if (limits[0] == Integer.MAX_VALUE) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return;
        }

        float newVelocity = getVelocity(event, pointerId) * scroller.getScale();

        float newDirection = Math.signum(newVelocity);
        float oldDirection = Math.signum(flingVelocity);
        // The scroller is reset when the limits were just recomputed or the fling reverses: an old
        // 500 and a new -300 give signs 1 and -1 and reset it, while a new velocity of 0 never
        // does.
        if (configChanged || ((newDirection != oldDirection) && (newDirection != 0))) {
            scroller.reset();
        }

        float velocityTest = Math.abs(newVelocity);
        if (velocityTest < limits[0]) {
            return;
        }

        // Clamps to plus or minus limits[1]; with a maximum of 8000, -12000 becomes -8000.
        float velocity = Math.max(-limits[1], Math.min(newVelocity, limits[1]));

        // Records the velocity only if the scroller accepted it, otherwise 0; events below the
        // minimum returned earlier and leave it unchanged.
        flingVelocity = scroller.applyVelocity(velocity) ? velocity : 0;
    }
    public float flingVelocity;

    public final boolean updateSource(MotionEvent event, int pointerId) {
        int source = event.getSource();
        int deviceId = event.getDeviceId();

        if ((lastSource != source) || (lastDeviceId != deviceId) || (lastPointerId != pointerId)) {
            configProvider.computeLimits(context, limits, event, pointerId);
            lastSource = source;
            lastDeviceId = deviceId;
            lastPointerId = pointerId;
            return true;
        }
        else {
            return false;
        }
    }

    public final float getVelocity(MotionEvent event, int pointerId) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityProvider.computeVelocity(velocityTracker, event, pointerId);
    }

    public interface LimitsComputer {
        void computeLimits(Context context, int[] limits, MotionEvent event, int pointerId);
    }

    public interface VelocityComputer {
        float computeVelocity(VelocityTracker velocityTracker, MotionEvent event, int pointerId);
    }

    public static void computeLimits(
            Context context, int[] limits, MotionEvent event, int pointerId)
    {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        limits[0] = ViewConfigCompat.getMinFling(
                context, configuration, event.getDeviceId(), pointerId, event.getSource());
        limits[1] = ViewConfigCompat.getMaxFling(
                context, configuration, event.getDeviceId(), pointerId, event.getSource());
    }

    public static float computeVelocity(
            VelocityTracker velocityTracker, MotionEvent event, int pointerId)
    {
        // Obtain velocity
        VelocityTrackerCompat.addMovement(velocityTracker, event);

        VelocityTrackerCompat.computeCurrentVelocity(velocityTracker, 1000);

        return VelocityTrackerCompat.getAxisVelocity(
                velocityTracker, pointerId);
    }

}
