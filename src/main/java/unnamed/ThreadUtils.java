/*
 * Creates single-thread executors and handlers bound to the main looper.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    public static class AsyncHandlerFactory
    {
        public static Handler createAsync(Looper looper)
        {
            return Handler.createAsync(looper);
        }
    }

    /**
     * Runs queued work one task at a time on one max-priority thread called name. With no core
     * threads and core timeout enabled, the thread exits after 15 idle seconds and a new one is
     * made for later work. The unbounded deque makes extra tasks wait in the queue instead of
     * being rejected.
     */
    public static ThreadPoolExecutor createThreadPool(final String name) {
        ThreadFactory threadFactory = new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                Thread th = new Thread(r, name);
                th.setPriority(Thread.MAX_PRIORITY);
                return th;
            }
        };
        ThreadPoolExecutor result = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(), threadFactory);
        result.allowCoreThreadTimeOut(true);
        return result;
    }

    /**
     * From API 28 the handler is asynchronous, so its messages are not held back by
     * synchronization barriers; older levels get an ordinary handler.
     */
    public static Handler getMainHandler() {
        Handler handler;
        if (Build.VERSION.SDK_INT >= 28)
            handler = AsyncHandlerFactory.createAsync(Looper.getMainLooper());
        else
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

}
