/*
 * Builds a looping frame animation from bundled drawable names, showing each frame for 400 ms in
 * array order.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public class AnimationUtil {

    public static AnimationDrawable createFrameAnimation(String[] frameNames) {

        AnimationDrawable animation = new AnimationDrawable();
        for (int i=0; i<frameNames.length; i++) {
            Drawable frame = ResourceLoader.DrawableLoader.loadDrawable(frameNames[i]);
            animation.addFrame(frame, 400);
        }
        // Loops indefinitely rather than stopping on the last frame.
        animation.setOneShot(false);
        return animation;
    }
}
