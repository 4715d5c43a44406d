/*
 * Lets the user pick one image and returns its path to the caller. The image can come from a
 * three-column grid of images found on external storage, from the system picker, or from a new
 * camera photo. The grid's list starts with a camera tile. Once storage permission is granted, a
 * background scan collects images, sorts them newest first and appends them on the UI thread.
 * Every route ends in finish(), which reports the chosen path, or a cancel while path is still
 * empty.
 */
package com.norlario.cherongyi.active.pub.selectimage;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.norlario.cherongyi.R;
import com.norlario.cherongyi.entity.DelayTask;
import com.norlario.cherongyi.util.FileUtil;
import com.norlario.cherongyi.util.ImgUtil;
import com.norlario.cherongyi.util.PermissionUtil;
import com.norlario.cherongyi.util.WindowUtil;
import com.norlario.cherongyi.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageSelectActivity extends AppCompatActivity {
    public static final int SCHEME_COLOR = 0xFF333333;

    /**
     * Chosen image path. It stays empty until a choice is made, and finish() treats empty as
     * cancelled.
     */
    private String path="";

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.titleView)
    TitleView titleView;

    /**
     * Backs the adapter: index 0 is the camera tile and scanned images follow it.
     */
    private ArrayList<ImageSelectBean> list;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtil.setStatusBarColor(ImageSelectActivity.this, SCHEME_COLOR);
        WindowUtil.topBarTextLight(ImageSelectActivity.this);

        setContentView(R.layout.image_select_activity);
        ButterKnife.bind(this);
        init();

        // The scan starts only once permission is granted. On refusal the screen closes with an
        // empty path, so the caller gets RESULT_CANCELED.
        PermissionUtil.request(this, PermissionUtil.SELECT_IMG, new PermissionUtil.PermissionCallback() {
            @Override
            public void ok() {
                new DelayTask() {
                    @Override
                    protected void run() {
                        scanSD();
                    }
                }.start();
            }

            @Override
            public void error() {
                finish();
            }
        });
    }

    private void init() {
        list = new ArrayList<>();
        // The type-0 bean is the camera tile. It stays first, since the scan's sorted images are
        // added after it.
        list.add(new ImageSelectBean());

        // Three cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new ImageSelectAdapter(list));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 0 is the camera tile. Any other item is a scanned image, and its path
                // becomes the result straight away.
                if (list.get(position).getType() == 0) {
                    picture();
                } else {
                    path = list.get(position).getPath();
                    finish();
                }
            }
        });

        // The title bar's right action opens the system image picker.
        titleView.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album();
            }
        });
    }

    private void album() {
        tempFile = FileUtil.createPath(ImgUtil.imgDirPath + "temp.jpg");
        tempUri = Uri.fromFile(tempFile);

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 11 is matched in onActivityResult, which reads the chosen image from the
        // returned Intent's data.
        startActivityForResult(intent, 11);
    }

    private File tempFile;
    private Uri tempUri;

    private void picture() {
        // Outside ImgTemp, which onDestroy clears, so the returned photo stays.
        tempFile = FileUtil.createPath(FileUtil.basePath + "camera/" + System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Before Android N a file Uri can be handed to the camera app. From N on, exposing a file
        // Uri to another app throws, so a MediaStore row is inserted for the file and its content
        // Uri is passed instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tempUri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
            tempUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        }

        // Request code 10 is matched in onActivityResult, which reads the photo back through
        // tempUri.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the outcome so the callback registered in onCreate gets run.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                // A cancelled capture or pick leaves the screen open and path unchanged, so the
                // user can choose again.
                if (tempUri != null && resultCode == RESULT_OK) {
                    path = FileUtil.uriToPath(tempUri, this);
                    finish();
                }
                break;
            case 11:
                if (data != null && resultCode == RESULT_OK) {
                    path = FileUtil.uriToPath(data.getData(), this);
                    finish();
                }
                break;
        }
    }

    private void scanSD() {
        // Runs off the UI thread because walking the storage tree can be slow.
        new Thread() {
            @Override
            public void run() {
                // The scan fills its own list; the adapter's list changes only on the UI thread.
                final ArrayList<ImageSelectBean> found = new ArrayList<>();
                scan(new File(FileUtil.getSdPath()), 1, found);

                Collections.sort(found, new Comparator<ImageSelectBean>() {
                    @Override
                    public int compare(ImageSelectBean o1, ImageSelectBean o2) {
                        // Newest first: for times 100 and 200, compare returns 100, so the item
                        // with 200 sorts ahead.
                        return o2.getTime() - o1.getTime();
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appended after the camera tile, so the tile keeps index 0.
                        list.addAll(found);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    /**
     * Recursive walk with the storage root at level 1. Files are read at levels 1 to 3, and a call
     * for level 4 returns at once. So root/a/b/x.jpg is found, but root/a/b/c/x.jpg is not.
     */
    private void scan(File dir, int level, ArrayList<ImageSelectBean> found) {
        if (level > 3) {
            return;
        }
        try {
            // listFiles returns null for a directory that can't be read. The resulting exception
            // is caught below, so that directory adds nothing further while earlier finds are
            // kept.
            File[] files = dir.listFiles();
            for (int x = 0; x < files.length; x++) {
                // Hidden folders and the ImgTemp folder are not descended into. Such a folder
                // instead falls through to the extension check, like a file.
                if (files[x].isDirectory() && !files[x].getName().startsWith(".") && !files[x].getName().equals("ImgTemp")) {
                    scan(files[x], level + 1, found);
                    continue;
                }
                String extension = FileUtil.getExtension(files[x].getName()).toLowerCase();
                // The extension is lower-cased first, so JPG or Png match as well.
                if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png") || extension.equals("bmp")) {
                    found.add(new ImageSelectBean(1, files[x]));
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so it reaches the caller. The Intent carries
        // "path" in every case, empty on cancel.
        setResult(path.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("path", path));
        super.finish();
        // The exit transition is applied after finishing.
        WindowUtil.transScaleOut(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the temporary image directory when the screen is destroyed.
        ImgUtil.clearTemp();
        super.onDestroy();
    }
}
