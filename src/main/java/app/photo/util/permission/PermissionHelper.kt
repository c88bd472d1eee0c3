package app.photo.util.permission

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runtime permissions: tells whether they are granted, and asks for them with a reason.
 * MANAGE_EXTERNAL_STORAGE is granted on the system settings page; the screen's refreshContent runs
 * when that page returns (request code REQUEST_SETTINGS).
 */
object PermissionHelper {
    const val REQUEST_SETTINGS = 0x5e7
    private val keys = AtomicInteger()

    interface Callback {
        fun onGranted()
        fun onDenied() {}
    }

    @JvmStatic
    fun isGranted(context: Context, vararg permissions: String): Boolean = permissions.all {
        if (it == Manifest.permission.MANAGE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            isStorageManager(context)
        else ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** All-files access, as Environment.isExternalStorageManager tells it: the app op, else the permission. */
    private fun isStorageManager(context: Context): Boolean {
        val mode = context.getSystemService(AppOpsManager::class.java)!!
            .unsafeCheckOpNoThrow("android:manage_external_storage", Process.myUid(), context.packageName)
        return if (mode == AppOpsManager.MODE_DEFAULT)
            ContextCompat.checkSelfPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        else mode == AppOpsManager.MODE_ALLOWED
    }

    @JvmStatic
    fun request(activity: Activity, reason: String, callback: Callback, vararg permissions: String) {
        if (isGranted(activity, *permissions)) {
            callback.onGranted()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(reason.ifEmpty { "需要权限才能使用此功能" })
            .setNegativeButton("取消") { _, _ -> callback.onDenied() }
            .setPositiveButton("去授权") { _, _ -> ask(activity, callback, permissions) }
            .show()
    }

    private fun ask(activity: Activity, callback: Callback, permissions: Array<out String>) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE in permissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.packageName)), REQUEST_SETTINGS)
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "permission#" + keys.incrementAndGet(), ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            if (result.isNotEmpty() && result.values.all { it }) callback.onGranted() else callback.onDenied()
        }
        launcher.launch(arrayOf(*permissions))
    }
}
