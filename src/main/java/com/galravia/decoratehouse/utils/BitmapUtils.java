package com.galravia.decoratehouse.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Decodes pictures from their paths at a reduced size and recompresses them for upload.
 */
public class BitmapUtils {

    /**
     * Decodes the picture shrunk by a power of two until it fits within 480 x 800.
     */
    public static Bitmap getSmallBitmap(String path) {
        return getImage(path, 480f, 800f, false);
    }

    /**
     * Decodes the picture shrunk by a power of two while it stays at least width x height. With
     * compress the result is passed through compressImage once more.
     */
    public static Bitmap getImage(String path, float width, float height, boolean compress) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (compress && bitmap != null) {
            ByteArrayOutputStream out = compressImage(bitmap);
            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
        }
        return bitmap;
    }

    /**
     * JPEG at falling quality (100, 90, ... 10) until the data is at most 100 KB.
     */
    public static ByteArrayOutputStream compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > 100 && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out;
    }

    /**
     * The type read from the file's header, "image/jpeg" when it can't be told.
     */
    public static String getMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType != null ? options.outMimeType : "image/jpeg";
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
