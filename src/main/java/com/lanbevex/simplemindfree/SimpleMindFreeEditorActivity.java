/*
 * Editor activity that overrides the signature check. It derives an expected digest string and
 * calls onSignatureVerified only when MainApplication's stored digest and hash both match.
 */
package com.lanbevex.simplemindfree;

import android.os.Bundle;

import com.lanbevex.simplemind.MainApplication;
import com.lanbevex.simplemind.MindMapEditorActivity;

import unnamed.StringUtils;

public class SimpleMindFreeEditorActivity extends MindMapEditorActivity
{
	/* Inherited from MindMapEditorActivity */
	@Override
	public void checkSignature() {

		// The expected digest is computed at runtime by StringUtils.decode from a key string and
		// an index table.
		String signatureDigest = StringUtils.decode("f45c3261a890ebd", new int[] {

				10, 13, 12, 4, 11, 8, 12, 6, 2, 9,
				4, 2, 4, 6, 7, 12, 9, 7, 5, 5,
				5, 4, 4, 14, 15, 9, 1, 13, 3, 6,
				6, 15, 10, 4, 12, 7, 7, 8, 12, 8
		});

		// Any mismatch returns silently, so onSignatureVerified is skipped without an error.
		if (!MainApplication.signatureDigest.equals(signatureDigest)
				|| MainApplication.signatureHash != 892631105
				|| !MainApplication.signatureDigest.equals(signatureDigest)) {

			return;
		}

		onSignatureVerified();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
}
