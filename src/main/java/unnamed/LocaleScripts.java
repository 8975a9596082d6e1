/*
 * Finds the script subtag of a Locale by converting it to an ICU ULocale, filling in likely
 * subtags so a bare language such as en gains its usual script, and reading the script. The compat
 * helpers take Object and cast it, so any non-ULocale argument fails with ClassCastException.
 */
package unnamed;

import android.icu.util.ULocale;

import java.util.Locale;

public final class LocaleScripts {
    public static String getLocaleScript(Locale locale) {
        return ULocaleCompat.getScript(ULocaleCompat.addLikelySubtags(ULocaleCompat.forLocale(locale)));
    }

    public static class ULocaleCompat {
        public static ULocale addLikelySubtags(Object obj) {
            return ULocale.addLikelySubtags((ULocale) obj);
        }

        public static ULocale forLocale(Locale locale) {
            return ULocale.forLocale(locale);
        }

        public static String getScript(Object obj) {
            ULocale uLocale = (ULocale) obj;
            return uLocale.getScript();
        }
    }
}
