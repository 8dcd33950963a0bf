/*
 * Stand-in for the phone the app runs on; Robolectric is its host here. It starts the app from
 * the manifest's launcher activity, follows the activities the app starts (handing results back),
 * answers permission requests as a user who allows them, lets time pass on the main thread while
 * the app's background work runs, and draws a screen to a PNG.
 */
package host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

object Host {
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private val startedBy = HashMap<Activity, Pair<Activity, Intent>>()
    // screens under another one: paused, as on a phone, until they are on top again
    private val paused = HashSet<ActivityController<out Activity>>()

    /** The activity on top: the last one started that is not finishing. */
    val top: Activity? get() = controllers.map { it.get() }.lastOrNull { !it.isFinishing }

    /** A fresh phone: no activities; a device id, as every phone has. */
    fun reset() {
        controllers.clear(); startedBy.clear(); paused.clear()
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    /** Taps the app's icon: starts the launcher activity of the manifest. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
        return start(intent.setClassName(info.packageName, info.name))
    }

    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val controller = Robolectric.buildActivity(cls, intent)
        controllers.add(controller)
        controller.setup().visible()
        idle()
        return controller.get()
    }

    /**
     * Opens the activity that `from` started last (and closes `from` when it finished itself);
     * null when it started none.
     */
    fun follow(from: Activity): Activity? {
        var started = shadowOf(from).nextStartedActivityForResult
        // intents for other apps (the permission dialog, the market) are not this app's screens
        while (started != null && started.intent.component?.packageName != from.packageName) {
            started = shadowOf(from).nextStartedActivityForResult
        }
        started ?: return null
        closeFinished(resumeTop = false)
        controllers.lastOrNull()?.let { if (paused.add(it)) it.pause() }
        val next: Activity = start(started.intent)
        if (started.requestCode >= 0) startedBy[next] = from to started.intent
        return next
    }

    /** Whether the app has started an activity that was not followed yet. */
    fun hasStarted(activity: Activity) =
            shadowOf(activity).peekNextStartedActivityForResult()?.intent?.component?.packageName == activity.packageName

    /** Waits for the activity to start another, and opens that one. */
    fun next(from: Activity): Activity {
        waitFor("a new screen") { hasStarted(from) }
        return follow(from)!!
    }

    /** Turns the phone: the activity is destroyed with its state saved and made anew from it; the new one. */
    fun recreate(activity: Activity): Activity {
        val controller = controllers.first { it.get() === activity }
        controller.recreate()
        idle()
        return controller.get()
    }

    /** Presses back on the top activity; its result, if any, goes back to the one that started it. */
    fun back(activity: Activity) {
        activity.onBackPressed()
        idle()
        deliverResult(activity)
    }

    /** Hands a finished activity's result to the activity that started it for a result. */
    fun deliverResult(activity: Activity) {
        if (!activity.isFinishing) return
        val (parent, intent) = startedBy.remove(activity) ?: return closeFinished()
        val shadow = shadowOf(activity)
        shadowOf(parent).receiveResult(intent, shadow.resultCode, shadow.resultIntent)
        closeFinished()
        idle()
    }

    /** Closes every activity, as when the app's process ends. */
    fun closeAll() {
        controllers.reversed().forEach { it.get().finish() }
        closeFinished()
    }

    private fun closeFinished(resumeTop: Boolean = true) {
        controllers.filter { it.get().isFinishing }.forEach {
            (if (paused.remove(it)) it else it.pause()).stop().destroy()
            controllers.remove(it)
        }
        if (resumeTop) controllers.lastOrNull()?.let { if (paused.remove(it)) it.resume() }
    }

    /** The user allows what the activity asks for. */
    fun allowPermissions(activity: Activity) {
        waitFor("the permission request") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    fun clickDialogButton(which: Int) {
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is android.app.AlertDialog -> dialog.getButton(which).performClick()
            is android.support.v7.app.AlertDialog -> dialog.getButton(which).performClick()
            else -> error("no alert dialog is shown")
        }
        idle()
    }

    /** Picks an item of the list dialog shown last. */
    fun clickDialogItem(index: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        val list = (dialog as? android.support.v7.app.AlertDialog)?.listView ?: (dialog as android.app.AlertDialog).listView
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
        idle()
    }

    /** The text of the toast shown last. */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Runs what is due on the main thread, giving the app's background work a moment. */
    fun idle() {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets time pass on the main thread (timers), in steps of 100 ms. */
    fun pass(millis: Long) {
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(100, left)))
            Thread.sleep(5)
            left -= 100
        }
        idle()
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        idle()
    }

    /** Draws the activity's window into target/screens/<name>.png (in NATIVE graphics mode). */
    fun screenshot(activity: Activity, name: String): File {
        idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
