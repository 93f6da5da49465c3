/*
 * Registers two log entity classes with the database helper, then turns camera, album and
 * permission results into messages for the web layer. Each camera or album reply goes through
 * HandlerHelper with code H_bridge_noteOne_callJS4Params, addressed by the webId kept in the
 * global cache. The reply carries four strings: the event id, "1" or "0" for success, and a JSON
 * array of paths given twice. Camera photos are rescaled and saved, with a thumbnail, before the
 * reply is sent. A permission request in which nothing is denied posts H_Permission_init_OK
 * instead.
 */
package com.symetor.ecpmobilebase;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.symetor.ecpmobilebase.bean.JsLogInfo;
import com.symetor.ecpmobilebase.bean.LogInfo;
import com.symetor.ecpmobilecore.BaseActivity;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.symetor.ecpmobilecore.util.BitmapHelper;
import com.symetor.ecpmobilecore.util.FileHelper;

import java.io.File;

public class BaseWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The entity classes are added before super.onCreate, so they are already registered when
        // the base activity's own start-up runs.
        DBHelper.getInstance().addEntityClass(LogInfo.class);
        DBHelper.getInstance().addEntityClass(JsLogInfo.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera job (webId, eventId, path) was stored in the global cache under p_cameraObj
        // before the camera was launched.
        if (IConfig.REQUEST_CODE_CAMERA == requestCode) {
            //完成
            if (resultCode == RESULT_OK) {
                // If no camera job was cached, nothing is sent back to the page.
                JSONObject obj = GlobalDataHelper.getInstance().getJSONObject(IConfig.p_cameraObj);
                if (obj != null) {
                    int webId = obj.optInt("webId");
                    String eventId = obj.optString("eventId");
                    String path = obj.optString("path");
                    if (eventId != null && path != null) {
                        // The file name must contain a dot. For example, "/a/b/img.jpg" gives name
                        // "img", suffix ".jpg", parent "/a/b/" and thumbnail
                        // "/a/b/img_thumbnail.jpg".
                        String name = path.substring(path.lastIndexOf(File.separator) + 1);
                        String suffix = name.substring(name.lastIndexOf("."));
                        name = name.substring(0, name.lastIndexOf("."));
                        String parent = path.substring(0, path.lastIndexOf(File.separator) + 1);
                        // 小图 名称
                        String thumbnailPath = parent + name + "_thumbnail" + suffix;
                        // Only the result of the thumbnail save sets this flag. The result of
                        // saving the large image is not checked.
                        boolean execOk = false;
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            bitmap = BitmapHelper.clearBitmap(bitmap);
                            int bitmpWidth = bitmap.getWidth();
                            // Each factor is used for both x and y, so the aspect ratio is kept.
                            // For a 2560-pixel-wide photo the factors are 0.5 and 0.3125.
                            float scaleLarge = 1280f / bitmpWidth;
                            float scaleSmall = 800f / bitmpWidth;
                            Matrix matrixLarge = new Matrix();
                            Matrix matrixSmall = new Matrix();
                            matrixLarge.setScale(scaleLarge, scaleLarge);
                            matrixSmall.setScale(scaleSmall, scaleSmall);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixLarge, true);
                            // The large copy is written to the same path the camera wrote to.
                            BitmapHelper.savePic(bitmap, path, Bitmap.CompressFormat.JPEG);
                            // The small factor is applied to the bitmap already scaled in the step
                            // above, not to the original. For a 2560-wide photo the large copy is
                            // 1280 wide, and the thumbnail is 1280 × 0.3125 = 400 wide.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixSmall, true);
                            execOk = BitmapHelper.savePic(bitmap, thumbnailPath, Bitmap.CompressFormat.JPEG);
                            // Only the main image path goes into the array, which is sent as both
                            // the third and the fourth string.
                            JSONArray tmp = new JSONArray();
                            tmp.put(path);
                            HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
                                    new String[]{eventId, (execOk ? "1" : "0"), "" + tmp.toString(), "" + tmp.toString()});

                        } catch (Throwable e) {
                            // Any Throwable raised while decoding, scaling or saving ends up here.
                            // The page then gets a failure reply with empty path strings.
                            e.printStackTrace();
                            DefalutLogger.getInstance().OnError("照相返回处理图片异常：" + e.getMessage());
                            HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
                                    new String[]{eventId, "0", "", ""});
                        }
                    } else {
                        HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
                                new String[]{eventId, "0", "", ""});
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                //取消
                JSONObject obj = GlobalDataHelper.getInstance().getJSONObject(IConfig.p_cameraObj);
                if (obj != null) {
                    int webId = obj.optInt("webId");
                    // Both branches below send the same failure reply, so the page is told of the
                    // cancel either way.
                    String eventId = obj.getString("eventId");
                    String path = obj.getString("path");
                    if (eventId != null && path != null) {
                        HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
                                new String[]{eventId, "0", "", ""});
                    } else {
                        HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
                                new String[]{eventId, "0", "", ""});
                    }
                }
            }
        } else if (IConfig.REQUEST_CODE_PICTURE == requestCode) {
            // The album job cached under p_AlbumObj supplies the event id and webId that address
            // the reply.
            String eventId = GlobalDataHelper.getInstance().getJSONObject(IConfig.p_AlbumObj).optString("eventId");
            int webId = GlobalDataHelper.getInstance().getJSONObject(IConfig.p_AlbumObj).optInt("webId");
            org.json.JSONArray arr = new org.json.JSONArray();
            if (resultCode == RESULT_OK) {
                // The picked content Uri is resolved to a file path by FileHelper and sent as a
                // one-element array.
                Uri uri = data.getData();
                String path = FileHelper.getPath(this, uri);
                arr.put(path);
                HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
                        new String[]{eventId, "1", arr.toString(), arr.toString()});
            } else {
                // A cancel, or any other result code, sends "0" with an empty JSON array "[]" for
                // both path strings.
                HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
                        new String[]{eventId, "0", arr.toString(), arr.toString()});
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denied entries are counted. One or more denials show a warning toast and post no ready
        // message. An empty grantResults array counts as fully granted.
        if (PermissionUtil.REQUEST_CODE == requestCode) {
            int count = 0;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    count++;
                }
            }
            if (count > 0) {
                Toast.makeText(this, "部分权限未开通，会影响应用使用！", Toast.LENGTH_LONG).show();
            } else {
                HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_Permission_init_OK);
            }
        }
    }
}
