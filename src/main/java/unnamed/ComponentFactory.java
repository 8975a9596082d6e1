/*
 * Each create() call returns a new DefaultComponent as a Component.
 */
package unnamed;

public class ComponentFactory {

    public Component create() {
        return new DefaultComponent();
    }
}
