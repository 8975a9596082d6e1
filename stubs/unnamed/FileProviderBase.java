/*
 * Serves files under the app's external files folder to other apps, mapping each content URI path
 * directly to a file below that folder.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for androidx.core's FileProvider (an AAR, which this build can't use): a content
 * provider that lets other apps read the files under the app's external files folder (where the
 * "scratch" folder lies) through content://<authority>/<path below that folder>.
 */
public class FileProviderBase extends ContentProvider {

	public static Uri getUriForFile(Context context, String authority, File file) {
		String root = rootOf(context).getPath();
		String path = canonical(file).getPath();
		if (!path.startsWith(root + File.separator))
			throw new IllegalArgumentException("Not below " + root + ": " + path);
		return new Uri.Builder().scheme("content").authority(authority).encodedPath(Uri.encode(path.substring(root.length()), "/")).build();
	}

	private static File rootOf(Context context) {
		return canonical(context.getExternalFilesDir(null));
	}

	private static File canonical(File file) {
		try {
			return file.getCanonicalFile();
		} catch (IOException e) {
			return file.getAbsoluteFile();
		}
	}

	private File fileFor(Uri uri) throws FileNotFoundException {
		File root = rootOf(getContext());
		File file = canonical(new File(root, uri.getPath()));
		if (!file.getPath().startsWith(root.getPath() + File.separator))
			throw new FileNotFoundException(uri.toString());
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = fileFor(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String type = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
		return type != null ? type : "application/octet-stream";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode is ignored and the file always opens read-only, unlike androidx FileProvider,
		// which opens it in the requested mode.
		return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	// The files are served read-only: nothing can be inserted, changed or deleted through the provider.
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
