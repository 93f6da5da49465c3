/*
 * Keeps a stack of child views in a FrameLayout and shows one at a time, playing optional in and
 * out animations when a child is added, selected or removed. currentDisplayIndex marks the shown
 * child and lastDisplayIndex the one being left or removed. Each operation sets both before it
 * starts an animation, because the shared listener reads them when an animation starts or ends: it
 * makes the new child visible and hides the old one as GONE. Removals that have an out-animation
 * are deferred by a posted ViewRemove, which later detaches the view and then selects the top
 * remaining child.
 */
package com.symetor.ecpmobile.ecp.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public class CCBViewFilpper extends FrameLayout implements Animation.AnimationListener, Runnable {
    /**
     * One Animation instance of each kind is shared by all children, and the listener tells in
     * from out by reference identity.
     */
    private Animation inAnimation;
    private Animation outAnimation;

    private int currentDisplayIndex = -1;
    private int lastDisplayIndex = -1;


    public CCBViewFilpper(@NonNull Context context) {
        super(context);
    }

    public CCBViewFilpper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CCBViewFilpper(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInAnimation(int aniRes){
        inAnimation = AnimationUtils.loadAnimation(getContext(), aniRes);
        inAnimation.setAnimationListener(this);
    }

    public void setOutAnimation(int aniRes){
        outAnimation = AnimationUtils.loadAnimation(getContext(), aniRes);
        outAnimation.setAnimationListener(this);
    }

    @Override
    public void addView(View child){
        // The new child always becomes current. The first add leaves both indexes at 0 and plays
        // nothing. The second sets last=0 and current=1 and animates child 1 in; when that
        // animation ends it hides child 0.
        int childrenCount = getChildCount();
        if(childrenCount == 0){
            currentDisplayIndex = 0;
        }
        super.addView(child);
        lastDisplayIndex = currentDisplayIndex;
        currentDisplayIndex = childrenCount;

        if(childrenCount > 0 && inAnimation != null){
            child.startAnimation(inAnimation);
        }
    }

    public void setDisplayedChild(int childIndex){
        int childrenCount = getChildCount();
        // Indexes at or past the child count, and the child already shown, are ignored.
        if(childIndex < childrenCount && childIndex != currentDisplayIndex){
            View curentView = null;
            View showView = null;
            for(int i = 0; i < childrenCount; i++){
                if(i == childIndex){
                    showView = getChildAt(i);
                }else{
                    if(currentDisplayIndex == i){
                        curentView = getChildAt(i);
                    }
                }
            }
            // The indexes are updated before the animations start because onAnimationStart reads
            // currentDisplayIndex to make the incoming child visible.
            lastDisplayIndex = currentDisplayIndex;
            currentDisplayIndex = childIndex;

            if(curentView != null){
                if(outAnimation != null){
                    curentView.clearAnimation();
                    curentView.startAnimation(outAnimation);
                }
            }

            if(showView != null){
                if(inAnimation != null){
                    showView.clearAnimation();
                    showView.startAnimation(inAnimation);
                }else{
                    // Without an in-animation the child shows at once, and the current one goes
                    // at once unless its out-animation hides it.
                    showView.setVisibility(VISIBLE);
                    if(curentView != null && outAnimation == null){
                        curentView.setVisibility(GONE);
                    }
                }
            }

        }
    }

    public int getDisplayedChild(){
        return this.currentDisplayIndex;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if(animation == inAnimation){
            View c = getChildAt(currentDisplayIndex);
            c.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The end of an out-animation hides the left child only when its index is above 0, while
        // the end of an in-animation also hides index 0.
        if(animation == outAnimation){
            if(lastDisplayIndex > 0){
                View view = getChildAt(lastDisplayIndex);
                if(view != null){
                    view.setVisibility(GONE);
                }
            }
        }else if(animation == inAnimation){
            if(lastDisplayIndex >= 0){
                View view = getChildAt(lastDisplayIndex);
                if(view != null){
                    view.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void removeViewAt(int index){
        // The child beneath the removed one becomes current and visible at once, so it shows while
        // the out-animation runs. Removing index 0 leaves currentDisplayIndex unchanged.
        if(index < getChildCount() && index >= 0){
            lastDisplayIndex = index;
            if(index-1 >=0){
                currentDisplayIndex = index-1;
                View c = getChildAt(currentDisplayIndex);
                c.setVisibility(VISIBLE);
            }
            View view = getChildAt(index);
            if(outAnimation != null){
                view.clearAnimation();
                view.startAnimation(outAnimation);
                // The 400 ms delay leaves time for the out-animation to run before the view is
                // detached. Without one the view is still detached on a 100 ms post rather than at
                // once.
                postDelayed(new ViewRemove(this, view), 400);
            }else{
                postDelayed(new ViewRemove(this, view), 100);
            }
        }
    }

    @Override
    public void removeView(View view){
        int count = getChildCount();
        boolean findView = false;
        for(int i=0; i< count; i++){
            View childBuf = getChildAt(i);
            if(view == childBuf){
                findView = true;
                lastDisplayIndex= i;
            }
        }
        // A view that is not a child is ignored. Unlike removeViewAt, having no out-animation here
        // means the view is detached right away.
        if(findView){
            if(lastDisplayIndex-1 >=0){
                currentDisplayIndex = lastDisplayIndex-1;
                View c = getChildAt(currentDisplayIndex);
                c.setVisibility(VISIBLE);
            }
            if(outAnimation != null){
                view.clearAnimation();
                view.startAnimation(outAnimation);
                postDelayed(new ViewRemove(this, view), 400);
            }else{
                removeViewNow(view);
            }
        }

    }

    /**
     * After detaching, this selects the top child. Removing the top of three children through
     * removeViewAt has already set current to 1, so setDisplayedChild(1) does nothing. Removing a
     * lower child makes setDisplayedChild show the new top index.
     */
    public void removeViewNow(View view){
        super.removeView(view);
        int count = getChildCount();
        if(count > 0) {
            setDisplayedChild(count - 1);
        }
    }

    private class ViewRemove implements Runnable{
        private CCBViewFilpper parentView;
        private View currentView;

        public ViewRemove(CCBViewFilpper parentView, View currentView){
            this.parentView = parentView;
            this.currentView = currentView;
        }

        @Override
        public void run() {
            if(currentView != null){
                currentView.clearAnimation();
                parentView.removeViewNow(currentView);
            }
        }
    }

    @Override
    public void run(){
        // Detaches the child at lastDisplayIndex straight through the superclass, skipping the
        // index updates and re-selection that removeViewNow does. Index 0 is never removed here.
        if(lastDisplayIndex > 0){
            View v = super.getChildAt(lastDisplayIndex);
            if(v != null) {
                v.clearAnimation();
                super.removeView(v);
            }
        }
    }

    /**
     * 去除子视图里面所有的WebView组件
     * */
    public void removeALLWebView(){
        int count = getChildCount();
        // Walking from the end keeps the indexes not yet visited valid as children are removed.
        // Afterwards the top remaining child becomes current and visible; with none left,
        // currentDisplayIndex becomes -1.
        for(int i=count-1; i>=0;i--){
            View item = getChildAt(i);
            if(item instanceof CCBWebView){
                super.removeView(item);
                CCBWebView  cw = (CCBWebView ) item;
                cw.destoryWebView();
            }
        }
        count = getChildCount();
        currentDisplayIndex = count - 1;
        if(count-1 >= 0) {
            View c = getChildAt(count - 1);
            c.setVisibility(VISIBLE);
        }
    }

    /**
     * 只保留第一个视图
     * */
    public void removeAllViewNotWithFirstView(){
        int count = getChildCount();
        // The loop stops above index 0, so the first child stays. Web views are destroyed before
        // being detached here, whereas removeALLWebView detaches first.
        for(int i=count-1; i>0;i--){
            View item = getChildAt(i);
            if(item instanceof CCBWebView){
                CCBWebView  cw = (CCBWebView ) item;
                cw.destoryWebView();
            }
            super.removeView(item);
        }
        count = getChildCount();
        currentDisplayIndex = count - 1;
        if(count-1 >= 0) {
            View c = getChildAt(count - 1);
            c.setVisibility(VISIBLE);
        }
    }

}
