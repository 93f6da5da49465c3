/*
 * Pager adapter that shows one page per liveness action code: a large white caption above a
 * bordered 120dp image playing that action's frame animation. Codes follow ActionParser's mapping
 * (0 blink, 1 mouth, 2 yaw, 3 nod). Pages are built in instantiateItem and removed in destroyItem,
 * with the page layout itself serving as the key object.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class LivenessPagerAdapter extends PagerAdapter {

    /**
     * Private copy of the constructor argument, so later changes by the caller do not alter page
     * order or count.
     */
    private int[] actions;

    /**
     * Names resolved under /res/drawable/ by ResourceLoader.DrawableLoader; each array plays as
     * one looping animation.
     */
    private static final String blinkFrames[] = { "linkface_blink1.png", "linkface_blink2.png" };
    private static final String nodFrames[] = { "linkface_nod1.png", "linkface_nod2.png", "linkface_nod3.png", "linkface_nod4.png", "linkface_nod5.png" };
    private static final String yawFrames[] = { "linkface_yaw1.png", "linkface_yaw2.png", "linkface_yaw3.png", "linkface_yaw4.png", "linkface_yaw5.png" };
    private static final String mouthFrames[] = { "linkface_mouth1.png", "linkface_mouth2.png" };

    /**
     * Overwritten with the container's context each time a page is built.
     */
    private Context context;

    public LivenessPagerAdapter(int[] actions) {
        this.actions = Arrays.copyOf(actions, actions.length);
    }

    @Override
    public int getCount() {
        // One page per action, e.g. actions {3, 0} gives two pages: nod then blink.
        return (actions == null) ? 0 : actions.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity check works because instantiateItem returns the page view itself as its key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        context = container.getContext();

        // 10dp converted to pixels, used for caption padding and top margin.
        final int padding = com.brivono.facelib.util.ViewUtil.dipToPx(context, 10);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayout.gravity = Gravity.CENTER_HORIZONTAL;
        textLayout.topMargin = padding;
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setTextSize(26);
        layout.addView(textView, textLayout);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundDrawable(com.brivono.facelib.util.ViewUtil.createBorderDrawable(Color.parseColor("#a0ffffff"), Color.parseColor("#a0ffffff"), 1));

        layout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(null);

        LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(com.brivono.facelib.util.ViewUtil.dipToPx(context, 120), com.brivono.facelib.util.ViewUtil.dipToPx(context, 120));
        linearLayout.addView(imageView, imageLayout);

        // Frame decoding can run out of memory; the caption is already set by then, so such a page
        // keeps its text and an empty image.
        try {
            switch (actions[position]) {
                case 0:
                    textView.setText(ResourceLoader.StringLoader.getString("note_wink"));
                    imageView.setImageDrawable(AnimationUtil.createFrameAnimation(blinkFrames));
                    break;
                case 3:
                    textView.setText(ResourceLoader.StringLoader.getString("note_nod"));
                    imageView.setImageDrawable(AnimationUtil.createFrameAnimation(nodFrames));
                    break;
                case 2:
                    textView.setText(ResourceLoader.StringLoader.getString("note_shakehead"));
                    imageView.setImageDrawable(AnimationUtil.createFrameAnimation(yawFrames));
                    break;
                case 1:
                    textView.setText(ResourceLoader.StringLoader.getString("note_mouth"));
                    imageView.setImageDrawable(AnimationUtil.createFrameAnimation(mouthFrames));
                    break;
                // Unknown codes leave both the caption and the image empty.
                default:
                    break;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Animations play only once started; the null check skips pages whose frames failed or
        // whose code was unknown, and any drawable set here is an AnimationDrawable.
        if (imageView.getDrawable() != null)
            ((AnimationDrawable) imageView.getDrawable()).start();

        // Added before returning because destroyItem removes this same view.
        container.addView(layout);

        return layout;
    }
}
