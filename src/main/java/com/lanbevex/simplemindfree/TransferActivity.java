/*
 * Helps move documents from this edition to the pro edition. If the launching intent carries a
 * file URI ending in .smmstore, its bytes are handed to DocumentStore for import and the activity
 * closes at once. Otherwise the activity compares local document keys with the "pro-ids" list from
 * the intent. When some local keys are missing from that list, it shows transfer and cancel
 * buttons. When nothing is missing, it closes without showing anything.
 */
package com.lanbevex.simplemindfree;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lanbevex.simplemind.EditorActivity;
import com.lanbevex.simplemind.DocumentEntry;
import com.lanbevex.simplemind.DocumentStore;
import com.lanbevex.simplemind.MainApplication;
import com.lanbevex.simplemind.StoreTransferHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppFiles;
import unnamed.DrawableUtils;

public class TransferActivity extends EditorActivity
{
	public TransferActivity() {
	}

	// Inherited from Activity
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transfer);

		setupToolbar(true);

		setTitle(R.string.transfer_free_dialog_title);
		getActionBar().setIcon(MainApplication.getAppIconRes());

		Uri uri = getIntent().getData();
		if (uri != null) {

			// importFromUri returns true for any file-scheme .smmstore URI, even if reading or
			// importing fails, so such intents always end the activity here.
			if (importFromUri(uri)) {

				finish();
				return;
			}
		}

		// Get list of files installed in SimpleMind Pro
		final ArrayList<String> proFiles = getIntent().getStringArrayListExtra("pro-ids");

		// Find out which files should be transferred to Pro
		final DocumentStore docStore = DocumentStore.getInstance();
		final ArrayList<DocumentEntry> docList = docStore.getDocuments();

		// A missing extra is treated as an empty list, which makes every local document a
		// candidate.
		final ArrayList<String> docIds = proFiles != null ? proFiles : new ArrayList<String>();
		final ArrayList<String> candidateDocIds = new ArrayList<String>();
		for (DocumentEntry documentEntry : docList) {

			// contains scans the ArrayList linearly, so this loop costs documents times pro ids.
			// Keys already present in pro are skipped.
			if (!docIds.contains(documentEntry.getKey())) {

				candidateDocIds.add(documentEntry.getKey());
			}
		}

		if (candidateDocIds.isEmpty()) {

			Log.d("Editor", "Nothing to transfer");
			finish();
			return;
		}

		Log.d("Editor", String.format("SimpleMind Free: %d files found to transfer", candidateDocIds.size()));

		// UI
		//

		// Load icons
		//
		final int iconTint = DrawableUtils.getColor(TransferActivity.this, R.color.list_view_detail_icon_tint_color);
		boolean isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

		final Button transferButton = findViewById(R.id.transfer_button);

		BitmapDrawable transferIcon = DrawableUtils.getTintedBitmapDrawable(TransferActivity.this, R.drawable.ic_action_accept, iconTint);
		// The drawable slots are absolute left and right, so under right-to-left layouts the icon
		// goes on the right to stay on the leading side.
		transferButton.setCompoundDrawablesWithIntrinsicBounds(isRtl ? null : transferIcon, null, isRtl ? transferIcon : null, null);
		transferButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				new StoreTransferHelper(TransferActivity.this).importIntoPro();
				finish();
			}
		});

		final Button cancelButton = findViewById(R.id.cancel_button);

		BitmapDrawable cancelIcon = DrawableUtils.getTintedBitmapDrawable(TransferActivity.this, R.drawable.ic_action_cancel, iconTint);
		cancelButton.setCompoundDrawablesWithIntrinsicBounds(isRtl ? null : cancelIcon, null, isRtl ? cancelIcon : null, null);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();
			}
		});
	}

	// Implementation
	//
	public final boolean importFromUri(Uri uri) {

		// Only file: URIs are handled, and the scheme is compared without regard to case. Any
		// other scheme returns false, and the normal transfer screen is built instead.
		if (!uri.getScheme().equalsIgnoreCase(("file"))) {

			return false;
		}

		// Lowercasing with Locale.US makes a name such as MAP.SMMSTORE match on any device locale.
		// The comparison string includes the leading dot.
		if (!AppFiles.getExtension(uri.getLastPathSegment()).toLowerCase(Locale.US).equals(".smmstore")) {

			return false;
		}

		// The store file is handled here, even if importing it fails
		try {

			InputStream storeStream = null;
			// The inner finally closes the stream whether reading succeeds or throws. Any
			// exception, including one thrown by close, reaches the outer catch and is only
			// printed.
			try {

				storeStream = getContentResolver().openInputStream(getIntent().getData());
				// The whole file is read into memory before it is passed to the document store.
				byte[] binaryData = AppFiles.readBytes(storeStream);

				DocumentStore.getInstance().importAsync(binaryData);
			} finally {

				if (storeStream != null) {
					storeStream.close();
				}
			}
		} catch (Exception exc) {

			exc.printStackTrace();
		}

		return true;
	}
}
