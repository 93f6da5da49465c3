package standin.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the device camera and the vendor's card-reading (OCR) and face-liveness engines,
 * none of which can be had here.
 * <ul>
 * <li>A camera frame is a plain solid image (JPEG bytes).</li>
 * <li>Reading a card gives the fields written in a small UTF-8 properties file named by the Java
 * system property {@code ecp.camera.cards}: keys {@code <side>.<field>}, side {@code front},
 * {@code back} or {@code bank} (for example {@code front.name=...}, {@code back.validity=...}).
 * Without the setting or the file, nothing is read.</li>
 * <li>Liveness reports each requested action as done, one after another on the main thread, then
 * hands back one frame.</li>
 * </ul>
 */
public final class CameraEngine {

    public static final String CARDS_PROPERTY = "ecp.camera.cards";

    /** Time the stand-in takes per liveness action, in milliseconds. */
    public static final long ACTION_MILLIS = 500;

    public interface LivenessListener {
        void onActionDone(int index);

        void onFrame(byte[] jpeg);
    }

    private CameraEngine() {
    }

    /** A frame from the camera: a solid image of the given size and colour, as JPEG. */
    public static byte[] takePicture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** The fields read from one side of a card: "front", "back" or "bank". */
    public static Map<String, String> readCard(String side) {
        Map<String, String> fields = new HashMap<>();
        String path = System.getProperty(CARDS_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return fields;
        }
        Properties props = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            props.load(reader);
        } catch (Exception e) {
            return fields;
        }
        String prefix = side + ".";
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                fields.put(key.substring(prefix.length()), props.getProperty(key));
            }
        }
        return fields;
    }

    /** Reports each of the actions as done, then hands back a 640x480 frame. */
    public static void runLiveness(final int[] actions, int level, final LivenessListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < actions.length; i++) {
            final int index = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onActionDone(index);
                }
            }, ACTION_MILLIS * (i + 1));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFrame(takePicture(640, 480, Color.rgb(0xC8, 0x9F, 0x82)));
            }
        }, ACTION_MILLIS * (actions.length + 1));
    }
}
