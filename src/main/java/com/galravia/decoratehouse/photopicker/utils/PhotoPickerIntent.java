/*
 * Static helpers that write photo-picker options into an Intent's extras, each under one fixed
 * string key that the reading side must use exactly, including its case.
 */
package com.galravia.decoratehouse.photopicker.utils;

import android.content.Intent;

import java.util.ArrayList;

@Deprecated
public class PhotoPickerIntent{

    public static void setPhotoCount(Intent intent,int photoCount){
        intent.putExtra("MAX_COUNT",photoCount);
    }

    public static void setShowCamera(Intent intent,boolean showCamera){
        intent.putExtra("SHOW_CAMERA",showCamera);
    }

    public static void setShowGif(Intent intent,boolean isShow){
        intent.putExtra("SHOW_GIF",isShow);
    }

    /**
     * This key is lowercase, unlike the other keys here.
     */
    public static void setColumn(Intent intent,int column){
        intent.putExtra("column",column);
    }

    /**
     * An ArrayList matches putExtra's Serializable overload, so the list is stored as a
     * Serializable extra.
     */
    public static void setSelected(Intent intent, ArrayList<String> imagesUri){
        intent.putExtra("ORIGINAL_PHOTOS",imagesUri);
    }
}
