package unnamed;

/**
 * String helpers. decode and unscramble return their first argument unchanged: the strings they
 * are called on stay as they are.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    /**
     * True for null and for text of whitespace only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNullOrWhitespace(String text) {
        return isBlank(text);
    }

    /**
     * Exact comparison; two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean textEquals(String a, String b) {
        return isEqual(a, b);
    }

    /**
     * Comparison ignoring case; two nulls are equal.
     */
    public static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean textMatches(String a, String b) {
        return sameText(a, b);
    }

    public static boolean matches(String a, String b) {
        return sameText(a, b);
    }

    /**
     * Case-insensitive order in which runs of digits compare by their value, so "item 9" comes
     * before "item 10". Null sorts first.
     */
    public static int compareNatural(String a, String b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int startA = i;
                int startB = j;
                while (i < a.length() && Character.isDigit(a.charAt(i)))
                    i++;
                while (j < b.length() && Character.isDigit(b.charAt(j)))
                    j++;
                String numberA = a.substring(startA, i).replaceFirst("^0+(?=.)", "");
                String numberB = b.substring(startB, j).replaceFirst("^0+(?=.)", "");
                if (numberA.length() != numberB.length())
                    return numberA.length() - numberB.length();
                int result = numberA.compareTo(numberB);
                if (result != 0)
                    return result;
            } else {
                int result = Character.compare(Character.toLowerCase(Character.toUpperCase(ca)),
                        Character.toLowerCase(Character.toUpperCase(cb)));
                if (result != 0)
                    return result;
                i++;
                j++;
            }
        }
        return (a.length() - i) - (b.length() - j);
    }

    public static String toHexString(byte[] data, boolean lowerCase) {
        StringBuilder result = new StringBuilder(data.length * 2);
        for (byte value : data)
            result.append(String.format(lowerCase ? "%02x" : "%02X", value & 0xff));
        return result.toString();
    }

    /**
     * No decoder: returns text unchanged.
     */
    public static String decode(String text, int[] key) {
        return text;
    }

    /**
     * No decoder: returns text unchanged.
     */
    public static String unscramble(String text, int[] key) {
        return text;
    }
}
