/*
 * Always throws a fragment instantiation exception that wraps the cause and puts both values in
 * its message.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentErrors {

    public static void throwInstantiationError(Object value, Object children, Exception ee) {
        throw new Fragment.InstantiationException("Unable to instantiate fragment " + value + children, ee);
    }

}
