/*
 * Draws a loading spinner: a rotating ring bitmap with a fixed logo bitmap over it. The ring is
 * drawn into an off-screen bitmap that onMeasure sizes. onDraw copies that buffer and the logo to
 * the screen and posts a message 80 ms later. The handler then redraws the ring one 10-degree step
 * further and invalidates, which calls onDraw again, so the two keep each other running. The first
 * onDraw scales both bitmaps to the measured width and draws into the buffer, so onMeasure must
 * have run before it.
 */
package com.symetor.ecpmobile.ecp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.symetor.ecpmobile.ynt.R;

public class CCBLoadingView1 extends View{
    private Context context;
    private Paint paint;
    private Bitmap loadingLogo;
    private Bitmap loadingRound;
    private Bitmap buff;
    private Canvas bitmapCanvas;

    private int width;
    private int height;
    /**
     * The ring bitmap's unscaled size, read in init. It sets the wrap-content size and the scale
     * factor, and it is not updated after the bitmaps are rescaled.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private Paint clearPaint;
    private final int MSG_ROUND = 100;
    /**
     * Rotation step counter: the handler turns the ring by 10 * count degrees and then bumps it,
     * so the third tick draws the ring at 30 degrees.
     */
    private int count = 1;
    /**
     * Stays true until the first onDraw has scaled the bitmaps, so that scaling happens only once.
     */
    private boolean flag = true;

    public CCBLoadingView1(Context context){
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        loadingLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_logo);
        loadingRound = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_round);
        this.bitmapHeight = loadingRound.getHeight();
        this.bitmapWidth = loadingRound.getWidth();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public CCBLoadingView1(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            width = measureWidth(widthMeasureSpec);
            height = measureHeight(heightMeasureSpec);

            // A fresh buffer is made on every measure pass, so a remeasure after the first draw
            // leaves it blank until the next handler tick redraws the ring.
            buff = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(buff);

            setMeasuredDimension(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int measureHeight(int heightMeasureSpec){
        int modle = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST (wrap_content) and UNSPECIFIED both take the ring's own height; only EXACTLY
        // keeps the size from the spec. measureWidth follows the same rule.
        if(modle == MeasureSpec.AT_MOST){
            size = bitmapHeight;
        }else if(modle == MeasureSpec.EXACTLY){

        }else{
            size = bitmapHeight;
        }
        return size;
    }

    private int measureWidth(int widthMeasureSpec){
        int modle = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if(modle == MeasureSpec.AT_MOST){
            size = bitmapWidth;
        }else if(modle == MeasureSpec.EXACTLY){

        }else{
            size = bitmapWidth;
        }
        return size;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_ROUND:
                    bitmapCanvas.save();
                    // Clearing to transparent first stops earlier frames from showing under the
                    // new angle. save/restore keep rotations from piling up on the canvas matrix,
                    // so the angle comes from count alone.
                    bitmapCanvas.drawPaint(clearPaint);
                    bitmapCanvas.rotate(10 * (count++), width/2, height/2);
                    bitmapCanvas.drawBitmap(loadingRound, 0, 0, paint);
                    CCBLoadingView1.this.invalidate();
                    bitmapCanvas.restore();
                    break;
            }
        }
    };
    boolean drawLogo = false;

    @Override
    protected void onDraw(Canvas canvas) {
        if (flag) {
            Matrix m = new Matrix();
            // Both axes use width / bitmapWidth, so the aspect ratio is kept; for example, a 300
            // px view with a 150 px ring scales by 2. The factor comes from the ring and is also
            // applied to the logo.
            m.setScale((float) width / (float) bitmapWidth, (float) width / (float) bitmapWidth);

            loadingLogo = Bitmap.createBitmap(loadingLogo, 0, 0, loadingLogo.getWidth(), loadingLogo.getHeight(), m, true);
            loadingRound = Bitmap.createBitmap(loadingRound, 0, 0, loadingRound.getWidth(), loadingRound.getHeight(), m, true);
            bitmapCanvas.drawBitmap(loadingRound, 0, 0, paint);
            flag = false;
        }

        canvas.drawBitmap(buff, 0, 0, paint);
        canvas.drawBitmap(loadingLogo, 0, 0, paint);

        // Each draw queues one more tick, so the animation advances only while the view keeps
        // being drawn.
        handler.sendEmptyMessageDelayed(MSG_ROUND, 80);
    }

}
