/*
 * Stores bitmaps as PNG files named by a content hash, in one directory with a fixed extension.
 * Loaded bitmaps are served from a map of weak references, so a file is decoded again only after
 * its bitmap has been collected. The app cache lives in the files directory and also keeps
 * downscaled thumbnails; the clip cache lives in the no-backup directory and keeps none.
 * storeBitmap and saveBitmap write files and notify listeners, loadBitmap reads them, and
 * ImageSettings keeps image preferences in shared preferences.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AlignmentIds;
import unnamed.AppFiles;
import unnamed.ShapeType;
import unnamed.HashUtils;
import unnamed.IconLibrary;
import unnamed.ResourceIds;
import unnamed.StringUtils;

public class ImageCache {

	static public interface ImageStoreListener {
		void onImageStored (String id, int requestCode);
	}

    /**
     * Fields are read from shared preferences on construction. The setters change fields only;
     * nothing is stored until save.
     */
    public static class ImageSettings {
	    public int defaultDensity	= 160;
		public int	thumbnailSize	= 240;
		public ShapeType clipping = ShapeType.RoundRect;
        public boolean highResInExport = false;
        public boolean highResInDesigner = false;

		public ImageSettings () {
			loadSettings();
		}

		/**
		 * Missing keys keep the defaults, and an empty clipping string keeps the current clipping.
		 */
		public final void loadSettings () {
			Context context = MainApplication.getAppContext();
			SharedPreferences sharedPreferences = context.getSharedPreferences("ImageSettings", Context.MODE_PRIVATE);
			thumbnailSize = sharedPreferences.getInt("ThumbnailSize.2", 240);
			defaultDensity = sharedPreferences.getInt("DefaultDensity", defaultDensity);
			String shapeStr = sharedPreferences.getString("DefaultImageClipping","");
			if (!StringUtils.isEmpty(shapeStr))
			{
				clipping = TextValueConverter.parseShape(shapeStr);
			}
            highResInExport = sharedPreferences.getBoolean("HighResImagesInExport", highResInExport);
            highResInDesigner = sharedPreferences.getBoolean("HighResImagesInDesigner", highResInDesigner);
		}
		
		public int getDefaultDensity() { return defaultDensity; }
		public ShapeType getClipping() { return clipping; }
		/**
		 * Clamps thumbnail size to 24..640 and density to 96..300. For example, save(1000, 50,
		 * null) stores 640 and 96 and keeps the clipping. The high-res flags are written from
		 * their current fields, and apply writes asynchronously.
		 */
		public void save (int thumbnailSize, int defaultDensity, ShapeType clipping) {

			this.thumbnailSize = Math.min(Math.max(Math.round(ImageCache.MinImageSideSize),  thumbnailSize), 640);
			this.defaultDensity = Math.min(Math.max(96,  defaultDensity), 300);
			if (clipping != null)
				this.clipping = clipping;
			Context context = MainApplication.getAppContext();
			SharedPreferences.Editor editor = context.getSharedPreferences("ImageSettings", Context.MODE_PRIVATE).edit();
			editor.putInt("ThumbnailSize.2", this.thumbnailSize);
			editor.putInt("DefaultDensity", this.defaultDensity);
			editor.putString("DefaultImageClipping",TextValueConverter.shapeToString(this.clipping));
            editor.putBoolean("HighResImagesInExport", this.highResInExport);
            editor.putBoolean("HighResImagesInDesigner", this.highResInDesigner);
			editor.apply();
		}

        public boolean isHighResInDesigner() {
            return highResInDesigner;
        }

        public boolean isHighResInExport() {
            return highResInExport;
        }

        public void setHighResInDesigner(boolean highResInDesigner) {
            this.highResInDesigner = highResInDesigner;
        }

        public void setHighResInExport(boolean highResInExport) {
            this.highResInExport = highResInExport;
        }

        public int getThumbnailSize() {
            return thumbnailSize;
        }
    }
	/**
	 * Created when the class loads, which reads preferences, so the application context must exist
	 * before ImageCache is first used.
	 */
	public static final ImageSettings settings = new ImageSettings();
	static public ImageSettings getSettings () { return settings; }
	
	public final File directory;
	public final String extension;
	/**
	 * Keyed by the id exactly as passed to loadBitmap, while file names are lower-cased.
	 */
	public final HashMap<String, WeakReference<Bitmap>> bitmapCache;
	public static ImageCache appInstance;
	public static ImageCache clipInstance;
	public final BitmapFactory.Options decodeOptions;
	public final ArrayList<ImageStoreListener> listeners;

	public static float MinImageSideSize = 24;
	public static float MaxImageLongSideSize = 640;
 	
	/**
	 * Created lazily. isAppCache compares against this instance, so another ImageCache on the same
	 * directory does not count as the app cache.
	 */
	static public ImageCache getAppCache () {
		if (appInstance == null)
			appInstance = new ImageCache(MainApplication.getAppContext().getFilesDir(), ".png");
		return appInstance;
	}
	
	static public ImageCache getClipCache () {
		if (clipInstance == null)
			clipInstance = new ImageCache(AppFiles.getInstance().getNoBackupDir(), ".clippng");
		return clipInstance;
	}
	
	/**
	 * Null and duplicates are ignored.
	 */
	public void addListener (ImageStoreListener listener) {
		if (listener != null && listeners.contains(listener) == false)
			listeners.add(listener);
	}
	public void removeListener (ImageStoreListener listener) {
		if (listener != null)
			listeners.remove(listener);
	}
	
	public static boolean isHiddenName (String name) {
		return name != null && name.startsWith(".");
	}
	
	/**
	 * With inScaled false, images decode at their stored pixel size without density scaling.
	 */
	public ImageCache (File directory, String extension) {
		this.directory = directory;
		this.extension = extension;
		bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inScaled = false;
		listeners = new ArrayList<ImageStoreListener>();
	}
	
	/**
	 * Deletes this cache's files, plus the .tnpng thumbnails for the app cache, then empties the
	 * bitmap map.
	 */
	public void clear () {
		// Remove images
		File files[] = listCacheFiles();
		for (File file : files)
			file.delete();     
		// Remove thumbnails
		if (isAppCache() && directory != null) {
			File[] thumbnailFiles = directory.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File file) {
					return file.isFile() && AppFiles.getExtension(file.getName()).equalsIgnoreCase(".tnpng");
				}
			});
			if (thumbnailFiles != null)
				for (File file : thumbnailFiles)
					file.delete();
		}
		bitmapCache.clear();
	}
	
	public static String extensionOf (ImageCache instance) {
		return instance.extension;
	}
	
	public final boolean isAppCache () {
		return this == appInstance;
	}
	
	/**
	 * Copies the keys first so entries can be removed during the loop.
	 */
	public final void removeClearedEntries () {
		ArrayList<String> keys = new ArrayList<String>(bitmapCache.keySet());
		for (String key : keys) {
			if (bitmapCache.get(key).get() == null)
				bitmapCache.remove(key);
		}
	}
	
	public void purge () {
		removeClearedEntries();
	}

	/**
	 * Lower-cases with Locale.US, so lookups ignore case and do not depend on the device locale.
	 */
	public File fileFor (String name) {
		return new File(directory.getAbsolutePath() + File.separatorChar + name.toLowerCase(Locale.US) + extension);
	}
	
	public String getExtension () {
		return extension;
	}
	
	public File[] listCacheFiles () {
		if (directory == null)
			return new File[0];
		else
			return directory.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File file) {
					return file.isFile() && AppFiles.getExtension(file.getName()).equalsIgnoreCase(extensionOf(ImageCache.this)) ;
				}
			});
	}
	
	/**
	 * Returns a live cached bitmap if one exists. Otherwise it drops any cleared entry, resolves
	 * special hidden names or decodes the file, and caches a non-null result. A missing or
	 * unreadable file gives null.
	 */
	public Bitmap loadBitmap (String id) {
		Bitmap result = null;
		if (id != null && id.length() != 0) {
			WeakReference<Bitmap> cachedImageRef = bitmapCache.get(id);
			Bitmap cachedImage = cachedImageRef != null ? cachedImageRef.get() : null;
			if (cachedImage != null)
				return cachedImage;
			else {
				if (cachedImageRef != null)
					bitmapCache.remove(id);

	        	if (isHiddenName(id)) {
	        		// For ids such as ".icon:name", the text after the six-character prefix is
	        		// looked up in the icon library.
	        		if (id.startsWith(".icon:")) {
	        			// Icons are not kept in the bitmap cache
	        			return IconLibrary.getInstance().getIcon(id.substring(6));
	        		} else if (id.equalsIgnoreCase(".audio-recording"))
						result = BitmapFactory.decodeResource(MainApplication.getAppResources(), AlignmentIds.microphone_s, decodeOptions);
	        		else if (id.equalsIgnoreCase(".simplemind-icon"))
						result = BitmapFactory.decodeResource(MainApplication.getAppResources(), AlignmentIds.s_64dp, decodeOptions);
	        	}
	       		if (result == null) {
					File file;
	        		boolean storeThumbnail;
	        		// The app cache reads an existing thumbnail first. If only the original
	        		// exists, it is decoded, and a downscaled copy is saved as the thumbnail for
	        		// later loads.
	        		if (isAppCache()) { // No thumbnails in clip cache
						File thumbnailFile = thumbnailFile(id);
						file = thumbnailFile.exists() ? thumbnailFile : fileFor(id);
						storeThumbnail = true;
					}
	        		else {
	        			file = fileFor(id);
	        			storeThumbnail = false;
	        		}
					InputStream inputStream = null;
					try {
						inputStream = new FileInputStream(file);
						try {
							Bitmap sizedBitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
							// Returning here still closes the stream in the finally block.
							if (sizedBitmap == null)
								return null;
							result = scaleToFit(sizedBitmap, Math.round(MaxImageLongSideSize));
							// result differs from sizedBitmap only when scaleToFit shrank it, so
							// images already within 640 pixels get no thumbnail.
							if (storeThumbnail && result != null && result != sizedBitmap) {
								FileOutputStream outputStream = null;
								try {
									outputStream = new FileOutputStream(thumbnailFile(id));
									try {
										// Density 0 marks the bitmap as having no density before
										// it is compressed.
										result.setDensity(0);
										result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
									}
									finally {										
										outputStream.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} finally {
							inputStream.close();
						}
					} catch (IOException e) {
						result = null;
					}
		            
	        	}
			}
			if (result != null)
				bitmapCache.put(id, new WeakReference<Bitmap>(result));
		}
		return result;
	}

	public final File thumbnailFile(String id) {
		return new File(directory.getAbsolutePath() + File.separatorChar + id.toLowerCase(Locale.US) + ".tnpng");
	}

	/**
	 * A limit of Integer.MAX_VALUE turns scaling off.
	 */
	public static Bitmap scaleToFit(Bitmap bitmap, int longSideSize) {
		if (bitmap == null)
			return null;

		float width = Math.max(1, bitmap.getWidth());
		float height = Math.max(1, bitmap.getHeight());

		if (longSideSize == Integer.MAX_VALUE)
			return bitmap;

		// Each side is capped at the limit and the smaller ratio wins, which keeps the aspect
		// ratio. 1280x960 with limit 640 gives min(0.5, 0.667) = 0.5, so 640x480; 800x300 gives
		// 0.8, so 640x240. Images within the limit come back unchanged.
		float resScale = Math.min(Math.min(width, longSideSize) / width, Math.min(height, longSideSize) / height);
		if (resScale < 1) {
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.postScale(resScale, resScale);
			return Bitmap.createBitmap(bitmap, 0, 0, Math.round(width), Math.round(height), scaleMatrix, true);
		}
		else
			return bitmap;
	}

	/**
	 * Any failure while storing is logged and gives null.
	 */
	public String importFile (File file, int requestCode){
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		try {
			return storeBitmap(bitmap, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Rejects an image whose width or height is below MinImageSideSize, with a localized message.
	 * requestCode is passed to scaleToFit as the long-side limit.
	 */
	public String storeBitmap (Bitmap bitmap, int requestCode) throws Exception {
		if (bitmap == null)
			return null;
		// Check size
		float width = Math.max(1, bitmap.getWidth());
		float height = Math.max(1, bitmap.getHeight());
		if (width < MinImageSideSize  || height < MinImageSideSize)
			throw new Exception(MainApplication
					.getAppResources()
					.getString(ResourceIds.image_too_small, MinImageSideSize  ));
		bitmap = scaleToFit(bitmap, requestCode);
		return saveBitmap(bitmap);
	}

	public final String saveBitmap (Bitmap bitmap) throws Exception {
		if (bitmap == null)
			return null;

		ByteArrayOutputStream compressStream = new ByteArrayOutputStream();
		bitmap.setDensity(0);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, compressStream);
		byte[] compressedBitmapData = compressStream.toByteArray();

		// The id is a hash of the PNG bytes, so identical images share one file. If that file
		// already exists, nothing is written and listeners are not notified.
		String id = HashUtils.digest(compressedBitmapData).toLowerCase(Locale.US);
		File cacheFile = fileFor(id);
		if (!cacheFile.exists()) {
			if (!AppFiles.writeBytes(compressedBitmapData, cacheFile))
				throw new Exception(MainApplication.getAppResources().getString(ResourceIds.image_save_failed));
			for (ImageStoreListener listener : listeners) {
				// Listeners receive request code 0 here.
				listener.onImageStored(id, 0);
			}
		}
		return id;
	}

	/**
	 * Copies only when this cache lacks the file. fileFor uses each cache's own extension, so a
	 * copy between the app and clip caches changes the extension. Listeners are notified only
	 * after a successful copy.
	 */
	public void copyFrom (ImageCache sourceCache, String imageId) {
		if (sourceCache == this)
			return;
		File currentFile = fileFor(imageId);
		if (!currentFile.exists()) {
			File otherFile = sourceCache.fileFor(imageId);
			try {
				AppFiles.copyFile(otherFile, currentFile);
				for (ImageStoreListener listener : listeners) {
					listener.onImageStored(imageId, 0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
