package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's short text messages.
 */
public class MessageToaster {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
