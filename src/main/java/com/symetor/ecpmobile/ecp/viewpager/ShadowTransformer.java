/*
 * Enlarges the page nearest the centre of a ViewPager and passes each newly selected page index to
 * the given callback. The constructor registers this object only as a page-change listener.
 */
package com.symetor.ecpmobile.ecp.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.symetor.ecpmobile.ecp.view.CCBCallBack;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer{

    private static final float MAX_SCALE = 1.2f;
    private static final float MIN_SCALE = 1;
    private CCBCallBack ccbCallBack;

    public ShadowTransformer(ViewPager viewPager, CCBCallBack ccbCallBack){
        viewPager.addOnPageChangeListener(this);
        this.ccbCallBack = ccbCallBack;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ccbCallBack.callback(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void transformPage(View page, float position) {
        if(position <= 1){
            // Scale falls linearly from 1.2 at the centre to 1 one page away; for example,
            // position 0.5 gives 1 + 0.2 × 0.5 = 1.1.
            float scaleFactor = MIN_SCALE + (MAX_SCALE - 1)* (1 -Math.abs(position));
            page.setScaleX(scaleFactor);
            if (position > 0) {
                // Pages to the right shift left and pages to the left shift right by twice the
                // scale, a few pixels; the page at exactly 0 keeps its current translation.
                page.setTranslationX(-scaleFactor * 2);
            } else if (position < 0) {
                page.setTranslationX(scaleFactor * 2);
            }
            page.setScaleY(scaleFactor);
        }else{
            // Pages more than one position to the right stay at normal size.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
