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
 * MANAGE_EXTERNAL_STORAGE is granted on the system settings page; when that page returns (request
 * code REQUEST_SETTINGS) the screen hands it to [onSettingsReturned], which answers the request.
 */
object PermissionHelper {
    const val REQUEST_SETTINGS = 0x5e7
    private val keys = AtomicInteger()

    /** The request whose settings page is open: the asking screen, its permissions and callback. */
    private var pending: Triple<Activity, Array<out String>, Callback>? = null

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
            pending = Triple(activity, permissions, callback)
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

    /** The settings page opened for [activity] has returned: its request is granted or denied as it now stands. */
    @JvmStatic
    fun onSettingsReturned(activity: Activity) {
        val (asker, permissions, callback) = pending ?: return
        pending = null
        if (asker !== activity) return
        if (isGranted(activity, *permissions)) callback.onGranted() else callback.onDenied()
    }
}
