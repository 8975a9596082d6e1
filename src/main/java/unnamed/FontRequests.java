/*
 * Static entry points for loading typefaces from font requests, plus the value types they
 * exchange. requestFont wraps the caller's callback together with its handler and hands the
 * request to FontRequestWorker, either blocking with a timeout or asynchronously.
 * fetchFamilyResult asks FontFamilyFetcher for a FontFamilyResult, whose FontInfo array can then
 * be passed to fetchFonts to build a Typeface through TypefaceLoader.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

public class FontRequests {

    public static Typeface requestFont(final Context context, final FontRequest request,
                                       final int style, final boolean isBlockingFetch,
                                       final int timeout, final Handler callbackHandler,
                                       final FontRequestCallback callback) {
        CallbackWrapper wrapper = new CallbackWrapper(callback, callbackHandler);
        // Only the blocking path uses timeout; the asynchronous path ignores it and passes null as
        // its fourth argument.
        if (isBlockingFetch) {
            return FontRequestWorker.fetchBlocking(context, request, wrapper, style, timeout);
        }
        return FontRequestWorker.fetchAsync(context, request, style, null, wrapper);
    }

    public static Typeface fetchFonts(Context context, CancellationSignal cancellationSignal,
                                      FontInfo[] fonts) {
        return TypefaceLoader.loadFonts(context, cancellationSignal, fonts, 0);
    }

    public static FontFamilyResult fetchFamilyResult(Context context,
                                                     CancellationSignal cancellationSignal, FontRequest request)
            throws PackageManager.NameNotFoundException {
        return FontFamilyFetcher.fetchFamily(context, request, cancellationSignal);
    }


    /**
     * Describes one font file: its URI, its index inside a TrueType collection, its weight, an
     * italic flag and a per-font result code.
     */
    public static class FontInfo {
        public final Uri uri;
        public final int ttcIndex;
        public final int weight;
        public final boolean italic;
        public final int resultCode;

        @Deprecated
        public FontInfo(final Uri uri, final int ttcIndex, final int weight, final boolean italic,
                        final int resultCode) {
            // The URI is stored after UriCompat.normalize, so getUri returns the normalized form
            // rather than the argument itself.
            this.uri = UriCompat.normalize(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        /**
         * Static factory equivalent to the deprecated constructor.
         */
        public static FontInfo create(final Uri uri, final int ttcIndex,
                               int weight, boolean italic, int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        public int getResultCode() {
            return resultCode;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public Uri getUri() {
            return uri;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }
    }

    public static class FontFamilyResult {
        public final int statusCode;
        public final FontInfo[] fonts;

        @Deprecated
        public FontFamilyResult(final int statusCode, final FontInfo[] fonts) {
            this.statusCode = statusCode;
            // The array reference is kept as passed and getFonts returns that same array, so
            // changes made through either side are shared.
            this.fonts = fonts;
        }

        public static FontFamilyResult create(final int statusCode, final FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        public FontInfo[] getFonts() {
            return fonts;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * Both default methods throw a NullPointerException through throw null, so a subclass has to
     * override each method that can be called on it.
     */
    public static class FontRequestCallback {
        public FontRequestCallback() {}

        public void onTypefaceRequestFailed(int reason) {
            throw null;
        }

        public void onTypefaceRetrieved(Typeface typeface) {
            throw null;
        }
    }
}
