/*
 * Shrinks a picture file to fit size and byte limits and saves the result as JPEG bytes in a temp
 * folder. compressSize reads the EXIF rotation, decodes the image subsampled to the width/height
 * bounds, and rotates it upright. compressQuality then lowers JPEG quality until the byte limit is
 * met, and the output is written through FileUtil.saveFile under a random name. The limits, the
 * temp folder and the current extension are static fields shared by every caller. imgDirPath stays
 * empty until FileUtil.init calls init.
 */
package com.norlario.cherongyi.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

public class ImgUtil {
    /**
     * The decode bounds and byte budget used by compressSize. setWH and setMaxSize change them for
     * all later calls.
     */
    private static int maxWidth=2000;
    private static int maxHeight=2000;
    private static int maxSize=1024*600;
    private static final char[] CHARS="abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    public static String imgDirPath="";
    /**
     * Written by compressSize and read by createTempPath, so each output name uses the extension
     * of the most recent source passed in.
     */
    private static String ext="";

    public static void init(){
        imgDirPath= FileUtil.basePath+"ImgTemp/";
    }

    public static File compressSize(String path){
        int degree = readPictureDegree(path);
        ext= FileUtil.getExtension(path).toLowerCase();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        // This first decode reads only the dimensions into options and allocates no pixels.
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds=false;
        int sampleSize=1;
        // The longer side is tested against its own bound; a square image is checked against
        // maxWidth.
        if(options.outWidth>=options.outHeight && options.outWidth>maxWidth){
            sampleSize = options.outWidth/maxWidth;
        }else if(options.outWidth<options.outHeight && options.outHeight>maxHeight){
            sampleSize = options.outHeight /maxHeight;
        }
        if(sampleSize<=0){
            sampleSize=1;
        }
        // The sample size comes from integer division, and the decoder rounds it down to a power
        // of two. So a 4500-pixel-wide image with a 2000 bound gets 4500/2000 = 2 and decodes at
        // 2250 wide, which is still above the bound.
        options.inSampleSize=sampleSize;
        Bitmap bitmap=BitmapFactory.decodeFile(path, options);
        Bitmap rotated=rotaingImageView(degree,bitmap);
        LogUtil.d(rotated);
        // Rotation happens before quality compression, so the saved pixels are already upright.
        return compressQuality(rotated);
    }

    /**
     * JPEG quality falls by 10 per pass until the bytes fit maxSize, or down to 0.
     */
    private static File compressQuality(Bitmap bitmap) {
        int size=maxSize;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // At most eleven encodings are made (quality 100 down to 0). If the image is still over
        // budget at quality 0, it is saved anyway.
        while(baos.toByteArray().length>size && quality>0){
            baos.reset();
            quality-=10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        // The result of saveFile is returned as is, even if the write failed.
        return FileUtil.saveFile(createTempPath(),baos.toByteArray());
    }

    private static String createTempPath(){
        StringBuilder sb = new StringBuilder();
        sb.append(imgDirPath);
        // The current time in milliseconds plus 16 random characters makes each temp name distinct
        // between calls.
        sb.append(System.currentTimeMillis()+getRandomString(16));
        sb.append("."+ext);
        return sb.toString();
    }

    /**
     * 生成指定长度随机字符串 避免重复
     */

    public static String getRandomString(int length) {
        StringBuffer buffer = new StringBuffer();
        Random random = new Random();
        if(length>0) {
            // The first character comes only from the 26 letters; the rest may be letters or
            // digits. A length of 0 or less returns "".
            buffer.append(ImgUtil.CHARS[random.nextInt(26)]);//规定第一位为字母
            for (int i = 0; i < length-1; i++) {//随机字母或者数字
                buffer.append(ImgUtil.CHARS[random.nextInt(36)]);
            }
            return buffer.toString();
        }else{
            return "";
        }
    }

    public static void setWH(int mWidth, int mHeight){
        maxWidth=mWidth;
        maxHeight=mHeight;
        // The byte budget becomes a third of the pixel count, so 1200×900 gives 360000 bytes. This
        // overwrites any earlier setMaxSize value, so call setMaxSize after setWH.
        maxSize=(int)(mWidth*mHeight/3f);
    }

    public static void setMaxSize(int size) {
        ImgUtil.maxSize=size;
    }

    public static void clearTemp(){
        File file=new File(imgDirPath);
        if(file.exists()){
            // Removes the whole temp folder, the folder itself included. It is recreated by
            // saveFile the next time a temp image is written.
            FileUtil.delete(file);
        }
    }


    public static int readPictureDegree(String path) {
        int degree=0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped. Any other orientation value, and any read
            // failure, gives 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree=90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree=180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree=270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        // A zero angle returns the same Bitmap object. Other angles return a new filtered copy,
        // and 90 or 270 degrees swap width and height.
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            System.out.println("angle2=" + angle);
            // 创建新的图片
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return resizedBitmap;
        }
        return bitmap;
    }

    public static File bitmapToFile(Bitmap bitmap, String filePath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is fixed at 50 here and does not follow the maxSize budget.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        File file=FileUtil.saveFile(filePath,baos.toByteArray());
        return file;
    }

    public static void correctImg(String path) {
        int degree = readPictureDegree(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full size with no subsampling, then overwrites the same path with the upright
        // image as JPEG at quality 50.
        Bitmap bitmap=BitmapFactory.decodeFile(path, options);
        Bitmap rotated=rotaingImageView(degree,bitmap);
        bitmapToFile(rotated,path);
    }

    /**
     * Uses the same lookup-or-insert steps as FileUtil.fileToUri: it returns the images-table Uri
     * for the file's path, registers an existing file that has no row, and returns null for a
     * missing file.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Uri uri=null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri=Uri.withAppendedPath(baseUri, "" + id);
        } else {

            if (imageFile.exists()) {

                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATA, filePath);

                uri= context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) cursor.close();
        return uri;
    }
}
