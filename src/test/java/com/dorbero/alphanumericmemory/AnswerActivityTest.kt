/*
 * Robolectric tests for the answer screen, reached the way a user reaches it. Each test builds the
 * main screen, reads the code it shows and taps Start. It then builds AnswerActivity from the
 * intent that tap started, so the answer screen compares against the code that was shown. check
 * types an answer and taps the check button, and assertMarked then verifies the mark text, colour
 * and image, the code now revealed and the button relabelled "Back". Going up relies on
 * ShadowUpActivity from @Config, which turns navigateUpTo into starting the parent and finishing.
 */
package com.dorbero.alphanumericmemory

import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUpActivity::class])
class AnswerActivityTest {

    /**
     * Set by startAnswer; reading it before then throws, because it is lateinit.
     */
    private lateinit var code: String
    private lateinit var controller: ActivityController<AnswerActivity>
    /**
     * These getters ask the controller every time, so after recreate they return the new activity
     * and its views, not the destroyed ones.
     */
    private val activity get() = controller.get()
    private val mark get() = activity.findViewById<TextView>(R.id.textView_mark)
    private val button get() = activity.findViewById<Button>(R.id.button_check)

    /** Opens the answer screen as Start on the main screen does. */
    private fun startAnswer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        code = main.findViewById<TextView>(R.id.textView_codeMain).text.toString()
        click(main.findViewById(R.id.button_start))
        // The intent comes from the main screen's Start tap, so whatever extras it carries reach
        // the answer screen just as they would in the app.
        controller = Robolectric.buildActivity(AnswerActivity::class.java, nextScreen(main, AnswerActivity::class.java)).setup()
    }

    private fun check(answer: String) {
        activity.findViewById<EditText>(R.id.editText_answer).setText(answer)
        click(button)
    }

    private fun assertMarked(text: String, color: Int, drawable: Int) {
        assertEquals(text, mark.text.toString())
        assertEquals(color, mark.currentTextColor)
        assertEquals(drawable, shadowOf(activity.findViewById<ImageView>(R.id.imageView_mark).drawable).createdFromResId)
        assertEquals(code, activity.findViewById<TextView>(R.id.textView_codeAnswer).text.toString())
        assertEquals("Back", button.text.toString())
    }

    @Test
    fun matchingAnswerIsCorrectAndSurvivesRotation() {
        startAnswer()
        // Spaces around the right code must still grade as correct.
        check(" $code ")
        assertMarked("Correct", Color.GREEN, R.drawable.mark_correct)
        // recreate destroys and rebuilds the activity, so the mark, colour, image and button label
        // have to come back from saved state.
        controller.recreate()
        assertMarked("Correct", Color.GREEN, R.drawable.mark_correct)
    }

    @Test
    fun otherAnswerIsWrong() {
        startAnswer()
        check(code + "x")
        assertMarked("Wrong", Color.RED, R.drawable.mark_wrong)
    }

    @Test
    fun emptyAnswerAsksForCode() {
        startAnswer()
        check("")
        assertEquals("Please input the code", ShadowToast.getTextOfLatestToast())
        // An empty mark and a button still reading "Check" show that nothing was graded.
        assertEquals("", mark.text.toString())
        assertEquals("Check", button.text.toString())
    }

    @Test
    fun backButtonAndKeyGoUpToMain() {
        startAnswer()
        check(code)
        // This second tap hits the same button, now labelled Back.
        click(button)
        assertTrue(activity.isFinishing)
        // nextScreen removes the started intent from the queue and asserts it targets
        // MainActivity.
        nextScreen(activity, MainActivity::class.java)

        // startAnswer builds a new main screen and replaces the controller, so the back key is
        // tried on an answer screen that was never checked.
        startAnswer()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        nextScreen(activity, MainActivity::class.java)
    }
}
