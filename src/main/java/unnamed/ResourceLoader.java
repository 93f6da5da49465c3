/*
 * Loads drawables and localized strings bundled as classpath resources under /res instead of
 * Android resources. Drawables are decoded from /res/drawable/ and wrapped as nine-patch when the
 * bitmap carries a valid chunk. Strings are parsed into a static map by setLanguage and looked up
 * by getString, which returns the key itself until setLanguage has loaded a file.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ResourceLoader {

    static float density = -1;
    private final static ResourceLoader instance = new ResourceLoader();

    public static final class DrawableLoader {

        public static Drawable loadDrawable(String drawableName) {
            Bitmap bitmap = BitmapFactory.decodeStream(instance.getClass().getResourceAsStream("/res/drawable/" + drawableName));
            byte[] chunk = bitmap.getNinePatchChunk();
            // A bitmap without a valid nine-patch chunk becomes a plain BitmapDrawable.
            return chunk == null || !NinePatch.isNinePatchChunk(chunk) ? new BitmapDrawable(bitmap) : new NinePatchDrawable(bitmap, chunk, new Rect(), drawableName);
        }
    }

    public static final class StringLoader {

        public static int language = 0;

        private final static StringLoader instance = new StringLoader();
        private final static Map<String, String> strings = new HashMap<String, String>();

        public static void setLanguage(int language) {
            StringLoader.language = language;

            // Language 1 selects English; any other value uses the default file, which is also the
            // fallback when the chosen file is missing.
            String resPath = (StringLoader.language == 1) ? "/res/values/strings_en.xml" : "/res/values/strings_cn_tdr_face.xml";

            InputStream input = ResourceLoader.instance.getClass().getResourceAsStream(resPath);

            if (input == null) {
                input = ResourceLoader.instance.getClass().getResourceAsStream("/res/values/strings_cn_tdr_face.xml");
            }

            // Entries merge into the existing map, so switching language overwrites matching keys
            // but keeps keys that only the earlier file had.
            if (input != null)
                XmlStringParser.parseStrings(strings, input);
        }

        public static String getString(String name, Object... params) {
            String value = strings.get(name);
            // Missing keys return the key itself, e.g. getString("cancel") before any setLanguage
            // returns "cancel"; found values go through String.format with params.
            return (value != null) ? String.format(value, params) : name;
        }
    }
}
