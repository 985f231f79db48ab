/*
 * Robolectric tests for the main screen, plus top-level helpers that the other test files in this
 * package also use. click taps a view, then idles the main looper so that work the tap posted has
 * finished before any assertion. latestDialog and nextScreen fetch the last dialog or started
 * intent and check its title or target class, and answerDialog fills a dialog's text field and
 * confirms it. The tests cover the random code and its length dialog, the length saved in the
 * "shared_prefs" file, the About and Review dialogs, and the double back press that exits.
 */
package com.dorbero.alphanumericmemory

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Taps a view and runs what it posts, as the main thread would. */
fun click(view: View) {
    view.performClick()
    // Under Robolectric's paused looper, posted work waits until the looper is idled, so without
    // this a dialog or toast from the tap may not exist yet.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The dialog shown last, checked by its title. */
fun latestDialog(title: String): AlertDialog {
    // Returns the most recent dialog of any kind, so the title check catches a stale or unexpected
    // dialog.
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals(title, shadowOf(dialog).title)
    return dialog
}

/** Types text into the dialog's number field and presses its Ok button. */
fun answerDialog(dialog: AlertDialog, text: String) {
    (shadowOf(dialog).view as EditText).setText(text)
    click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
}

/** The screen that the activity started last, checked by its class. */
fun nextScreen(activity: Activity, screen: Class<*>): Intent {
    // Each call takes one started intent off the activity's queue, so a later call sees the next
    // start.
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return intent
}

/**
 * Opens the preferences file whose "saved_characters" and "saved_theme" entries the tests compare
 * against.
 */
fun savedPrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    // JUnit makes a new instance of the class for each test, so each test gets a fresh controller
    // and calls setup itself.
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val activity get() = controller.get()
    private val code get() = activity.findViewById<TextView>(R.id.textView_codeMain).text.toString()

    @Test
    fun launcherOpensWithCode() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val code = activity.findViewById<TextView>(R.id.textView_codeMain).text.toString()
        println("MainActivity shows the code $code")
        // Five lowercase letters or digits, which matches the default settings checked in
        // MySettingsActivityTest.
        assertTrue(code, code.matches(Regex("[a-z0-9]{5}")))
        assertTrue(activity.findViewById<Button>(R.id.button_start).isEnabled)
    }

    @Test
    fun codeDialogGivesNewCodeAndLengthThatSurvivesRotation() {
        controller.setup()
        val codeView = activity.findViewById<TextView>(R.id.textView_codeMain)
        val first = code
        click(codeView)
        // The positive button gives a new code of the same length, 5.
        click(latestDialog("Code").getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(5, code.length)
        assertNotEquals(first, code)

        click(codeView)
        click(latestDialog("Code").getButton(AlertDialog.BUTTON_NEGATIVE))
        answerDialog(latestDialog("Characters"), "12")
        assertEquals(12, code.length)
        assertEquals("12", savedPrefs().getString("saved_characters", null))

        click(codeView)
        click(latestDialog("Code").getButton(AlertDialog.BUTTON_NEGATIVE))
        // 25000000000000000000 is beyond the Long range, yet the length becomes 99 and "99" is
        // saved, so an oversized entry is capped rather than rejected.
        answerDialog(latestDialog("Characters"), "25000000000000000000")
        assertEquals(99, code.length)
        assertEquals("99", savedPrefs().getString("saved_characters", null))

        val kept = code
        // The code must come back unchanged after recreate, not be generated again.
        controller.recreate()
        assertEquals(kept, code)
    }

    @Test
    fun invalidLengthKeepsCode() {
        controller.setup()
        val before = code
        click(activity.findViewById(R.id.textView_codeMain))
        click(latestDialog("Code").getButton(AlertDialog.BUTTON_NEGATIVE))
        // Zero is rejected with a toast, and both the code and the stored length "5" stay as they
        // were.
        answerDialog(latestDialog("Characters"), "0")
        assertEquals("Please input a valid number", ShadowToast.getTextOfLatestToast())
        assertEquals(before, code)
        assertEquals("5", savedPrefs().getString("saved_characters", null))
    }

    @Test
    fun aboutShowsNameVersionAndMaker() {
        controller.setup()
        shadowOf(activity).clickMenuItem(R.id.action_about)
        val message = shadowOf(latestDialog("About")).message.toString()
        assertEquals("Alphanumeric Memory\n\nVersion 2.4\n\nExample Studio", message)
    }

    @Test
    fun logoOpensStorePage() {
        controller.setup()
        click(activity.findViewById(R.id.imageView_logo))
        click(latestDialog("Review").getButton(AlertDialog.BUTTON_POSITIVE))
        // Robolectric does not check for handlers by default, so the market: intent is recorded as
        // started.
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=com.dorbero.alphanumericmemory"), market.data)

        // Where nothing handles market: links, the web page opens instead.
        val app = RuntimeEnvironment.getApplication()
        // With activity checking on, starting an intent that nothing resolves throws; only the web
        // intent is given a resolver, so the market: link fails and the app falls back to the web
        // page.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorbero.alphanumericmemory"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        click(activity.findViewById(R.id.imageView_logo))
        click(latestDialog("Review").getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        controller.setup()
        // Setting backPressedTime to 0 makes this press count as the first, whatever earlier
        // presses set it to.
        backPressedTime = 0
        activity.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        backPressedTime -= 2001 // the first press was more than two seconds ago
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // This third press comes right after the second, so it exits within two seconds.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
