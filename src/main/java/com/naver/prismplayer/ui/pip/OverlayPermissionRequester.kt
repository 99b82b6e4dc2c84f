/*
 * Requests the system overlay permission and uses it to move a player session into
 * picture-in-picture. requestPermission answers at once, or opens the overlay settings screen and
 * keeps the callback until onActivityResult sees the matching request code, so the host activity
 * must forward its results. launchPictureInPicture fails at once without a session id, then starts
 * PipManager and finishes the activity on success.
 */
package com.naver.prismplayer.ui.pip

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.naver.prismplayer.pip.PipManager

open class OverlayPermissionRequester(
    private val activity: Activity,
    private val sessionId: Int?
) : PermissionRequester() {

    /**
     * Holds at most one pending callback; a second request before the result replaces the first,
     * which is then never called.
     */
    private var permissionResponse: Pair<Int, (Boolean) -> Unit>? = null

    /**
     * Below API 23 the overlay check is skipped and permission counts as granted.
     */
    override fun hasPermission(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            Settings.canDrawOverlays(activity.baseContext)

    override fun requestPermission(block: (Boolean) -> Unit) {
        if (hasPermission()) {
            block(true)
        } else {
            // 444 is the request code matched again in onActivityResult
            permissionResponse = Pair(444, block)
            activity.startActivityForResult(Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${activity.packageName}")
            ), 444)
        }
    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionResponse?.let {
                if (requestCode == it.first) {
                    // The result code is ignored; permission is re-read, since the user may leave
                    // settings without changing it.
                    it.second(hasPermission())
                    // Cleared so a repeated result with the same code cannot call the callback
                    // again.
                    permissionResponse = null
                }
            }
        }
    }

    override fun isInPictureInPictureMode(): Boolean =
        sessionId?.let { PipManager.isActive(it) } ?: false

    override fun close() {
        activity.finish()
    }

    override fun launchPictureInPicture(targetView: View?, callback: (Throwable?) -> Unit) {
        if (sessionId == null) {
            callback(Throwable("no session id"))
            return
        }
        requestPermission { result ->
            if (result) {
                PipManager.start(
                    activity.applicationContext,
                    sessionId,
                    PipLaunchOptions.putTargetView(Bundle(), targetView)
                ) { _, error ->
                    if (error == null) {
                        // Passing zero for both animations closes the activity without a
                        // transition.
                        activity.overridePendingTransition(0, 0)
                        activity.finish()
                    }
                    callback(error)
                }
            } else {
                callback(Throwable("no permission"))
            }
        }
    }
}
