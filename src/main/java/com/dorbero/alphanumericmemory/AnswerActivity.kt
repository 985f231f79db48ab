/*
 * Shows an answer screen: the expected code arrives in the launching intent under
 * AlarmClock.EXTRA_MESSAGE, the user types a guess, and the screen marks it correct or wrong and
 * reveals the code. The result lives in the two file-level variables answered and answerUser,
 * which onCreate resets, restoreState refills after recreation, and markAnswer reads to draw the
 * mark. The check button works in two stages: the first press grades through checkAnswer and
 * relabels the button to back, and the next press navigates up. When the intent flag extra_code
 * and the saved_check preference are both true, a text watcher marks a matching entry correct
 * while typing, without a press.
 */
package com.dorbero.alphanumericmemory

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.provider.AlarmClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils

/**
 * Top-level, so one value is shared by every instance of this screen in the process; onCreate
 * clears it before restoring saved state.
 */
var answered = false
/**
 * Trimmed user entry that markAnswer compares with the code; only checkAnswer and restoreState set
 * it, so a match found by the text watcher leaves it unchanged.
 */
var answerUser: String = ""

class AnswerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer)

        checkTheme()

        sharedPref = getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)

        val textViewCodeAnswer: TextView = findViewById(R.id.textView_codeAnswer)
        val editTextAnswer: EditText = findViewById(R.id.editText_answer)
        val buttonCheck: Button = findViewById(R.id.button_check)
        val textViewMark: TextView = findViewById(R.id.textView_mark)
        val imageViewMark: ImageView = findViewById(R.id.imageView_mark)

        // get the code string from the intent
        val code = intent.getStringExtra(AlarmClock.EXTRA_MESSAGE)

        // called when the check button is clicked
        buttonCheck.setOnClickListener {
            startCheck()
        }

        editTextAnswer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {}
            // Compares the raw, untrimmed text on every edit and acts only on an exact match, e.g.
            // code A1B2 matches A1B2 but not "A1B2 ", which only the check button accepts after
            // trimming; a mismatch changes nothing, so no wrong mark appears while typing.
            override fun afterTextChanged(s: Editable?) {
                if (intent.getBooleanExtra("extra_code", false)) {
                    if (sharedPref!!.getBoolean("saved_check", false)) {
                        if (code.toString() == editTextAnswer.text.toString()) {
                            textViewMark.text = getString(R.string.correct)
                            textViewMark.setTextColor(Color.GREEN)
                            imageViewMark.setImageResource(R.drawable.mark_correct)
                            textViewCodeAnswer.text = code.toString()
                            // hide the keyboard
                            hideKeyboard(editTextAnswer)
                            // hide the keyboard when the done button on the keyboard is pressed
                            editTextAnswer.onDone { hideKeyboard(editTextAnswer) }
                            buttonCheck.text = getString(R.string.back)
                            answered = true
                        }
                    }
                }
            }
        })

        val toolbar: Toolbar = findViewById(R.id.toolbar_answer)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Reset before restoreState so a fresh launch starts unanswered even if an earlier screen
        // left answered true; on recreation the bundle then overrides it.
        answered = false
        textViewCodeAnswer.text = ""
        editTextAnswer.isFocusable = true
        editTextAnswer.isFocusableInTouchMode = true

        restoreState(savedInstanceState)
        // Redraws the mark and the revealed code after recreation when the restored answered is
        // true; on a fresh launch it does nothing.
        markAnswer()

        if (!answered) {
            // show the keyboard
            showKeyboard(editTextAnswer)
            editTextAnswer.requestFocus()
        }
    }

    /**
     * Stores whether the code was answered and that an attempt happened, under the preference keys
     * saved_answered and saved_attempt.
     */
    private fun savePrefs() {
        editor = sharedPref?.edit()
        editor?.putBoolean("saved_answered", answered)
        editor?.putBoolean("saved_attempt", true)
        editor?.apply()
        editor?.commit()
    }

    /**
     * Routes a button press: when the label reads back, checkAnswer navigates up; any non-empty
     * entry that differs from the input_code string is graded; an empty entry or one equal to that
     * string gets a toast instead.
     */
    private fun startCheck() {
        val editTextAnswer: EditText = findViewById(R.id.editText_answer)
        val buttonCheck: Button = findViewById(R.id.button_check)

        if (buttonCheck.text == getString(R.string.back))
            checkAnswer()
        else if (answered && editTextAnswer.text.toString() != "" &&
                editTextAnswer.text.toString() != getString(R.string.input_code)) {
            checkAnswer()
        } else if (editTextAnswer.text.toString() != "" &&
                editTextAnswer.text.toString() != getString(R.string.input_code)) {
            checkAnswer()
        } else if (editTextAnswer.text.toString() == "" ||
                editTextAnswer.text.toString() == getString(R.string.input_code)) {
            Toast.makeText(this, "Please input the code", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sets the button label from answered: back after grading, check before.
     */
    private fun checkButton() {
        val buttonCheck: Button = findViewById(R.id.button_check)

        if (answered) {
            buttonCheck.text = getString(R.string.back)
        } else {
            buttonCheck.text = getString(R.string.check)
        }
    }

    // called when the check button is clicked
    private fun checkAnswer() {
        val buttonCheck: Button = findViewById(R.id.button_check)
        val editTextAnswer: EditText = findViewById(R.id.editText_answer)

        // The button label doubles as the stage flag, so the same button grades once and then
        // leaves.
        if (buttonCheck.text == getString(R.string.back)) {
            upToMain()
        } else {
            answered = true
            // get the string from the edit text
            answerUser = editTextAnswer.text.toString().trim()
            markAnswer()
        }
    }

    private fun markAnswer() {
        if (answered) {
            // get the code string from the intent
            val code = intent.getStringExtra(AlarmClock.EXTRA_MESSAGE)
            val buttonCheck: Button = findViewById(R.id.button_check)
            // change the text of textViewMark depending on whether the user's input is correct or not
            val textViewMark: TextView = findViewById(R.id.textView_mark)
            val imageViewMark: ImageView = findViewById(R.id.imageView_mark)
            val textViewCodeAnswer: TextView = findViewById(R.id.textView_codeAnswer)
            val editTextAnswer: EditText = findViewById(R.id.editText_answer)

            // If the intent carries no code, toString on null yields the text null, so any real
            // entry is marked wrong.
            if (code.toString() == answerUser) {
                textViewMark.text = getString(R.string.correct)
                textViewMark.setTextColor(Color.GREEN)
                imageViewMark.setImageResource(R.drawable.mark_correct)
            } else {
                textViewMark.text = getString(R.string.wrong)
                textViewMark.setTextColor(Color.RED)
                imageViewMark.setImageResource(R.drawable.mark_wrong)
            }
            // The code is revealed whether the answer was right or wrong.
            textViewCodeAnswer.text = code.toString()
            // hide the keyboard
            hideKeyboard(editTextAnswer)
            // hide the keyboard when the done button on the keyboard is pressed
            editTextAnswer.onDone { hideKeyboard(editTextAnswer) }
            buttonCheck.text = getString(R.string.back)
        }
    }

    // takes a view. Hides the keyboard
    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // takes a view. Shows the keyboard
    private fun showKeyboard(view: View) {
        val imm = view.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's current visibility rather than targeting the given
        // view; the view is used only to reach the service.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

    }

    // takes a function. Called when the done button on the keyboard is pressed
    private fun EditText.onDone(callback: () -> Unit) {
        // Makes the field single-line with a Done action; the listener returns false, leaving the
        // event unconsumed so the default editor handling still runs after the callback.
        imeOptions = EditorInfo.IME_ACTION_DONE
        maxLines = 1
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callback.invoke()
            }
            false
        }
    }

    private fun checkTheme() {
        sharedPref = getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
        // saved_theme defaults to true, which selects light mode; false selects night mode,
        // applied app-wide through AppCompatDelegate.
        if (sharedPref!!.getBoolean("saved_theme", true))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones restoreState reads.
        outState.putBoolean("stateAnswered", answered)
        outState.putString("stateAnswerUser", answerUser)
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            answered = savedInstanceState.getBoolean("stateAnswered")
            // A missing string becomes the text null through toString.
            answerUser = savedInstanceState.getString("stateAnswerUser").toString()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // when the back button is pressed
    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling and also navigates to the parent activity.
        upToMain()
    }

    private fun upToMain() {
        // Navigates up to the parent activity declared for this one.
        NavUtils.navigateUpFromSameTask(this)
    }
}
