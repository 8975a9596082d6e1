/*
 * Process-wide application object whose static fields hold shared state for the rest of the app.
 * On creation it reads the app label, icon, debug flag, store type and signing certificate,
 * registers document readers and writers, clears temporary files, loads icons and styles, restores
 * document history and starts a periodic scratch-folder cleanup. Foreground and background state
 * comes from addActiveId and removeActiveId. The first id added moves the state to Foreground and
 * removing the last moves it to Intermediate, which a delayed handler message turns into
 * Background after 2.5 seconds. openUri turns a content, web or file link into a view chooser,
 * copying file links into the scratch folder first.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityHelper;
import unnamed.AppFiles;
import unnamed.AppInitializer;
import unnamed.DrawableIds;
import unnamed.FileProviderBase;
import unnamed.HashUtils;
import unnamed.IconSet;
import unnamed.MessageToaster;
import unnamed.ResourceHelper;
import unnamed.ResourceIds;
import unnamed.StringUtils;

public class MainApplication extends Application {
    /**
     * Set in onCreate; getAppContext and getAppResources dereference it, so they must not run
     * before onCreate.
     */
    public static MainApplication instance = null;
    public enum AppState {
        Background,
        Intermediate,
        Foreground
    }
    /**
     * Intermediate is a grace state between losing the last active id and being treated as
     * Background.
     */
    public static AppState state = AppState.Background;
    public static boolean freeEdition = true;
    public static String appName = null;
    public static int appIconRes = 0;
    /**
     * Only whether this set is empty matters to the state logic; onCreate replaces it with a fresh
     * set.
     */
    public static HashSet<Long> activeIds = new HashSet<>();
    /**
     * Notified by applyState on every real state change.
     */
    public static final ArrayList<AppStateListener> stateListeners = new ArrayList<>();
    public static boolean debuggable = true;
    public static Handler mainHandler = null;

    /**
     * Always returns null here, so callers must cope with having no helper.
     */
    public ActivityHelper createActivityHelper(Activity activity, TreeNodeItem node, boolean initial ) {
        return null;
    }

    public enum StoreType {
        GooglePlay,
        Personal
    }
    public static StoreType storeType = StoreType.GooglePlay;
    /**
     * Filled in onCreate from the first signing certificate; stays 0 and empty if the package info
     * cannot be read.
     */
    public static int signatureHash = 0;
    public static String signatureDigest = "";

    /**
     * Null until schedulePeriodicCleanup runs; its null check makes scheduling happen only once
     * per process.
     */
    public static ScheduledThreadPoolExecutor cleanupExecutor = null;

    @Override
    public void finalize() {
        try {
            super.finalize();
        }
        catch(Throwable ignore) {

        }
    }

    public interface AppStateListener {
        void onStateChanged(AppState value);
    }
    public static AppState getState() { return state; }
    /**
     * Does nothing when the value is unchanged. With a handler, any pending timeout is cancelled
     * and a new 2500 ms one is posted for Intermediate, so Foreground, then Intermediate, then 2.5
     * s idle ends in Background unless Foreground returns first. Before onCreate there is no
     * handler to time Intermediate out, so it becomes Background at once. Listeners receive the
     * state after that adjustment.
     */
    public static void applyState(AppState value) {
        if(state != value) {
            state = value;
            if(mainHandler != null) {
                mainHandler.removeMessages(1);
                if (state == AppState.Intermediate)
                    mainHandler.sendEmptyMessageDelayed(1, 2500);
            }
            else if(value == AppState.Intermediate)
                state = AppState.Background;

            // Create and iterate with a copy to avoid modifying the list while in use
            ArrayList list = new ArrayList<>(stateListeners);
            for(Iterator listener = list.iterator(); listener.hasNext(); ) {
                AppStateListener stateListener = (AppStateListener)listener.next();
                // Skips a listener that an earlier listener's callback removed during this pass.
                if(stateListeners.contains(stateListener))
                    stateListener.onStateChanged(state);
            }
        }
    }

    public static void setState( AppState value ) {
        applyState(value);
    }
    /**
     * Only the change from an empty set to one id calls applyState; a duplicate or a second id
     * changes nothing. Example: add 5 gives Foreground, add 7 does nothing, remove 5 leaves one
     * id, remove 7 gives Intermediate.
     */
    public static void addActiveId( Long value ) {
        if(activeIds.add(value))
            if(activeIds.size() == 1)
                applyState(AppState.Foreground);
    }
    public static void removeActiveId( Long value ) {
        if(activeIds.remove(value))
            if(activeIds.size() == 0)
                applyState(AppState.Intermediate);
    }
    public static String getAppName() {
        return appName != null ? appName : "SimpleMind";
    }
    /**
     * 16 random bytes in URL-safe Base64 with no padding or line breaks give a 22-character token.
     */
    public static String createRandomToken() {
        byte[] data = new byte[16];
        (new SecureRandom()).nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
    /**
     * 16 random bytes give a 32-character hex string.
     */
    public static String createRandomHexToken() {
        byte[] data = new byte[16];
        (new SecureRandom()).nextBytes(data);
        return StringUtils.toHexString(data, true);
    }

    /**
     * Passed to FileProviderBase.getUriForFile by openUri; the value depends on freeEdition.
     */
    public static String getFileProviderAuthority(){
        return freeEdition ? "com.examplevendor.simplemindfree.generic.fileprovider": "com.examplevendor.simplemindpro.generic.fileprovider";
    }
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
    public static Resources getAppResources() {
        return instance.getApplicationContext().getResources();
    }
    public static File getScratchDir(Context context) { return resolveScratchDir(context, true); }

    /**
     * Returns null when external storage is unavailable, or when the folder is missing and either
     * create is false or mkdirs fails; an existing folder is returned even when create is false.
     */
    public static File resolveScratchDir(Context context, boolean create)
    {
        File externalRoot = context.getExternalFilesDir(null);
        if ( externalRoot == null )
            return null;

        File scratchDir = new File(externalRoot, "scratch");
        if ( !scratchDir.exists() && (!create || !scratchDir.mkdirs()) )
            return null;

        return scratchDir;
    }

    public static int getAppIconRes() {
        return appIconRes != 0 ? appIconRes : DrawableIds.app_icon;
    }

    public static boolean isForeground() { return state == AppState.Foreground; }
    public static boolean isFreeEdition() { return freeEdition; }

    public static void openUri(String value, Context context) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW);

            // Starting an activity from a non-Activity context needs a new task.
            if(!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri uri = Uri.parse(value);

            String scheme = uri.getScheme();
            // For content links the type comes from the resolver, falling back to any type. Taking
            // a persistable grant only succeeds for links granted that way, so a failure there is
            // logged and ignored.
            if(StringUtils.textEquals(scheme, ContentResolver.SCHEME_CONTENT)) {
                String mime;
                try {
                    mime = MainApplication.getAppContext().getContentResolver().getType(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    mime = null;
                }
                intent.setDataAndType(uri, StringUtils.isNullOrEmpty(mime) ? "*/*" : mime);
                try {
                    context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(StringUtils.textMatches(scheme, "http") || StringUtils.textMatches(scheme, "https")) {
                intent.setData(uri);
                // Web links carry no read grant and skip the type lookup, so the chooser opens at
                // once.
                intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, null));
                return;
            }
            else {
                // A file link is copied into the scratch folder under a unique name and replaced
                // by a provider link, so the receiving app reads the copy. Without a scratch
                // folder the original file link is kept.
                if(StringUtils.textEquals(scheme, ContentResolver.SCHEME_FILE)) {
                    File source = new File(uri.getPath());
                    File scratchDir = getScratchDir(context);
                    if(scratchDir != null) {
                        String uniquePath = AppFiles.uniqueName(source.getName(), scratchDir.getAbsolutePath());

                        File destFile = new File(scratchDir, uniquePath);

                        AppFiles.copyFile(source, destFile);
                        uri = FileProviderBase.getUriForFile(context, MainApplication.getFileProviderAuthority(), destFile);
                    }
                }
                String mime;
                try {
                    mime = MainApplication.getAppContext().getContentResolver().getType(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    mime = null;
                }
                if (StringUtils.isNullOrEmpty(mime)) {
                    String ext = MimeTypeMap.getFileExtensionFromUrl(value);
                    if (ext != null) {
                        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        if(mime == null && ext.equalsIgnoreCase("mov"))
                            mime = "video/*";
                    }
                }
                intent.setDataAndType(uri, StringUtils.isNullOrEmpty(mime) ? "*/*" : mime);
            }
            context.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
            MessageToaster.makeText(context, String.format(Locale.getDefault(), "%s\n%s\n%s", context.getString(ResourceIds.unable_to_open_uri), value, e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The save mode is reset before the dirty document is saved, and history is saved last.
     */
    public static void resetServices() {
        DocumentManager.getInstance().applySaveMode(EditorHooks.EditorCallbacks.SaveMode.Default);
        DocumentStore.saveIfDirty();
        DocumentManager.getInstance().saveHistory();
    }

    public final void createSyncChannel() {
        // The channel is created only below API 31 (Android 12).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            final String CHANNEL_ID = "com.examplevendor.simplemindpro.clouds.syncservice";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "SimpleMind Cloud Sync",
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public void registerHandlers() {
        // Called from onCreate after the format and style setup and before history is restored.
        ModelRegistry.getInstance().register(new LocalStorage());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before getAppContext on the following lines.
        instance = this;

        ApplicationInfo info = getApplicationInfo();
        Context context = getAppContext();
        // Uses the label resource when there is one, otherwise the plain label text.
        appName = info.labelRes == 0 ? info.nonLocalizedLabel.toString() : context.getString(info.labelRes);
        appIconRes = info.icon;

        activeIds = new HashSet<>();
        debuggable =  ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

        // The handler is bound to the thread running onCreate. Message 1 demotes Intermediate to
        // Background only if nothing changed the state in the meantime; other message codes are
        // left unhandled.
        mainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 1 ) {
                    if ( MainApplication.getState() == AppState.Intermediate) {
                        MainApplication.setState(AppState.Background);
                    }
                    return true;
                }
                return false;
            }
        });

        final PackageManager pm = context.getPackageManager();
        try {
            // StoreType metadata must exactly match a constant name. Otherwise valueOf throws, the
            // catch below logs it, and the signature is not read either.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai != null && ai.metaData != null) {
                String value = ai.metaData.getString("StoreType");
                if (value != null && value.length() > 0)
                    storeType = StoreType.valueOf(value);
            }
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if(pi.signatures != null && pi.signatures.length > 0) {
                // Only the first signing certificate is used for both the hash and the digest.
                signatureHash = pi.signatures[0].hashCode();
                signatureDigest = HashUtils.digest(pi.signatures[0].toByteArray());
            }
        }
        catch(Exception ignore) {
            ignore.printStackTrace();
        }

        createSyncChannel();

        ResourceHelper.initialize(getResources());
        // Each reader or writer registered here becomes available for import or export through
        // FormatRegistry.
        FormatRegistry.getInstance().addReader(new SimpleMindXFormat());

        FormatRegistry.getInstance().addWriter(new SimpleMindXLoaderFactory());
        FormatRegistry.getInstance().addWriter(new PdfExportFactory());
        FormatRegistry.getInstance().addWriter(new HtmlOutlineWriterFactory());

        FormatRegistry.getInstance().addReader(new TextOutlineImporter());
        FormatRegistry.getInstance().addWriter(new TextOutlineRendererFactory());

        FormatRegistry.getInstance().addWriter(new PngExporterFactory());
        FormatRegistry.getInstance().addWriter(new JpegImageHandler());

        FormatRegistry.getInstance().addReader(new OpmlImportFormat());
        FormatRegistry.getInstance().addWriter(new OpmlFormat());

        FormatRegistry.getInstance().addReader(new FreeMindReaderFactory());
        FormatRegistry.getInstance().addWriter(new FreeMindFileFormat());

        // Leftover temporary and provider files are deleted on each process start.
        AppFiles.getInstance().deleteTempFiles();
        ProviderFiles.deleteProviders();

        // Styles are initialized before the installed styles load, and those load before the saved
        // style order.
        AppInitializer.initialize();
        IconSet.getInstance();
        StockIcons.getInstance();
        StyleManager.initialize(context);
        StyleFile.loadInstalledStyles();
        StyleManager.getInstance().loadStyleOrder();

        DocumentStore.getInstance();

        registerHandlers();

        if(storeType == StoreType.GooglePlay) {
            // For GooglePlay builds, default provider and guid values are set before
            // restoreHistory, so restored history can overwrite them.
            DocumentManager.getInstance().lastProviderName = StringUtils.unscramble("rn.eovigmcda", new int[] {10,5,9,3,12,2,11,1,5,7,11,3,6,4,2,11,7,2,8});
            DocumentManager.getInstance().lastGuid = StringUtils.unscramble(".dcnmvasMroyie", new int[] { 3, 11, 5, 1, 8, 14, 3, 1, 7, 4, 2, 10, 11, 13, 2, 1, 14, 7, 8, 12, 9, 11, 6, 14, 10} );
        }
        DocumentManager.getInstance().restoreHistory();

        schedulePeriodicCleanup();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * One worker thread runs the task at once and then 8 hours after each run ends. Only in
     * Foreground, it deletes regular files in the scratch folder last changed more than 24 hours
     * ago; subfolders are kept.
     */
    public static void schedulePeriodicCleanup() {
        if(cleanupExecutor != null)
            return;

        final Runnable cleanupFunction = new Runnable() {
            @Override
            public void run() {
                if (MainApplication.isForeground()) {
                    Context context = MainApplication.getAppContext();
                    // Passing false means the cleanup never creates the folder.
                    File scratchDir = resolveScratchDir(context, false);
                    if(scratchDir != null) {
                        File[] oldFiles = scratchDir.listFiles(new FileFilter() {
                            // 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int.
                            final long DAYTIME_DURATION = 1000 * 60 * 60 * 24;

                            // The cutoff is fixed when the filter is built, once per run.
                            final long oldTime = System.currentTimeMillis() - DAYTIME_DURATION;

                            @Override
                            public boolean accept(File file) {
                                long lastModified = file.lastModified();
                                return file.isFile() && lastModified < oldTime;
                            }
                        });
                        if (oldFiles != null) {
                            for (File file : oldFiles)
                                file.delete();
                        }
                    }
                }
            }
        };

        cleanupExecutor = new ScheduledThreadPoolExecutor(1);

        final int CLEANUP_PERIOD = 8;

        cleanupExecutor.scheduleWithFixedDelay(cleanupFunction, 0, CLEANUP_PERIOD, TimeUnit.HOURS);
    }
}
