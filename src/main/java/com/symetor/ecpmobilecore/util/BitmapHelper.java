/*
 * Static helpers that turn drawables into bitmaps, paint transparent bitmaps onto white, write
 * bitmaps to files, read the EXIF rotation, Base64-encode image files and draw two text lines onto
 * a copy of a bitmap. The methods keep no state and do not depend on each other, except
 * imgToBase64, which reads the file through FileHelper.readFile. clearBitmap recycles its input,
 * so callers must use only the bitmap it returns. addText leaves its input untouched and returns a
 * mutable copy.
 */
package com.symetor.ecpmobilecore.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Base64;

import com.symetor.ecpmobilecore.BaseApplication;
import com.symetor.ecpmobilecore.io.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public class BitmapHelper {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable that has a bitmap returns that same bitmap, not a copy, so the caller
        // shares it with the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, as color drawables do, and are drawn into at
        // least a 1x1 bitmap because createBitmap rejects sizes of zero or less.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into whatever bounds it had,
        // which may be empty.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 资源图片，res 为 0 时返回 null
     */
    public static Drawable getDrawableFromRes(int res) {
        if (res == 0) {
            return null;
        }
        return BaseApplication.getInstance().getResources().getDrawable(res);
    }

    /**
     * 将图片画到白底上（去掉透明通道，保存为 JPEG 时透明处不会变黑），原图被回收
     */
    public static Bitmap clearBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // White is painted first so that transparent source pixels come out white instead of
        // transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The source is recycled here, and any later use of it by the caller fails.
        bitmap.recycle();
        return result;
    }

    public static boolean savePic(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // 100 is the highest quality; lossless PNG ignores the value.
        return savePic(bitmap, path, format, 100);
    }

    public static boolean savePic(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // Missing parent directories are created. The mkdirs result is not checked, so a failure
        // shows up as an IOException when the stream opens, and the method returns false.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress can return false without throwing; that result is returned after the flush.
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.closeStream(out);
        }
    }

    /**
     * 读取照片的 EXIF 旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag falls back to ORIENTATION_NORMAL. That value, and any
            // mirrored or transposed orientation, lands in the default branch and gives 0, so only
            // the three plain rotations give a nonzero angle.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // If the EXIF data cannot be read, the angle is 0.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 图片文件转 Base64，失败返回 null
     */
    public static String imgToBase64(String path) {
        byte[] data = FileHelper.readFile(path);
        if (data == null) {
            return null;
        }
        // NO_WRAP puts the whole result on one line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 在图片左下角写两行文字（水印）
     */
    public static Bitmap addText(Bitmap bitmap, String text1, String text2, int color, float textSize) {
        if (bitmap == null) {
            return null;
        }
        // Text can be drawn only on a mutable bitmap, so it goes onto an ARGB_8888 copy.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        // The margin is half the text size. It is used both as the left inset and as the gap
        // between the bottom edge and the lowest baseline. Example: textSize 40 on an image 1000
        // pixels high puts the bottom baseline at y 980.
        float margin = textSize / 2;
        float y = result.getHeight() - margin;
        if (text2 != null && text2.length() > 0) {
            canvas.drawText(text2, margin, y, paint);
            // text2 takes the bottom line. y then moves up by one text size plus a quarter of it,
            // so with textSize 40, text1's baseline is at 980 - 50 = 930. If text2 is empty, text1
            // takes the bottom line.
            y -= textSize + margin / 2;
        }
        if (text1 != null && text1.length() > 0) {
            canvas.drawText(text1, margin, y, paint);
        }
        return result;
    }
}
