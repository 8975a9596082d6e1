/*
 * A declaration container that can also report the Java class it describes.
 */
package unnamed;

public interface ClassProvider extends DeclarationContainer {
    Class<?> getClassType();
}
