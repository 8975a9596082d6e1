/*
 * Static helpers split and rewrite path strings, copy streams and files, delete file trees and
 * pick names that do not collide. A lazily created singleton wraps the application context to
 * read, write and delete files in the app's private files folder, cache folder and no-backup
 * folder. The cache folder is captured once at construction, and most cache helpers build paths
 * from that stored value. copyStream is the shared copy loop behind copyFile and readBytes.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.lanbevex.simplemind.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AppFiles {

	/**
	 * The constructor assigns this, so any direct new AppFiles() also replaces the shared
	 * instance.
	 */
	public static AppFiles instance;

	public final Context context;
    public final File cacheDir;

	/**
	 * Creates the instance on first use, so MainApplication must already hold an app context when
	 * this is first called.
	 */
	public static AppFiles getInstance()
	{
		if (instance == null)
			instance = new AppFiles();
		return instance;
	}
	
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}


    public static class ReadInputException extends IOException {
        public ReadInputException() {
            super("Cannot read input");
        }
    }

    /**
     * Only a dot after the first character counts, so ".profile" is returned unchanged while
     * "a.b.txt" becomes "a.b".
     */
    public static String stripExtension(String path) {
		int index = path.lastIndexOf('.');
		if (index > 0)
			return path.substring(0, index);
        return path;
	}

	/**
	 * With '/' as the separator, "/a/b.txt" gives "b.txt", while a path with no separator, or one
	 * ending in a separator such as "/a/b/", is returned whole.
	 */
	public static String getFileName(String path) {
		int index = path.lastIndexOf(File.separatorChar);
		if (index >=0 && (index + 1) < path.length() )
			return path.substring(index+1);
		else
				return path;
	}

	/**
	 * Removes at most one trailing separator; an empty string is returned as is.
	 */
	public static String stripTrailingSeparator(String path) {
        int length = path.length();
        if ((length != 0) && (path.charAt(length - 1) == File.separatorChar))
            return path.substring(0, length - 1);
        return path;
    }

    /**
     * Reports failure as false instead of throwing, and the finally block closes the stream even
     * when write throws.
     */
    public static boolean writeBytes(byte[] bytes, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        }
        catch (IOException ie) {
            ie.printStackTrace();
            return false;
        }
    }

	/**
	 * The extension is appended as given, so it must carry its own dot: ("a.txt", ".md") gives
	 * "a.md".
	 */
	public static String replaceExtension(String fileName, String extension) {
		return stripExtension(fileName).concat(extension);
	}

	/**
	 * Stops at the first listed character found. When allowBackSlash is true only '/' is skipped,
	 * so a backslash is still reported.
	 */
	public static boolean hasInvalidChars(String path, boolean allowBackSlash) {
        boolean result = false;
		final String invalidChars = "<>:\"/\\|?*\n\r\f\t\b";
		int len = path.length();
		for (int i = 0; i < len; ++i) {
			char c = path.charAt(i);
			if (invalidChars.indexOf(c) >= 0) {
                if (allowBackSlash && (c == '/'))
                    continue;
                result = true;
				break;
			}
        }
		return result;
	}

	public static boolean hasDriveLetter(String path)
	{
		// Looks only at the second character, so "C:x" is true and null or one-character input is
		// false.
		return path != null && path.length() >= 2 && path.charAt(1) == ':';
	}

    /**
     * Overwrites destFile; streams already opened when a failure occurs are closed in the finally
     * block.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException
	{
        FileInputStream input = null;
        FileOutputStream output = null;
        try
        {
            input = new FileInputStream(sourceFile);
            output = new FileOutputStream(destFile);
            copyStream(input, output);
        }
        finally
        {
			if (input != null)
				input.close();
            if (output != null)
                output.close();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. A read of zero bytes throws ReadInputException,
     * so the loop cannot spin on a stream that keeps returning nothing.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = input.read(buffer, 0, buffer.length))
            != -1)
        {
            if (bytesRead == 0)
				throw new ReadInputException();
            else
                output.write(buffer, 0, bytesRead);
        }
    }

	/**
	 * Deletes children depth-first and then the file itself; a null or missing file counts as
	 * success. After one failure the && short-circuits, so later children are not visited and the
	 * parent is not deleted.
	 */
	public static boolean deleteRecursively(File file)
	{
        if ((file == null) || !file.exists())
            return true;

        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null)
            for (File child: children)
                ok = ok && deleteRecursively(child);
        return ok && file.delete();
    }

    /**
     * A path with a drive letter is returned as given; any other path is joined onto directory and
     * canonicalized, so ("../b", "/x/y") gives "/x/b".
     */
    public static String resolvePath(String inputPath, String directory) {
		String result = inputPath;
        if (!hasDriveLetter(inputPath)) {
            File workingDir = new File(directory);
            File fullPath = new File(workingDir, inputPath);
            try {
                result = fullPath.getCanonicalPath();
            }
            catch (java.io.IOException e) {
                // keep the unresolved path
            }
        }
        return result;
    }

	/**
	 * Keeps the trailing separator, so "/a/b.txt" gives "/a/", and a path with no separator gives
	 * "".
	 */
	public static String getDirectory(String path) {
        int p = path.lastIndexOf(File.separatorChar);
        if (p >= 0)
            return path.substring(0, p + 1);
        else
			return "";
	}

    /**
     * Returns the extension with its dot, or "" when no dot exists; unlike stripExtension, a
     * leading dot counts, so ".profile" gives ".profile".
     */
    public static String getExtension(String path)
    {
        String result = "";
        if (!StringUtils.isEmpty(path)) {
        	int p = path.lastIndexOf('.');
        	if (p >= 0)
                result = path.substring(p);
        }
        return result;
    }
    
    /**
     * When the name is taken, it tries "name (1).ext", then "name (2).ext" and so on: with a.txt
     * and "a (1).txt" present, "a.txt" gives "a (2).txt". Locale.US keeps the digits ASCII.
     */
    public static String uniqueName(String path, String folder) {
    	String result = path;
    	if (new File(folder, result).exists()) {
	    	int index = 1;
	    	String extension = getExtension(path);
	    	path = stripExtension(path);
    		do {
    			result = String.format(Locale.US, "%s (%d)%s", path, index++, extension);
    		} while (new File(folder, result).exists()); 
    	}
    	return result;
    }

	/**
	 * Holds the whole stream in memory. Running out of memory is swallowed and yields null, so
	 * callers must check for null; I/O errors still propagate.
	 */
	public static byte[] readBytes(InputStream input) throws IOException
	{
        byte[] result = null;
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			copyStream(input, output);
			output.flush();
			result = output.toByteArray();
		}
		catch (OutOfMemoryError ey) {
			// Very large files can cause out of memory
		}
        return result;
    }

	public AppFiles() {
		instance = this;
        context = MainApplication.getAppContext();
        cacheDir = context.getCacheDir();
	}

    /**
     * Replaces any existing content of the private file and returns false on an I/O failure.
     */
    public boolean writePrivateFile(String path, byte[] content) {
        try {
            FileOutputStream out = context.openFileOutput(path, Context.MODE_PRIVATE);
            try {
                out.write(content);
            } finally {
                out.close();
            }
            return true;
        }
        catch (IOException ix) {
            ix.printStackTrace();
            return false;
        }
    }

	public boolean hasPrivateFile(String fileName) {
		File f = context.getFileStreamPath(fileName);
		return f.exists();
	}

    /**
     * Asks the context for the cache folder again instead of using the stored cacheDir.
     */
    public boolean hasCachedFile(String path) {
        return new File(context.getCacheDir(), path).exists();
    }

    /**
     * Only top-level cache entries ending in ".tmp" are removed, and failed deletes are ignored.
     */
    public void deleteTempFiles() {
        if (cacheDir != null) {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(".tmp");
                }
            };
            File[] tempFiles = cacheDir.listFiles(filter);
            if (tempFiles != null)
                for (File f : tempFiles)
                    f.delete();
        }
    }

	public boolean deletePrivateFile(String fileName) {
		return context.deleteFile(fileName);
	}

    public void deleteCachedFile(String path) {
        new File(cacheDir, path).delete();
    }

    /**
     * When the target already exists it is returned and the private source is left in place.
     * Otherwise the private file is renamed into the no-backup folder, and the method returns null
     * if the rename fails or the target is still missing afterwards.
     */
    public File moveToNoBackup(String path) {
        File result = new File(getNoBackupDir(), path);
	    if (!result.exists()) {
	        if (!context.getFileStreamPath(path).renameTo(result))
	            return null;
	        if (!result.exists())
	        	return null;
        }
        return result;
    }

	public File getNoBackupDir() {
		return context.getNoBackupFilesDir();
	}

	public FileInputStream openCachedInput(String path) throws FileNotFoundException {
        File cachedFile = new File(cacheDir, path);
        return new FileInputStream(cachedFile);
    }

    /**
     * Opening for output replaces any existing cached file of that name.
     */
    public FileOutputStream openCachedOutput(String path) throws FileNotFoundException {
        File cachedFile = new File(cacheDir, path);
        return new FileOutputStream(cachedFile);
    }

	public FileInputStream openPrivateInput(String fileName) throws FileNotFoundException {
		return context.openFileInput(fileName);
	}

	public FileOutputStream openPrivateOutput(String fileName) throws FileNotFoundException {
		return context.openFileOutput(fileName, Context.MODE_PRIVATE);
	}

	public static String concat(String s1, String s2) {
		return s1.concat(s2);
	}

}
