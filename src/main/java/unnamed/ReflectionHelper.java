/*
 * Picks, once when the class loads, the reflection factory that every static helper delegates to.
 * It uses the full Kotlin JVM reflection implementation if that can be loaded and instantiated by
 * name, and otherwise the basic ReflectionFactory.
 */
package unnamed;

public class ReflectionHelper {
    static {
        ReflectionFactory kReflectionFactory = null;
        // Use the full reflection implementation when it is on the classpath, else the basic one
        try {
            Class kFactoryClass = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
            kReflectionFactory = (ReflectionFactory) kFactoryClass.newInstance();
        } catch (ClassNotFoundException ignored) {
        } catch (InstantiationException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (ClassCastException ignored) {
        }
        // Any of the four caught failures leaves the variable null and ends here, so REFLECTION is
        // never null.
        if (kReflectionFactory == null) {
            kReflectionFactory = new ReflectionFactory();
        }
        REFLECTION = kReflectionFactory;

        // A shared zero-length array, so callers need not allocate one each time.
        EMPTY_ARRAY = new KClass[0];
    }

    public static final ReflectionFactory REFLECTION;
    public static final KClass[] EMPTY_ARRAY;

    public static KFunction function(Lambda lambda) {
        return REFLECTION.createFunction(lambda);
    }

    public static KClass getKotlinClass(Class javaClass) {
        return REFLECTION.getKotlinClass(javaClass);
    }

    public static KPackage getKotlinPackage(Class javaClass) {
        return REFLECTION.getKotlinPackage(javaClass, "");
    }

    public static String renderType(KType type) {
        return REFLECTION.renderType(type);
    }
}
