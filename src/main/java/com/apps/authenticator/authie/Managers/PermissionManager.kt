/*
 * Checks and requests the camera permission for an activity. The answer to the request arrives in
 * that activity's onRequestPermissionsResult under CAMERA_REQUEST_CODE, which the handler has to
 * match.
 */
package com.apps.authenticator.authie.Managers

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionManager {
    /** The request code that MainActivity.onRequestPermissionsResult handles. */
    const val CAMERA_REQUEST_CODE = 100

    /**
     * True only when the permission is already granted; the check never prompts.
     */
    fun checkCameraPermission(activity: Activity): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    fun requestCameraPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
    }
}
