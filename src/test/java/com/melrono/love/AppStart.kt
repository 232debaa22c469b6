package com.melrono.love

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.melrono.love.ui.activity.LauncherActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: Robolectric hosts the app the way Android would. It launches LauncherActivity from
 * the launcher through the manifest's application, opens each activity the app starts, lets the
 * app run, then prints the screen and dialog that show and writes target/screen.png.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTestBase() {

    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(
            LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        ).setup().get()
        // 20 rounds of 250 ms of looper time and 50 ms of real time, about 5 s of app time, for
        // answers to arrive and the next screens to start.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(50)
            // Only the newest screen's started activity is followed, and each one found replaces
            // activity.
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
            }
        }
        // Only dialog fragments whose dialog is showing are printed and drawn.
        val dialogs = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<DialogFragment>()?.filter { it.dialog?.isShowing == true }.orEmpty()
        println("screen: ${activity.javaClass.simpleName}")
        println("dialog: ${dialogs.joinToString { it.javaClass.simpleName }.ifEmpty { "none" }}")

        val root = activity.window.decorView
        // Sized to the decor view, which setup has laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (dialog in dialogs) {
            // Dialogs are drawn over the screen from the canvas origin.
            dialog.dialog!!.window!!.decorView.draw(canvas)
        }
        // target/ must already exist. Quality 100 is ignored for PNG.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: target/screen.png")
    }
}
