/*
 * Holds process-wide static state for the app: the application context, a set of active ids that
 * moves a Foreground, Intermediate and Background state and notifies listeners, and helpers to
 * open URIs and make random ids and tokens. onCreate sets appContext, so getContext and
 * getAppResources return null or fail before it runs. It also reads the store type from manifest
 * metadata, records a signature hash, registers modules and managers, and starts LinkManager last.
 */
package com.lanbevex.simplemind;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class SimpleMindApp extends Application
{
	private static Context appContext;

	static AppState currentState = AppState.Background;
	/**
	 * State only changes when this set goes from empty to non-empty or back, not on every add or
	 * remove.
	 */
	private static HashSet activeIds = new HashSet();

	private static ArrayList stateListeners = new ArrayList();
	public static void addActiveId(Long id)
	{
		// HashSet.add returns false for a duplicate, so adding id 7 twice, then 8, switches to
		// Foreground only on the first add.
		if (activeIds.add(id) && activeIds.size() == 1)
			setState(AppState.Foreground);
	}

    public static StoreType storeType = StoreType.GooglePlay;
    public static boolean isDebuggable = true;
	public static Handler stateHandler = null;
    public static int signatureHash = 0;

	public static boolean openUri(String fileUri, Context context)
	{
		boolean result = false;
		try
		{
			String extension = null;
			String type = null;
			
			// Create intent to open the file
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			Uri file = Uri.parse(fileUri);
			String scheme = file.getScheme();
			
			// Web and content URIs are passed as data alone, while any other URI also gets a MIME
			// type guessed from its extension.
			if ((scheme != null) && 
				(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("content")))
			{
				// When using a URL, set it as data
				// This allows the system to open it in the appropriate application
				intent.setData(file);
			}
			else
			{
				extension = MimeTypeMap.getFileExtensionFromUrl(fileUri);

				// When using a File-based URI, set the type as well
				if (extension != null)
				{
					// Retrieve mime type based on the file extension
					type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
					// Used when MimeTypeMap has no mapping for the "mov" extension.
					if (type == null && extension.equalsIgnoreCase("mov"))
						type = "video/*";
				}
				intent.setDataAndType(file, type != null ? type : "*/*");
			}
			
			// Any exception here, such as no matching activity or a null context, is swallowed and
			// the method returns false.
			context.startActivity(Intent.createChooser(intent, null));
			result = true;
		}
		catch (Exception ex)
		{
		}
		return result;
	}

	public static Resources getAppResources()
	{
		return appContext.getResources();
	}

	public static Context getContext()
	{
		return appContext;
	}

	public static void removeActiveId(Long id)
	{
		// Removing the last id goes to Intermediate rather than straight to Background.
		if (activeIds.remove(id) && activeIds.size() == 0)
			setState(AppState.Intermediate);
	}

	public static void resetState()
	{
		LinkManager.getInstance().setSaveTrigger(SaveTrigger.Default);
		DataManager.reset();
		LinkManager.getInstance().refresh();
	}

	private static void setState(AppState newState)
	{
		if (currentState != newState)
		{
			currentState = newState;

			if (stateHandler != null)
			{
				// Cancels a pending delayed message, so going Intermediate and then back to
				// Foreground within 2500 ms leaves no delayed message queued.
				stateHandler.removeMessages(1);
				if (currentState == AppState.Intermediate)
					stateHandler.sendEmptyMessageDelayed(1, 2500);
			}
			else
			{
				// With no handler, nothing could deliver the delayed message, so Intermediate
				// becomes Background at once.
				if (currentState == AppState.Intermediate)
					currentState = AppState.Background;
			}

			// Iterating a copy lets listeners add or remove listeners during notification; the
			// contains check skips any removed earlier in this loop.
			ArrayList<AppStateListener> listeners = new ArrayList<AppStateListener>(stateListeners);
			for (AppStateListener l : listeners)
				if (stateListeners.contains(l))
					l.onStateChanged(currentState);
		}
	}

	public static String generateHexId()
	{
		String result = null;
		try
		{
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			byte[] b = new byte[16];
			sr.nextBytes(b);
			StringBuilder sb = new StringBuilder();
			// 16 random bytes become 32 uppercase hex characters.
			for (int i = 0; i < 16; i++)
				sb.append(String.format("%02X", b[i]));
			result = sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			// If SHA1PRNG is unavailable, the same format is built from java.util.Random instead.
			byte[] b = new byte[16];
			new Random().nextBytes(b);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++)
				sb.append(String.format("%02X", b[i]));
			result = sb.toString();
		}

		return result;
	}

	public static String generateBase64Token()
	{
		String result = null;
		try
		{
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			byte[] b = new byte[16];
			sr.nextBytes(b);
			// 16 bytes are 128 bits, which gives 22 URL-safe characters with no padding or line
			// breaks.
			result = Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			byte[] b = new byte[16];
			new Random().nextBytes(b);
			result = Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		}

		return result;
	}

	protected void initServices()
    {
		ServiceRegistry.getInstance().register(new ServiceInitializer());
	}

    @Override protected void finalize()
    {    
    	try
    	{
    		super.finalize();
    	}
    	catch (Throwable e) {}
    }
    
	@Override public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
		// Replaces the set with an empty one, so no ids remain from an earlier value of the static
		// field.
		activeIds = new HashSet();
		isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// Creating the handler here enables the delayed Intermediate message in setState.
		stateHandler = new Handler(new HandlerCallback(this));
        PackageManager packageManager = appContext.getPackageManager();

        try
        {
            ApplicationInfo ai = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null)
            {
                String storeType = ai.metaData.getString("StoreType");
                // valueOf throws for an unknown name; the catch below then also skips reading the
                // signature hash, leaving it 0.
                if (storeType != null && storeType.length() > 0)
                    SimpleMindApp.storeType = StoreType.valueOf(storeType);
            }

            PackageInfo pi = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            if (signatures != null && signatures.length > 0)
            {
                // Only the hashCode of the first signature is kept.
                SimpleMindApp.signatureHash = signatures[0].hashCode();
            }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }

        ModuleRegistry.getInstance().register(new ModuleAdapter());
		ModuleRegistry.getInstance().register(new ModuleSyncer());
		ModuleRegistry.getInstance().register(new ModuleLoader());
		ModuleRegistry.getInstance().register(new ModuleHandler());
		ModuleRegistry.getInstance().register(new ModuleTracker());
		ModuleRegistry.getInstance().register(new ModuleNotifier());
		ModuleRegistry.getInstance().register(new ModuleConfig());
		ModuleRegistry.getInstance().register(new ModuleCache());
		ModuleRegistry.getInstance().register(new ModuleFactory());
		ModuleRegistry.getInstance().register(new ModuleTask());
		ModuleRegistry.getInstance().register(new ModuleEvent());

		ConfigManager.getInstance().load();
		ThemeManager.initialize();
		ImageLoader.initialize();
		NetworkManager.initialize();
		AnalyticsManager.initialize();
		DataManager.initialize(); 

		initServices();
		
		// LinkManager is started after all modules, managers and services above are registered and
		// initialized.
		LinkManager.getInstance().start();
	}
	
	@Override public void onTerminate()
	{
		super.onTerminate();
	}
}
