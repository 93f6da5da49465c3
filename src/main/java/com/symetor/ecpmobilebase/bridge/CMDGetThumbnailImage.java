/*
 * Decodes an image file, corrects its orientation and scales it, then saves the result and replies
 * with the saved path. When no target path is given, the file goes under the app root's thumbPic
 * folder with a timestamp name. The output is PNG only when png is asked for, otherwise JPEG.
 * Failure replies cover an empty source path and an image that cannot be decoded.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.BitmapHelper;
import com.symetor.ecpmobilecore.util.SdCardUtil;

import java.io.File;

public class CMDGetThumbnailImage extends BaseCMD {

    public CMDGetThumbnailImage(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {


        String result = "";
        //原始图片路径
        String imagePath = data.optString("imagePath");
        //存储图片路径
        //如果为空，保存到app根目录下
        //返回存储路径
        String targetPath = data.optString("targetPath");


        //图片宽度 如果不填， 默认自动缩放
        int targetWidth = data.optInt("targetWidth");
        //图片高度  如果不填， 默认自动缩放
        int targetHeight = data.optInt("targetHeight");
        //输出图片的类型
        String targetFormat = data.optString("targetFormat");
        // Only png changes the format. bmp, gif and any other value keep JPEG with a .jpeg suffix.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String suffx = ".jpeg";
        if ("png".equals(targetFormat)) {
            format = Bitmap.CompressFormat.PNG;
            suffx = ".png";
        } else if ("bmp".equals(targetFormat)) {
            //不支持
        } else if ("gif".equals(targetFormat)) {
            //不支持
        }

        if (TextUtils.isEmpty(targetPath)) {
            // The suffix chosen above keeps the default file name's extension in step with the
            // output format.
            targetPath = SdCardUtil.getAPPRootPath(mContext) + "thumbPic" + File.separator + System.currentTimeMillis() + suffx;
        }


        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(targetPath)) {
            // decodeFile returns null for a missing or undecodable file, and that case is reported
            // as a failure reply instead of throwing.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                result = mBridge.buildReturn(false, "源图片不存在");
            } else {
                Matrix matrix = new Matrix();
                //旋转
                int degree = BitmapHelper.readPictureDegree(imagePath);
                if (degree != 0) {
                    // setRotate replaces the matrix. The scale below is pre-concatenated, so it is
                    // applied before this rotation.
                    matrix.setRotate(degree);
                }

                //缩放
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // After the swap, width is the longer side. So targetWidth bounds the long edge
                // and targetHeight the short edge, whatever the orientation.
                if (width < height) {
                    int i = width;
                    width = height;
                    height = i;
                }

                float scaleW = 1.0f * targetWidth / width;
                float scaleH = 1.0f * targetHeight / height;

                // When one target is 0, the other scale is used on both axes, which keeps the
                // aspect ratio. When both are 0, no scaling is done. Example: a 3000x4000 source
                // with targetWidth 800 and targetHeight 0 gives scaleW = 800/4000 = 0.2, so the
                // output is 600x800.
                if (scaleW == 0 && scaleH != 0) {
                    matrix.preScale(scaleH, scaleH);
                } else if (scaleH == 0 && scaleW != 0) {
                    matrix.preScale(scaleW, scaleW);
                } else if (scaleW != 0 && scaleH != 0) {
                    matrix.preScale(scaleW, scaleH);
                }

                // The whole source rectangle is always used, and filtering is on for smoother
                // scaling.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                BitmapHelper.savePic(newBitmap, targetPath, format);
                result = mBridge.buildReturn(true, targetPath);
            }
        } else {
            result = mBridge.buildReturn(false, "参数错误");
        }

        return result;
    }
}
