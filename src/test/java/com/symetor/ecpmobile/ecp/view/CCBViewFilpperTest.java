/*
 * Checks that CCBViewFilpper keeps a child visible after children are removed and when the
 * displayed child is set directly. The flipper helper builds one with a fade-in animation.
 * assertNextChildShown then adds a child, ends its animation by hand, and expects that child to be
 * visible and the displayed index to be the last one.
 */
package com.symetor.ecpmobile.ecp.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.symetor.ecpmobilecore.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCBViewFilpperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private CCBViewFilpper flipper(View... children) {
        CCBViewFilpper f = new CCBViewFilpper(activity);
        // With an in-animation set, each added child gets an animation whose end the helper then
        // delivers itself.
        f.setInAnimation(android.R.anim.fade_in);
        for (View child : children) f.addView(child);
        return f;
    }

    /** Adds a child, ends its in-animation and checks that it is the shown top child. */
    private void assertNextChildShown(CCBViewFilpper f) {
        View next = new View(activity);
        f.addView(next);
        f.onAnimationEnd(next.getAnimation());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(f.getChildCount() - 1, f.getDisplayedChild());
    }

    @Test
    public void removalsLeaveTheNextChildShown() {
        CCBViewFilpper f = flipper(new View(activity), new View(activity));
        // Two children are cut down to the first one alone.
        f.removeAllViewNotWithFirstView();
        assertNextChildShown(f);

        JSONObject page = new JSONObject("{\"url\":\"about:blank\"}");
        // The second child is a CCBWebView, which removeALLWebView drops.
        f = flipper(new View(activity), new CCBWebView(activity, page, "w1", "p", null));
        f.removeALLWebView();
        assertNextChildShown(f);

        View first = new View(activity);
        f = flipper(first, new View(activity), new View(activity));
        // Removing the first child shifts the indices of the rest, yet the next added child must
        // still become the displayed top.
        f.removeView(first);
        assertNextChildShown(f);
    }

    @Test
    public void displayedChildShowsWithoutInAnimation() {
        View b = new View(activity), c = new View(activity);
        CCBViewFilpper f = new CCBViewFilpper(activity);
        // Only an out-animation is set here, so the shown child gets no in-animation of its own.
        f.setOutAnimation(android.R.anim.fade_out);
        f.addView(new View(activity));
        f.addView(b);
        f.addView(c);
        f.setDisplayedChild(1);
        // Animation ends arrive out of step with the switches; the last shown child, c, must end
        // VISIBLE and the earlier one, b, GONE.
        f.onAnimationEnd(c.getAnimation());
        f.setDisplayedChild(2);
        f.onAnimationEnd(b.getAnimation());
        assertEquals(View.VISIBLE, c.getVisibility());
        assertEquals(View.GONE, b.getVisibility());

        View top = new View(activity);
        f = new CCBViewFilpper(activity);
        f.addView(new View(activity));
        f.addView(top);
        // Going back to index 0 without any animation hides the top child at once.
        f.setDisplayedChild(0);
        assertEquals(View.GONE, top.getVisibility());
    }
}
