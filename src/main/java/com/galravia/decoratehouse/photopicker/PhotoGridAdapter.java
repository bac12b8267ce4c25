/*
 * Supplies square cells for the picker's GridView and records the choice as paths in a list it
 * shares with the activity, so both see every toggle. A tap on the check mark, or on a photo not
 * yet chosen, goes through check. check asks the item-check listener for approval before it
 * toggles the path and redraws the grid.
 */
package com.galravia.decoratehouse.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.photopicker.entity.Photo;
import com.galravia.decoratehouse.photopicker.event.OnItemCheckListener;
import com.galravia.decoratehouse.photopicker.event.OnPhotoClickListener;
import com.galravia.decoratehouse.photopicker.event.Selectable;
import com.galravia.decoratehouse.utils.BitmapUtils;

import java.util.List;

/**
 * The picker's grid: square cells, a camera cell first when showCamera, then one cell per photo
 * with its check mark. The selection is the list of chosen paths the activity hands in.
 */
public class PhotoGridAdapter extends BaseAdapter implements Selectable {

    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_CAMERA = 1;

    private LayoutInflater mInflater;
    private List<Photo> mPhotos;
    private List<String> mSelected;
    private boolean mShowCamera;
    private int mSize;
    private OnItemCheckListener mOnItemCheckListener;
    private OnPhotoClickListener mOnPhotoClickListener;
    private View.OnClickListener mOnCameraClickListener;

    public PhotoGridAdapter(Context context, List<Photo> photos, List<String> selected, boolean showCamera, int column) {
        mInflater = LayoutInflater.from(context);
        mPhotos = photos;
        mSelected = selected;
        mShowCamera = showCamera;
        // The cell side is the screen width split by integer division: 1080 pixels over 3 columns
        // gives 360, and any remainder pixels stay unused.
        mSize = context.getResources().getDisplayMetrics().widthPixels / column;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        mOnItemCheckListener = listener;
    }

    /**
     * Gets taps on an already selected photo; other taps toggle the photo.
     */
    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        mOnPhotoClickListener = listener;
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        mOnCameraClickListener = listener;
    }

    @Override
    public int getCount() {
        return mPhotos.size() + (mShowCamera ? 1 : 0);
    }

    @Override
    public Photo getItem(int position) {
        // With the camera cell shown, every photo sits one place later. Position 3 maps to photo
        // index 2, and position 0 gives null.
        return getItemViewType(position) == TYPE_CAMERA ? null : mPhotos.get(mShowCamera ? position - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        Photo photo = getItem(position);
        // The camera cell has no photo and reports id -1.
        return photo == null ? -1 : photo.getId();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled camera cells and photo cells apart, so getView never
        // receives the wrong layout as convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mShowCamera && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.picker_item_camera, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
            }
            convertView.setOnClickListener(mOnCameraClickListener);
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.picker_item_photo, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
        }
        final Photo photo = getItem(position);
        ImageView mPhoto = (ImageView) convertView.findViewById(R.id.picker_photo);
        View mCheck = convertView.findViewById(R.id.picker_check);
        // The bitmap is requested at cell size on every bind, including binds of recycled cells.
        mPhoto.setImageBitmap(BitmapUtils.getImage(photo.getPath(), mSize, mSize, false));
        mCheck.setSelected(isSelected(photo));
        // Listeners are reattached on every bind, because a recycled view still carries the ones
        // bound to an earlier position.
        mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(position, photo);
            }
        });
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoClickListener != null && isSelected(photo)) {
                    mOnPhotoClickListener.onClick(v, position, mShowCamera);
                } else {
                    check(position, photo);
                }
            }
        });
        return convertView;
    }

    private void check(int position, Photo photo) {
        // isChecked is the state the photo would move to, and the listener gets the count from
        // before the toggle. A veto leaves both the selection and the grid untouched.
        boolean isChecked = !isSelected(photo);
        if (mOnItemCheckListener == null || mOnItemCheckListener.OnItemCheck(position, photo, isChecked, getSelectedItemCount())) {
            toggleSelection(photo);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getSelectedItemCount() {
        return mSelected.size();
    }

    @Override
    public boolean isSelected(Photo photo) {
        // Membership is by path string, so two Photo objects with the same path count as one
        // selection.
        return mSelected.contains(photo.getPath());
    }

    @Override
    public void toggleSelection(Photo photo) {
        // remove returns false when the path was absent, so one call either drops the path or
        // appends it at the end.
        if (!mSelected.remove(photo.getPath())) {
            mSelected.add(photo.getPath());
        }
    }

    @Override
    public void clearSelection() {
        // Clears the shared list in place, so the activity's reference to it stays valid.
        mSelected.clear();
    }
}
