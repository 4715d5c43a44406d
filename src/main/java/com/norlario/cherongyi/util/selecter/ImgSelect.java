/*
 * Lets the user pick an image from the gallery or take a photo, and reports the resulting file
 * path. showDialog shows a reusable dialog whose two options call album or picture, which start
 * another activity with request code 11 or 10. The host Activity must pass its own
 * onActivityResult to this class. That method turns the returned or pre-set URI into a path
 * through FileUtil.uriToPath and hands it to the callback from the last showDialog call.
 */
package com.norlario.cherongyi.util.selecter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.norlario.cherongyi.R;
import com.norlario.cherongyi.util.FileUtil;
import com.norlario.cherongyi.util.ImgUtil;
import com.norlario.cherongyi.util.LogUtil;

import java.io.File;

public class ImgSelect {
    private Activity activity;
    private File tempFile;
    private Uri tempUri;
    private AlertDialog headDialog;
    private OnSelectResponse selectResponse;

    public ImgSelect(Activity activity) {
        this.activity = activity;
        // One dialog is built here and reused on every showDialog call.
        headDialog = new AlertDialog.Builder(activity).create();
    }
    /**
     * Content is set after show() because the dialog window only takes a custom layout once shown.
     * Width fills the parent and height wraps.
     */
    public void showDialog(OnSelectResponse selectResponse) {
        this.selectResponse = selectResponse;
        // If the dialog is already open, only the callback is replaced.
        if (!headDialog.isShowing()) {
            headDialog.show();
            Window window = headDialog.getWindow();
            window.setContentView(R.layout.image_select_dialog);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            window.findViewById(R.id.viewAlbum).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    album();
                    // The picker is launched before the dialog closes; cancel also runs the cancel
                    // listener, which only logs.
                    headDialog.cancel();
                }
            });
            window.findViewById(R.id.viewPicture).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picture();
                    headDialog.cancel();
                }
            });
            headDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.d("对话框取消！");
                }
            });
        }
    }

    private void album() {
        tempFile = FileUtil.createPath(ImgUtil.imgDirPath + "temp.jpg");
        tempUri = Uri.fromFile(tempFile);
        Intent intentFromAlbum = new Intent(Intent.ACTION_PICK);
        intentFromAlbum.setType("image/*");
        // Request code 11 routes the result to the gallery branch of onActivityResult.
        activity.startActivityForResult(intentFromAlbum, 11);
    }

    private void picture() {
        // The file name is the current time in milliseconds, so each capture gets its own file.
        tempFile = FileUtil.createPath(ImgUtil.imgDirPath + System.currentTimeMillis() + ".jpg");
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Before Android 7.0 (N) a file URI is passed to the camera. From N on, file URIs may not
        // be shared with other apps, so a MediaStore row holding the file's path is inserted and
        // its content URI is passed instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tempUri = Uri.fromFile(tempFile);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        }else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
            tempUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        }
        // tempUri must still hold this capture's URI when onActivityResult handles code 10.
        activity.startActivityForResult(intentFromCapture, 10);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10://相机照片
                // The camera writes to tempUri and returns no data, so the path comes from tempUri.
                if (tempUri != null && resultCode == Activity.RESULT_OK) {
                    String path = FileUtil.uriToPath(tempUri, activity);
                    selectResponse.response(path);
                }
                break;
            case 11://相册照片
                // Nothing is reported unless the picker returns RESULT_OK with data.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    String path = FileUtil.uriToPath(data.getData() , activity);
                    selectResponse.response(path);
                }
                break;
        }
    }

    public interface OnSelectResponse {
        void response(String path);
    }
}
