/*
 * Robolectric tests for the settings screen, opened through the main screen's menu. They check the
 * loaded defaults and the length dialog. They also check the rules that keep the checkbox
 * combination valid, and that saved choices shape the code a new main screen generates. The theme
 * box switches AppCompat's default night mode and saves the choice, and each of the three screens
 * reapplies that saved mode when it is created.
 */
package com.dorbero.alphanumericmemory

import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MySettingsActivityTest {

    /** Opens the settings screen through the main screen's menu. */
    private fun openSettings(): ActivityController<MySettingsActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        // The settings screen is built from the intent the menu item started, as it would be in
        // the app.
        return Robolectric.buildActivity(MySettingsActivity::class.java, nextScreen(main, MySettingsActivity::class.java)).setup()
    }

    /**
     * A shorthand for finding a checkbox by id on the settings screen.
     */
    private fun MySettingsActivity.box(id: Int) = findViewById<CheckBox>(id)

    @Test
    fun settingsLoadRulesAndSaveIntoNextCode() {
        val settings = openSettings().get()
        val count = settings.findViewById<TextView>(R.id.textView_charNumber)
        assertEquals("5", count.text.toString())
        val boxes = listOf(R.id.checkBox_numbers, R.id.checkBox_letters, R.id.checkBox_lowercase,
            R.id.checkBox_uppercase, R.id.checkBox_special, R.id.checkBox_theme)
        // The expected defaults are numbers, letters, lowercase and theme on, and uppercase and
        // special off, in the order of the list above.
        assertEquals(listOf(true, true, true, false, false, true), boxes.map { settings.box(it).isChecked })

        click(settings.findViewById(R.id.textView_length))
        // Tapping either the length label or the count opens the same dialog, and an entry far
        // past 99 becomes 99.
        answerDialog(latestDialog("Characters"), "15000000000000000000")
        assertEquals("99", count.text.toString())
        click(count)
        // An empty entry is rejected with a toast, and the saved length stays "99".
        answerDialog(latestDialog("Characters"), "")
        assertEquals("Please input a valid number", ShadowToast.getTextOfLatestToast())
        assertEquals("99", savedPrefs().getString("saved_characters", null))

        // While letters is on, one case stays on.
        click(settings.box(R.id.checkBox_lowercase))
        // Uppercase is off, so unchecking lowercase would leave letters with no case, and the tap
        // is refused.
        assertTrue(settings.box(R.id.checkBox_lowercase).isChecked)
        // One of numbers, letters and special always stays on.
        click(settings.box(R.id.checkBox_numbers))
        // Tapping a label acts on its box. With numbers and special off, letters is the only kind
        // left, so it stays checked.
        click(settings.findViewById(R.id.textView_letters))
        assertTrue(settings.box(R.id.checkBox_letters).isChecked)
        // Special only: the case boxes are greyed out while letters is off.
        click(settings.findViewById(R.id.textView_special))
        click(settings.box(R.id.checkBox_letters))
        assertFalse(settings.box(R.id.checkBox_letters).isChecked)
        assertFalse(settings.box(R.id.checkBox_lowercase).isEnabled)
        assertFalse(settings.findViewById<TextView>(R.id.textView_uppercase).isEnabled)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val code = main.findViewById<TextView>(R.id.textView_codeMain).text.toString()
        // The new main screen reads the saved settings, so its code is 99 characters drawn only
        // from the special set.
        assertTrue(code, code.matches(Regex("[!@#$%^&*()_]{99}")))
    }

    @Test
    fun themeBoxSwitchesNightModeThatEachScreenApplies() {
        // Each switch of night mode recreates the open screens, so the controller holds the current one.
        val settings = openSettings()
        // Unchecking the theme box turns night mode on and saves false.
        click(settings.get().box(R.id.checkBox_theme))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertFalse(savedPrefs().getBoolean("saved_theme", true))

        // For each screen, night mode is reset to off and the screen is created; finding it back
        // on shows that the screen applies the saved theme during creation.
        for (screen in listOf(MainActivity::class.java, AnswerActivity::class.java, MySettingsActivity::class.java)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            Robolectric.buildActivity(screen).setup().close()
            assertEquals(screen.name, AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        }

        // Tapping the theme label checks the box again, turning night mode off and saving true.
        click(settings.get().findViewById(R.id.textView_theme))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertTrue(savedPrefs().getBoolean("saved_theme", false))
    }
}
