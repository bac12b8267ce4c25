/*
 * Reads its options from the starting intent, queries the media store for image paths into mPhotos
 * and shows them through PhotoGridAdapter. The adapter shares mSelected with this activity, so
 * every toggle updates the returned list directly. The item-check callback enforces the maximum
 * count and keeps the done button's counter current. Taps on chosen photos open PhotoPreview, and
 * the camera cell captures a new picture into app storage. Results from the camera and from the
 * preview both edit mSelected in place, then refresh the grid and the counter.
 */
package com.galravia.decoratehouse.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.photopicker.entity.Photo;
import com.galravia.decoratehouse.photopicker.event.OnItemCheckListener;
import com.galravia.decoratehouse.photopicker.event.OnPhotoClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the device's pictures in a grid and returns the chosen paths under
 * PhotoPicker.KEY_SELECTED_PHOTOS. Without the storage permission it asks for it; once granted it
 * finishes with RESULT_PERMISSION so the caller opens it again, now able to read the pictures.
 */
public class PhotoPickerActivity extends Activity {

    /**
     * The value differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
     * permission grant apart from a pick or a cancel.
     */
    public static final int RESULT_PERMISSION = 2;

    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Activity results and permission results arrive through different callbacks, so sharing the
     * value 1 with REQUEST_TAKE_PHOTO causes no clash.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private GridView mGrid;
    private Button mBack;
    private Button mDone;
    private PhotoGridAdapter mAdapter;
    private List<Photo> mPhotos = new ArrayList<Photo>();
    private ArrayList<String> mSelected = new ArrayList<String>();
    private int mMaxCount;
    private boolean mShowCamera;
    private boolean mShowGif;
    private boolean mPreviewEnabled;
    private int mColumn;
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picker_activity);

        // Options load first because initTitle needs mMaxCount and the adapter needs the camera
        // and column settings. The grid must exist before initPhotos, which notifies its adapter.
        initOptions();
        initTitle();
        initGrid();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    private void initOptions() {
        Intent intent = getIntent();
        mMaxCount = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        mShowCamera = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        mShowGif = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);
        mPreviewEnabled = intent.getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);
        mColumn = intent.getIntExtra(PhotoPicker.EXTRA_GRID_COLUMN, 3);
        ArrayList<String> original = intent.getStringArrayListExtra(PhotoPicker.EXTRA_ORIGINAL_PHOTOS);
        if (original != null) {
            // Preselected paths start as chosen and count toward the limit.
            mSelected.addAll(original);
        }
    }

    private void initTitle() {
        mBack = (Button) findViewById(R.id.picker_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes with no result set, which the caller sees as RESULT_CANCELED.
                finish();
            }
        });

        mDone = (Button) findViewById(R.id.picker_done);
        updateDone(mSelected.size());
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mSelected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void updateDone(int count) {
        // With 2 of 9 chosen, the button shows 完成(2/9).
        mDone.setText("完成(" + count + "/" + mMaxCount + ")");
    }

    private void initGrid() {
        mGrid = (GridView) findViewById(R.id.picker_grid);
        mGrid.setNumColumns(mColumn);
        mAdapter = new PhotoGridAdapter(this, mPhotos, mSelected, mShowCamera, mColumn);
        mAdapter.setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean OnItemCheck(int position, Photo photo, boolean isChecked, int selectedItemCount) {
                // selectedItemCount is the count before this toggle. With a limit of 9 and 9
                // chosen, checking a tenth photo is refused, while unchecking one passes and shows
                // 8.
                if (isChecked && selectedItemCount >= mMaxCount) {
                    Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                    return false;
                }
                updateDone(selectedItemCount + (isChecked ? 1 : -1));
                return true;
            }
        });
        if (mPreviewEnabled) {
            mAdapter.setOnPhotoClickListener(new OnPhotoClickListener() {
                @Override
                public void onClick(View view, int position, boolean showCamera) {
                    // The adapter passes its grid position, so the camera cell's offset is undone
                    // here. The adapter only calls this for a selected photo, so indexOf finds it
                    // in mSelected and the preview opens on it.
                    Photo photo = mPhotos.get(showCamera ? position - 1 : position);
                    PhotoPreview.builder().setPhotos(mSelected).setCurrentItem(mSelected.indexOf(photo.getPath())).start(PhotoPickerActivity.this);
                }
            });
        }
        mAdapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(PhotoPickerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    ActivityCompat.requestPermissions(PhotoPickerActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
        mGrid.setAdapter(mAdapter);
    }

    /**
     * Newest first; gifs only when SHOW_GIF.
     */
    private void initPhotos() {
        // Without SHOW_GIF, the query filters out the image/gif MIME type through a bound
        // argument.
        String selection = mShowGif ? null : MediaStore.Images.Media.MIME_TYPE + " != ?";
        String[] selectionArgs = mShowGif ? null : new String[]{"image/gif"};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is _ID and column 1 is DATA, following the projection's order.
                mPhotos.add(new Photo(cursor.getInt(0), cursor.getString(1)));
            }
            cursor.close();
        }
        // A null cursor leaves the grid with only the camera cell, if that is shown.
        mAdapter.notifyDataSetChanged();
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No installed activity handles the capture intent, so there is nothing to launch.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file is remembered in mCameraFile because onActivityResult reads the new picture's
        // path from it.
        mCameraFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as happens when the request is interrupted, counts as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (granted) {
                setResult(RESULT_PERMISSION);
            } else {
                Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
            }
            // Either answer closes the picker, and only a grant sets a result.
            finish();
        } else if (granted) {
            startCamera();
        } else {
            Toast.makeText(this, "没有使用相机的权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The shot goes first in the grid and is selected while there is room.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            String path = mCameraFile.getAbsolutePath();
            // Scanning adds the new file to the media store so that later queries list it.
            MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
            // The shot gets id 0 because it has no media store row yet. At list index 0 it appears
            // right after the camera cell when that cell is shown.
            mPhotos.add(0, new Photo(0, path));
            // Once the limit is reached the shot is listed but left unchosen, so 9 of 9 stays at
            // 9.
            if (mSelected.size() < mMaxCount) {
                mSelected.add(path);
            }
            mAdapter.notifyDataSetChanged();
            updateDone(mSelected.size());
        }

        // The preview hands back what is left of the selection.
        if (requestCode == PhotoPreview.REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            // The list is cleared and refilled in place because the adapter holds the same object.
            // Reassigning mSelected would leave the grid reading the old list.
            mAdapter.clearSelection();
            mSelected.addAll(photos);
            mAdapter.notifyDataSetChanged();
            updateDone(mSelected.size());
        }
    }
}
