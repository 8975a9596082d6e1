/*
 * Creates typefaces through a Typeface factory method reached by reflection. The lookup finds the
 * static method that takes an array of the family class, a fallback name and two ints. Creation
 * wraps one family in a one-element array and invokes that method with "sans-serif" and -1 for
 * both ints.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FamilyTypefaceFactory extends ReflectiveTypefaceFactory {

    @Override
    public Typeface createTypeface(Object family) {
        try {
            Object familyArray = Array.newInstance(fontFamilyClass, 1);
            Array.set(familyArray, 0, family);
            return (Typeface)createFromFamiliesMethod.invoke(null, familyArray, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked, wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Method getFamilyMethod(Class<?> familyClass) throws NoSuchMethodException {
        // The parameter type is the array class of the given family class, which matches the
        // one-element array that createTypeface passes.
        Method method = Typeface.class.getDeclaredMethod(
                "createFromFamiliesWithDefault",
                Array.newInstance(familyClass, 1).getClass(), String.class, int.class, int.class);
        method.setAccessible(true);
        return method;
    }

}
