package com.valdezo.jungoneshop.mobile.android.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The camera's temp image in the pictures folder.
 */
public class CmImageRealPath {
    private static File mTempImageFile;

    /**
     * Makes a new empty, uniquely named .jpg and keeps it as the temp image.
     */
    public static File createImageFileJPG() throws IOException {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        mTempImageFile = File.createTempFile("JPEG_", ".jpg", storageDir);
        return mTempImageFile;
    }

    public static void deleteTempImageFile() {
        if( mTempImageFile != null ) {
            mTempImageFile.delete();
            mTempImageFile = null;
        }
    }
}
