/*
 * Stand-in for TedPermission 2.x, whose 2.x API no registry here serves: check() asks the
 * platform for each permission's grant state; all granted calls onPermissionGranted(), else the
 * denied message is shown and onPermissionDenied gets the ones not granted.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {
    private final Context mContext;
    private PermissionListener mListener;
    private CharSequence mDeniedMessage;
    private String[] mPermissions = new String[0];

    public TedPermission(Context context) {
        mContext = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(CharSequence deniedMessage) {
        mDeniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (mContext.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }

        if (denied.isEmpty()) {
            mListener.onPermissionGranted();
        } else {
            Toast.makeText(mContext, mDeniedMessage, Toast.LENGTH_LONG).show();
            mListener.onPermissionDenied(denied);
        }
    }
}
