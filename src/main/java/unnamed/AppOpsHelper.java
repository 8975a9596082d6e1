/*
 * Wraps AppOpsManager checks for an app-op name. On API 29 and newer it runs a two-step
 * checkOpNoThrow; on earlier versions it makes a single noteProxyOpNoThrow call. Results are
 * AppOpsManager mode values such as MODE_ALLOWED.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

public final class AppOpsHelper {

	public static int checkOpPermission(Context context, int uid, String op, String packageName) {

		// On Q and later, the op is first checked for the calling binder uid with packageName.
		// Only if that is allowed is it checked again for the uid argument with this context's op
		// package name, and the second result is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			AppOpsManager appOpsManager = AppOpsApi29.getAppOpsManager(context);
			int result = AppOpsApi29.checkOpNoThrow(
					appOpsManager,
					op,
					Binder.getCallingUid(),
					packageName
			);

			if (result != AppOpsManager.MODE_ALLOWED) {

				return result;
			}

			result = AppOpsApi29.checkOpNoThrow(
					appOpsManager,
					op,
					uid,
					AppOpsApi29.getOpPackageName(context)
			);

			return result;
		}

		// Before Q the uid argument is not used.
		return checkOpPermissionLegacy(context, op, packageName);
	}

	@SuppressWarnings("deprecation")
	public static int checkOpPermissionLegacy(Context context, String op, String packageName) {

		// Unlike the check calls, the note call also records the operation. Failures come back as
		// a mode instead of an exception.
		return AppOpsApi.noteProxyOpNoThrow(
				AppOpsApi.getSystemService(
						context,
						AppOpsManager.class
				),
				op,
				packageName);
	}

	public static String permissionToOp(String permission) {

		// AppOpsManager.permissionToOp returns null when the permission has no associated op.
		return AppOpsApi.permissionToOp(permission);
	}

	public static class AppOpsApi29 {

		public static int checkOpNoThrow(AppOpsManager appOpsManager, String op, int uid, String packageName) {

			// A null manager yields MODE_IGNORED instead of throwing.
			return appOpsManager != null ? appOpsManager.checkOpNoThrow(op, uid, packageName) : AppOpsManager.MODE_IGNORED;
		}

		public static String getOpPackageName(Context context) {

			return context.getOpPackageName();
		}

		public static AppOpsManager getAppOpsManager(Context context) {

			return context.getSystemService(AppOpsManager.class);
		}
	}

	public static class AppOpsApi {

		@SuppressWarnings("deprecation")
		public static int noteProxyOp(AppOpsManager appOpsManager, String op, String name) {

			return appOpsManager.noteProxyOp(op, name);
		}

		@SuppressWarnings("deprecation")
		public static int noteProxyOpNoThrow(AppOpsManager appOpsManager, String op, String name) {

			return appOpsManager.noteProxyOpNoThrow(op, name);
		}

		public static String permissionToOp(final String permission) {

			return AppOpsManager.permissionToOp(permission);
		}

		public static <T> T getSystemService(Context context, Class<T> serviceClass) {

			return context.getSystemService(serviceClass);
		}
	}

}
