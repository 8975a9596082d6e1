/*
 * Builds a Bundle from key/value pairs by choosing a typed put method from each value's runtime
 * class. Null values become null strings, Object arrays are dispatched on their component type,
 * and Size and SizeF go through BundleSizeCompat. A value that no branch accepts raises
 * IllegalArgumentException naming its class and key. Building then stops partway and no bundle is
 * returned.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;

import java.io.Serializable;

public final class BundleBuilder
{
    /**
     * Creates a new {@link Bundle} with the given [arguments]. Only values of types that are
     * supported by the [Bundle] setters will be accepted.
     *
     * @throws IllegalArgumentException if a value is not of a supported type.
     */
    public final static Bundle bundleOf(KeyValuePair<String, ? extends Object>... arguments)
    {
        // The pair count only sets the initial capacity. Duplicate keys are allowed, and a later
        // pair overwrites an earlier one.
        final Bundle bundle = new Bundle(arguments.length);
        for (KeyValuePair<String, ?> argument : arguments)
        {
            String key = argument.getKey();
            Object value = argument.getValue();
            // A null value is stored with putString, so the key still appears with a null value.
            // The branches run in written order, so more specific types must come first. Bundle is
            // tested before Parcelable, and a String matches CharSequence before it could reach
            // the later Serializable branch.
            if (value == null) bundle.putString(key, null);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean)value);
            else if (value instanceof Byte) bundle.putByte(key, ((Number)value).byteValue());
            else if (value instanceof Character) bundle.putChar(key, (Character)value);
            else if (value instanceof Double) bundle.putDouble(key, ((Number)value).doubleValue());
            else if (value instanceof Float) bundle.putFloat(key, ((Number)value).floatValue());
            else if (value instanceof Integer) bundle.putInt(key, ((Number)value).intValue());
            else if (value instanceof Long) bundle.putLong(key, ((Number)value).longValue());
            else if (value instanceof Short) bundle.putShort(key, ((Number)value).shortValue());
            else if (value instanceof Bundle) bundle.putBundle(key, (Bundle)value);
            else if (value instanceof CharSequence) bundle.putCharSequence(key, (CharSequence)value);
            else if (value instanceof Parcelable) bundle.putParcelable(key, (Parcelable)value);
            else if (value instanceof boolean[]) bundle.putBooleanArray(key, (boolean[])value);
            else if (value instanceof byte[]) bundle.putByteArray(key, (byte[])value);
            else if (value instanceof char[]) bundle.putCharArray(key, (char[])value);
            else if (value instanceof double[]) bundle.putDoubleArray(key, (double[])value);
            else if (value instanceof float[]) bundle.putFloatArray(key, (float[])value);
            else if (value instanceof int[]) bundle.putIntArray(key, (int[])value);
            else if (value instanceof long[]) bundle.putLongArray(key, (long[])value);
            else if (value instanceof short[]) bundle.putShortArray(key, (short[])value);
            else if (value instanceof Object[])
            {
                // For Object arrays the component type decides. A String[] goes to putStringArray,
                // while a CharSequence[] holding only strings goes to putCharSequenceArray. An
                // Integer[] is stored whole as a Serializable. An Object[] holding strings is
                // rejected, because Object itself matches none of the tested types.
                final Class<?> valueType = value.getClass().getComponentType();

                if (Parcelable.class.isAssignableFrom(valueType))
                    bundle.putParcelableArray(key, (Parcelable[])value);
                else if (String.class.isAssignableFrom(valueType))
                    bundle.putStringArray(key, (String[])value);
                else if (CharSequence.class.isAssignableFrom(valueType))
                    bundle.putCharSequenceArray(key, (CharSequence[])value);
                else if (Serializable.class.isAssignableFrom(valueType))
                    bundle.putSerializable(key, (Serializable)value);
                else {

                    final String valueTypeCanonicalName = valueType.getCanonicalName();
                    throw new IllegalArgumentException("Illegal value array type " + valueTypeCanonicalName +
                        " for key \"" + key + "\"");
                }
            }
            else if (value instanceof Serializable) bundle.putSerializable(key, (Serializable)value);
            else if (value instanceof IBinder) bundle.putBinder(key, (IBinder)value);
            else if (value instanceof Size) BundleSizeCompat.putSize(bundle, key, (Size)value);
            else if (value instanceof SizeF) BundleSizeCompat.putSizeF(bundle, key, (SizeF)value);
            else {

                // Reached by values that match none of the branches above, such as a plain Object.
                final String valueTypeCanonicalName = value.getClass().getCanonicalName();
                throw new IllegalArgumentException("Illegal value type " + valueTypeCanonicalName +
                    " for key \"" + key + "\"");
            }
        }
        return bundle;
    }
}
