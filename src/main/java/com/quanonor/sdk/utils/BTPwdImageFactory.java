/*
 * Renders a password as white text on a black bitmap sized to the text's bounds. The bitmap is
 * saved as a JPEG under DCIM/Camera and through MediaStore, then written again as a PNG under the
 * data directory. writeImage does the drawing and calls saveBmp2Gallery before the PNG write, and
 * any exception it catches makes it return false. The static width and height fields are
 * overwritten on each call, so they hold the size of the last image drawn.
 */
package com.quanonor.sdk.utils;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.quanonor.sdk.model.BTSDKModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BTPwdImageFactory {

    private static int bgColor = Color.BLACK;
    private static int brushColor = Color.WHITE;

    /**
     * These are starting values only; writeImage replaces both with the text bounds before
     * creating the bitmap.
     */
    private static int imageW = 800;
    private static int imageH = 480;
    private static float brushSize = 20;

    private static int imageQuality = 100;

    public static boolean writeImage(String pwd) {

        try {
            // 根据text内容创建Bitmap

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
            textPaint.setColor(brushColor);// 画笔颜色
            textPaint.setTextSize(brushSize);// 字体大小,画布宽度、高度随文本自适应

            Rect bounds = new Rect();
            // A null pwd throws here, and an empty one yields zero-size bounds, which createBitmap
            // rejects; either way the catch below returns false.
            textPaint.getTextBounds(pwd, 0, pwd.length(), bounds);// 获取宽度范围

            imageW = bounds.width();
            imageH = bounds.height();

            Bitmap bitmap = Bitmap.createBitmap(imageW, imageH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);//得到Canvas对象
            canvas.drawColor(bgColor);//设置Canvas的背景色

            // The bitmap is the size of the text's bounds, so the text is drawn from their corner.
            canvas.drawText(pwd, -bounds.left, -bounds.top, textPaint);

            //将bitmap保存在相册中
            saveBmp2Gallery(bitmap,"miju"+System.currentTimeMillis());

            String path = Environment.getDataDirectory() + "/pwd/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Log.d("LOGCAT","path:" + path);
            try (FileOutputStream fos = new FileOutputStream(path + "pwd.png")) {
                // PNG is lossless, so the quality value has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, imageQuality, fos);
            }
            Log.d("LOGCAT","png done");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveBmp2Gallery(Bitmap bmp,String filename) {
        FileOutputStream fos = null;
        File file = null;
        String path = null;
        String storePath = Environment.getExternalStorageDirectory()
                + File.separator+ Environment.DIRECTORY_DCIM
                +File.separator+"Camera"+File.separator;
        try {
            // The name is "miju" plus the millisecond time passed from writeImage, so calls in
            // different milliseconds get distinct files.
            file = new File(storePath, filename + ".jpg");
            path = file.toString();
            fos = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            // Write errors are swallowed, and the method still goes on to insert and broadcast
            // using the path computed above.
            e.getStackTrace();
        }finally {
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Application app = BTSDKModel.getInstance().getApp();

        // Without the Application from BTSDKModel, the MediaStore insert, scan broadcast and toast
        // are all skipped. insertImage adds a gallery entry from the bitmap itself, separate from
        // the JPEG file written above.
        if(app != null){
            MediaStore.Images.Media.insertImage(app.getContentResolver(),
                    bmp, path, null);
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(file.getPath()));
            intent.setData(uri);
            app.sendBroadcast(intent);
            ToastUtils.showCenter(app,"密码已保存到系统相册,请尽快更改密码删除.");
        }
    }


}
