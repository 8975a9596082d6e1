/*
 * Static pass-throughs to the ViewGroup transition-group and nested-scroll-axes methods. The outer
 * method forwards to the nested class, which calls the platform directly with no version check.
 */
package unnamed;

import android.view.ViewGroup;

public final class ViewGroupCompat {

    public static boolean isTransitionGroup(ViewGroup viewGroup) {
        return ViewGroupCompat.ViewGroupApi21.isTransitionGroup(viewGroup);
    }

    public static class ViewGroupApi21 {

        public static boolean isTransitionGroup(ViewGroup viewGroup) {
            return viewGroup.isTransitionGroup();
        }

        public static int getNestedScrollAxes(ViewGroup viewGroup) {
            return viewGroup.getNestedScrollAxes();
        }

        public static void setTransitionGroup(ViewGroup viewGroup, boolean isTransitionGroup) {
            viewGroup.setTransitionGroup(isTransitionGroup);
        }
    }

}
