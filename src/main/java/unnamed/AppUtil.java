/*
 * Static helpers shared across the library: file logging gated by FileLogger.enabled, lookup of
 * the application Context, and posting work to the main thread. The context comes from
 * FaceLibHolder when it has been set, otherwise from reflection on the framework ActivityThread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppUtil {

    /**
     * Created lazily by the first log call made while logging is enabled.
     */
    private static FileLogger logger = null;

    static AppUtil instance = new AppUtil();

    public static void log(int priority, String tag, String msg) {

        if (FileLogger.enabled) {
            if (logger == null) {
                logger = new FileLogger("faceLog.txt");
    	    }
            logger.log(priority, tag, msg);
        }
    }

    public static void closeLog() {
        
        if (FileLogger.enabled) {
            if (logger != null)
                logger.close();
        }
    }
    
    private static String tagName = "Util";

	public static Context getAppContext() {
		Context context = null;
		if (FaceLibHolder.appContext != null) {
			context = FaceLibHolder.appContext;
		} else {

			// Fallback: asks the current ActivityThread for its Application via reflection; any
			// reflection failure is printed and null is returned.
			try {
				Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
				Method method = activityThreadClass.getMethod("currentActivityThread");
				method.setAccessible(true);
				Object activityThread = method.invoke(null, (Object[]) null);
				Method method2 = activityThreadClass.getMethod("getApplication");
				method2.setAccessible(true);
				Object application = method2.invoke(activityThread, (Object[]) null);
				context = (Context) application;

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return context;

	}

    public static class MainThreadRunner {

        private static Handler handler;

        /**
         * Synchronized so the shared Handler is created only once; it binds to the main looper of
         * the first context passed, and later calls just post to it.
         */
        public static synchronized void runOnMainThread(Context context, Runnable runnable) {

            if (handler == null) {
                handler = new Handler(context.getMainLooper());
            }

            handler.post(runnable);
        }
    }
}
