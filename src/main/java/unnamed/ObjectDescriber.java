/*
 * Appends a short identity description of an object: its class name, an opening brace and its
 * identity hash in hex, or the text null for a null object.
 */
package unnamed;

public class ObjectDescriber {

    static public void appendObjectDescription(Object object, StringBuilder builder) {
        if (object == null) {
            builder.append("null");
        } else {
            var objectClass = object.getClass();
            String className = objectClass.getSimpleName();
            // Anonymous classes have an empty simple name, so the binary name is cut after its
            // last dot instead.
            if (className.length() <= 0) {
                className = objectClass.getName();
                var dotIndex = className.lastIndexOf('.');
                if (dotIndex > 0) {
                    className = className.substring(dotIndex + 1);
                }
            }
            builder.append(className);
            builder.append('{');
            var objectID = System.identityHashCode(object);
            builder.append(Integer.toHexString(objectID));
        }
    }
}
