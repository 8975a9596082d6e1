package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as lowercase hex text: the content hash of stored documents and images and the
 * digest of the signing certificate.
 */
public class HashUtils {

	public static String digest(byte[] data) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(data);
			StringBuilder result = new StringBuilder(hash.length * 2);
			for (byte b : hash)
				result.append(String.format("%02x", b & 0xff));
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	public static String computeHash(byte[] data) {
		return data != null ? digest(data) : null;
	}
}
