package com.symetor.ecpmobile.ecp.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ImageSlideshowTest {

    @Test
    public void bannerTurnsByItselfAndReportsTheTappedSlide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageSlideshow show = new ImageSlideshow(activity);
        // A fixed 480 by 200 size gives the pager room to lay out its pages.
        activity.setContentView(show, new ViewGroup.LayoutParams(480, 200));
        show.addImageTitle("http://127.0.0.1:9/a.png", "敬老月", "", "{\"tabPage\":\"a\"}", false);
        show.addImageTitle("http://127.0.0.1:9/b.png", "义诊", "", "{\"tabPage\":\"b\"}", true);
        final Set<String> taps = new TreeSet<>();
        show.setOnItemClickListener(new ImageSlideshow.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                taps.add(position + " " + show.getJsonParam(position));
            }
        });
        // commit builds the slides once both items and the listener are in place.
        show.commit();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager is the slideshow's first child.
        ViewPager pager = (ViewPager) show.getChildAt(0);
        assertEquals(0, pager.getCurrentItem());
        // Five seconds of looper time covers the automatic turn, moving the pager from slide 0 to
        // slide 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());

        // Clicks every child the pager holds; the TreeSet drops duplicates and order, so only the
        // set of distinct taps is compared.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertEquals(new TreeSet<>(Arrays.asList("0 {\"tabPage\":\"a\"}", "1 {\"tabPage\":\"b\"}")), taps);
        show.releaseResource();
    }
}
