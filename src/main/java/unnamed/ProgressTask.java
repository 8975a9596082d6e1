package unnamed;

import android.os.AsyncTask;

import com.lanbevex.simplemind.MainApplication;

/**
 * A background task that shows its progress as an item of the progress overlay's queue.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	public QueueItem progressItem;

	public String getString(int resId) {
		return MainApplication.getAppResources().getString(resId);
	}
}
