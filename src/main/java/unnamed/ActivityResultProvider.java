/*
 * Declares one method that returns the object of type a kept by the implementing class.
 */
package unnamed;

public interface ActivityResultProvider {
    androidx.activity.result.a getActivityResultRegistry();
}
