/*
 * Chooses a storage root and copies, reads, writes, renames and deletes files under it. It also
 * converts between content Uris and file paths, and opens files in other apps. init must run
 * first: it stores the Context used for assets and content queries, sets basePath, and then lets
 * ImgUtil derive its temp folder from that basePath. The copy and asset readers run on new threads
 * and report back through the callback on that worker thread. saveFile and the rest of the methods
 * run on the caller's thread.
 */
package com.norlario.cherongyi.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.norlario.cherongyi.ext.net.FileCallback;
import com.norlario.cherongyi.ext.net.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * Holds a fixed default until init replaces it. Every value this class sets here ends with a
     * slash, so callers append file names directly.
     */
    public static String basePath="/mnt/sdcard/";
    public static final String ASSETS="file:///android_asset/";
    /**
     * Shared by getFilePath, assetsToFile, readAssets and, through ImgUtil, the image helpers.
     */
    public static Context context;
    public static void init(Context context) {
        // Uses the last package segment as the folder name, e.g. "com.norlario.cherongyi" gives
        // "cherongyi".
        String[] n = context.getPackageName().split("\\.");
        // The last segment of the package name becomes the folder name, so
        // "com.norlario.cherongyi" gives "cherongyi".
        init(context,n[n.length-1]);
    }

    public static void init(Context context, String dirName) {
        FileUtil.context =context;
        // context has to be assigned first, because getFilePath falls back to context.getFilesDir
        // when external storage is not mounted.
        basePath =getFilePath(dirName);
        // ImgUtil builds its temp folder from basePath, so it has to be initialised after basePath
        // is set.
        ImgUtil.init();
    }

    public static String getFilePath(String dirName) {
        String rootDir;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir= Environment.getExternalStorageDirectory().getPath()+"/"+dirName+"/";
        }else{
            // Without mounted external storage, dirName is ignored and the app's private files
            // folder is used.
            rootDir= context.getFilesDir().getPath()+"/";
        }
        return rootDir;
    }

    public static String getSdPath(){
        String sd;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sd= Environment.getExternalStorageDirectory().getPath()+"/";
        }else{
            // Callers get null, not a fallback path, when external storage is not mounted.
            sd=null;
        }
        return sd;
    }



    public static void copyFile(final String oldPath, final String newPath, final FileCallback fileCallback){
        // The copy runs off the caller's thread, and fileCallback is invoked from this worker
        // thread on both success and failure.
        Thread mThread=new Thread(){
            @Override
            public void run() {
                FileOutputStream fs=null;
                try {
                    InputStream inStream = new FileInputStream(oldPath); //读入原文件
                    File newFile=new File(newPath);
                    // An existing target is deleted first. Because of this, the append-mode stream
                    // below starts from an empty file rather than adding to old content.
                    if(newFile.exists()){
                        FileUtil.delete(newFile);
                    }
                    // A newPath with no parent directory makes getParentFile null. The resulting
                    // exception lands in the catch below and is reported as error.
                    if (!newFile.getParentFile().exists()) {
                        newFile.getParentFile().mkdirs();
                    }
                    fs = new FileOutputStream(newFile,true);
                    byte[] buffer = new byte[1024*2];
                    int byteRead = 0;
                    while ((byteRead = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteRead);
                    }
                    fs.flush();
                    inStream.close();
                    fs.close();
                    // response is only reached after both streams are closed, so the file is
                    // complete when the callback sees it.
                    fileCallback.response(newFile);
                }catch (Exception e){
                    LogUtil.e(e);
                    if(fs!=null){
                        try {
                            fs.close();
                        }catch (Exception e1){}
                    }
                    // Any failure, including a missing source file, is logged and reported once
                    // through error.
                    fileCallback.error();
                }
            }
        };
        mThread.start();
    }

    public static void assetsToFile(final String path, String toPath, final FileCallback fileCallback) {
        // Asset paths may be given with or without the asset URL prefix; the prefix is removed
        // before opening.
        final String oldPath=path.replace(ASSETS,"");
        final String newPath=toPath+oldPath;
        Thread mThread=new Thread(){
            @Override
            public void run() {
                InputStream inStream=null;
                FileOutputStream fs=null;
                try {
                    inStream=context.getAssets().open(oldPath); //读入原文件
                    File newFile=new File(newPath);
                    if(newFile.exists()){
                        FileUtil.delete(newFile);
                    }
                    if (!newFile.getParentFile().exists()) {
                        newFile.getParentFile().mkdirs();
                    }
                    fs = new FileOutputStream(newFile,true);
                    byte[] buffer = new byte[1024*2];
                    int byteRead = 0;
                    while ((byteRead = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteRead);
                    }
                    fs.flush();
                    inStream.close();
                    fs.close();
                    fileCallback.response(newFile);
                }catch (Exception e){
                    LogUtil.e(e);
                    if(fs!=null){
                        try {
                            fs.close();
                        }catch (Exception e1){}
                    }
                    fileCallback.error();
                }
            }
        };
        mThread.start();
    }

    public static void readAssets(String path, final ResultCallback callback) {
        final String p=path.replace(ASSETS,"");
        Thread mThread=new Thread(){
            @Override
            public void run() {
                try {
                    InputStream is = context.getAssets().open(p);
                    // available is taken as the whole asset length, and a single read fills the
                    // buffer before it is decoded as UTF-8.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    String result = new String(buffer,"utf-8");
                    is.close();
                    callback.response(result);
                }catch (Exception e) {
                    // Unlike the copy methods, failures here are not logged before error is
                    // called.
                    callback.error();
                }
            }
        };
        mThread.start();
    }

    /**
     * Writes synchronously on the caller's thread, replacing any existing file and creating
     * missing parent folders.
     */
    public static File saveFile(String toFilePath, byte[] bytes) {
        File newFile=null;
        FileOutputStream fs = null;
        try {
            newFile = new File(toFilePath);
            if (newFile.exists()) {
                FileUtil.delete(newFile);
            }
            if (!newFile.getParentFile().exists()) {
                newFile.getParentFile().mkdirs();
            }
            fs = new FileOutputStream(newFile,true);
            fs.write(bytes);
            fs.close();
        }catch (Exception e){
            if(fs!=null){
                try {
                    fs.close();
                }catch (Exception e1){}
            }
        }
        return newFile;
    }

    public static String getExtension(String path) {
        int dian=path.lastIndexOf(".");
        int end=path.indexOf("?");
        if(dian<0){
            return "";
        }else if(end>dian){
            return path.substring(dian+1,end).toLowerCase();
        }else{
            return path.substring(dian+1).toLowerCase();
        }
    }

    public static String getUrlNameExt(String path) {
        int slash=path.lastIndexOf("/");
        int end=path.indexOf("?");
        if(slash<0){
            return path;
        }else if(end>slash){
            return path.substring(slash+1,end);
        }else{
            return path.substring(slash+1);
        }
    }

    public static String getUrlName(String path) {
        String result=getUrlNameExt(path);
        int dot=result.lastIndexOf(".");
        String n;
        // A dot at index 0 is not treated as an extension separator, so ".nomedia" is returned
        // whole.
        if(dot<=0){
            n=result;
        }else{
            n=result.substring(0,dot);
        }
        return n;
    }

    /**
     * Recursive delete. The result reports only whether the top file or folder itself was removed;
     * failures on children are ignored. A path that does not exist returns false.
     */
    public static boolean delete(File file) {
        if (file.isFile()) {
            return file.delete();
        }

        if(file.isDirectory()){
            File[] files = file.listFiles();
            // listFiles returns null when the folder cannot be listed; in that case only the
            // folder itself is attempted.
            if(files==null||files.length==0) {
                return file.delete();
            }
            for (int i=0; i<files.length; i++) {
                delete(files[i]);
            }
            return file.delete();
        }
        return false;
    }



    public static boolean delete(String filePath) {
        return delete(new File(filePath));
    }

    public static File rename(File file, String name) {
        // Keeps the original folder and extension. For example, "/a/b.jpg" renamed to "c" becomes
        // "/a/c.jpg".
        File file2=new File(file.getParent()+"/"+name+"."+getExtension(file.getPath()));
        // The result of renameTo is not checked, so the returned File names the target even if the
        // rename did not happen.
        file.renameTo(file2);
        return file2;
    }
    public static File renameAll(File file, String name) {
        // Here name is the complete new path, not just a base name.
        File file2=new File(name);
        file.renameTo(file2);
        return file2;
    }


    /**
     * Only the parent folders are created; the file itself is not.
     */
    public static File createPath(String path) {
        File f = new File(path);
        if(!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return f;
    }

    public static File create(String path) {
        File file=createPath(path);
        try {
            // If the file already exists, createNewFile returns false and the existing file is
            // returned unchanged.
            file.createNewFile();
        }catch (IOException e){
            e.printStackTrace();
            file=null;
        }
        return file;
    }

    //路径转换
    public static String uriToPath(Uri uri, Context context) {
        String path=null;
        // Document Uris from the system picker need their document id decoded. Other Uris go
        // through the same content/file handling used on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //api>19
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);

                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media docId has the form "type:id". The part after the colon is the row
                    // id in the table of that type.
                    String id = docId.split(":")[1]; // 解析出数字格式的id
                    String type = docId.split(":")[0];
                    // The Images _ID column name is reused for the video and audio tables; all
                    // three name that column "_id".
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    path = getImagePath(context, "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // A downloads docId is a row id, or on newer devices "raw:" and the path, or
                    // "msf:" and a media store row id.
                    if (docId.startsWith("raw:")) {
                        // "raw:" ids carry the file path directly after the four-character prefix.
                        path = docId.substring(4);
                    } else if (docId.startsWith("msf:")) {
                        // "msf:" ids carry a MediaStore Files row id after the prefix.
                        path = getImagePath(context, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), Long.valueOf(docId.substring(4))), null);
                    } else {
                        // Any other id is parsed as a number. A non-numeric id makes Long.valueOf
                        // throw, and this method does not catch it.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        path = getImagePath(context, contentUri, null);
                    }
                }
            }else{
                // Document Uris from other authorities leave path null, as do schemes other than
                // content and file.
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    path = getImagePath(context, uri, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                }
            }
        }else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                path = getImagePath(context,uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }
        }

        return path;
    }

    public static Uri fileToUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Uri uri=null;
        // Looks up the file's row in the external images table by its data path. The match is
        // exact on the absolute path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri=Uri.withAppendedPath(baseUri, "" + id);
        } else {

            // With no row, an existing file is registered by inserting its path, and the Uri
            // returned by insert is used. A missing file gives null.
            if (file.exists()) {

                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATA, filePath);

                uri= context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) cursor.close();
        return uri;
    }

    private static String getImagePath(Context context,Uri uri, String selection) {
        String path = null;
        // Returns the data column of the first matching row. A null cursor or no rows leaves the
        // result null.
        Cursor cursor =  context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public static String getTxtType(File file) {
        String code;
        try {
            FileInputStream fis = new FileInputStream(file);
            // The first two bytes are combined big-endian into one int. An empty file reads -1
            // twice, giving -257, which falls to the GBK default.
            int p = (fis.read() << 8) + fis.read();
            fis.close();
            LogUtil.d(Integer.toHexString(p));
            // Only the leading byte-order mark bytes are checked; text without a mark is always
            // reported as GBK.
            switch (p) {
                case 0xefbb:
                    code = "UTF-8";
                    break;
                case 0xfffe:
                    code = "Unicode";
                    break;
                case 0xfeff:
                    code = "UTF-16";
                    break;
                default:
                    code = "GBK";
            }
        }catch (Exception e){
            // An unreadable file gives null rather than a charset name.
            code=null;
        }

        return code;
    }

    /**
     * 打开文件
     * @param file 要打开的文件
     * @param type MIME类型
     */
    public static void openFile(Context context, File file, String type) {
        try {
            Intent mIntent = new Intent();
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置标记
            mIntent.setAction(Intent.ACTION_VIEW);//动作，查看
            // A null MIME type lets any app that views files be offered.
            if (type == null) {
                type = "*/*";
            }
            // Before Android N a plain file Uri is passed; from N on, a MediaStore content Uri
            // from fileToUri is used instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                mIntent.setDataAndType(Uri.fromFile(file), type);
            }else{
                mIntent.setDataAndType(fileToUri(context,file), type);
            }
            context.startActivity(mIntent);//跳转
        } catch (Exception e) {
            //用于catch找不到应用打开文件的异常
        }
    }

    public static void openTxt(Context context,File file) {
        openFile(context,file,"text/plain");
    }

    public static void openApk(Context context,File file) {
        openFile(context,file,"application/vnd.android.package-archive");

    }
}
