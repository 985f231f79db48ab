/*
 * Settings screen where the user picks which character types to use (numbers, letters with lower
 * and upper case, special), how many characters to use, and a light/dark theme flag, all kept in
 * the private "shared_prefs" store. onCreate first applies the saved theme. It then loads the
 * stored values into the checkboxes before any listener is attached, so loading never triggers the
 * save logic. Each type checkbox and its label keep the same rule: at least one of numbers,
 * letters and special stays checked, and while letters is on at least one case stays checked.
 * Every type change ends in checkTypes, which greys out the case options when letters is off and
 * writes all six flags through savePrefs. The character count is entered through a numeric dialog
 * and stored under its own key.
 */
package com.dorbero.alphanumericmemory

import android.app.AlertDialog
import android.content.SharedPreferences
import android.graphics.Color.GRAY
import android.os.Bundle
import android.text.InputType
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils

class MySettingsActivity : AppCompatActivity() {
    /**
     * Shared by every load and save method; checkTheme, loadPrefs and savePrefs each reassign it,
     * so saveCharactersValue relies on one of them having run first.
     */
    private var sharedPref: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Rebuilt on each call to charNumberInput, so no dialog state carries over between openings.
     */
    private var builderInputSet: AlertDialog.Builder? = null
    /**
     * Serves as the dialog hint, as the placeholder shown when no valid count is set, and as a
     * value isInputValid rejects, so these three uses must stay in step.
     */
    private val inputLength: String = "Input Length"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mysettings)
        // Runs right after setContentView, so the night mode stored by an earlier visit is applied
        // when the screen opens.
        checkTheme()

        findViewById<Toolbar>(R.id.toolbar_mysettings).let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        //Declare
        val checkBoxNumbers: CheckBox = findViewById(R.id.checkBox_numbers)
        val checkBoxLetters: CheckBox = findViewById(R.id.checkBox_letters)
        val checkBoxLowercase: CheckBox = findViewById(R.id.checkBox_lowercase)
        val checkBoxUppercase: CheckBox = findViewById(R.id.checkBox_uppercase)
        val checkBoxSpecial: CheckBox = findViewById(R.id.checkBox_special)
        val textLength: TextView = findViewById(R.id.textView_length)
        val textCharNumber: TextView = findViewById(R.id.textView_charNumber)
        val textNumbers: TextView = findViewById(R.id.textView_numbers)
        val textLetters: TextView = findViewById(R.id.textView_letters)
        val textLowercase: TextView = findViewById(R.id.textView_lowercase)
        val textUppercase: TextView = findViewById(R.id.textView_uppercase)
        val textSpecial: TextView = findViewById(R.id.textView_special)
        val checkBoxTheme: CheckBox = findViewById(R.id.checkBox_theme)
        val textTheme: TextView = findViewById(R.id.textView_theme)

        //Load saved values
        loadPrefs()
        // Runs once after loading so the case options start enabled or disabled to match the
        // letters box; it also saves the loaded values back.
        checkTypes()

        //Input character number
        textLength.setOnClickListener {
            // The label and the number beside it open the same dialog, so either can be tapped.
            charNumberInput()
        }

        textCharNumber.setOnClickListener {
            charNumberInput()
        }

        //Check which character type is being used
        //Numbers
        textNumbers.setOnClickListener {
            // Setting isChecked in code also fires the checkbox's own change listener when the
            // state really changes, so the same rule is applied there too.
            checkBoxNumbers.isChecked = !checkBoxNumbers.isChecked
            // Keeps at least one of numbers, letters and special selected. With only numbers
            // checked, unchecking it sets it straight back to true.
            if(!checkBoxNumbers.isChecked && !checkBoxLetters.isChecked && !checkBoxSpecial.isChecked) {
                checkBoxNumbers.isChecked = true
            }
            checkTypes()
        }

        checkBoxNumbers.setOnCheckedChangeListener { _, _ ->
            if(!checkBoxNumbers.isChecked && !checkBoxLetters.isChecked && !checkBoxSpecial.isChecked) {
                checkBoxNumbers.isChecked = true
            }
            checkTypes()
        }

        //Letters
        textLetters.setOnClickListener {
            checkBoxLetters.isChecked = !checkBoxLetters.isChecked
            if(!checkBoxNumbers.isChecked && !checkBoxLetters.isChecked && !checkBoxSpecial.isChecked) {
                checkBoxLetters.isChecked = true
            }
            checkTypes()
        }
        checkBoxLetters.setOnCheckedChangeListener { _, _ ->
            if(!checkBoxNumbers.isChecked && !checkBoxLetters.isChecked && !checkBoxSpecial.isChecked) {
                checkBoxLetters.isChecked = true
            }
            checkTypes()
        }

        //Lowercase
        textLowercase.setOnClickListener {
            checkBoxLowercase.isChecked = !checkBoxLowercase.isChecked
            if(!checkBoxLowercase.isChecked && !checkBoxUppercase.isChecked) {
                // Re-checks this case only while letters is on. With letters off, both cases may
                // stay unchecked, and they are disabled anyway by checkTypes.
                checkBoxLowercase.isChecked = checkBoxLetters.isChecked
            }
            checkTypes()
        }
        checkBoxLowercase.setOnCheckedChangeListener { _, _ ->
            if(!checkBoxLowercase.isChecked && !checkBoxUppercase.isChecked) {
                checkBoxLowercase.isChecked = checkBoxLetters.isChecked
            }
            checkTypes()
        }

        //Uppercase
        textUppercase.setOnClickListener {
            checkBoxUppercase.isChecked = !checkBoxUppercase.isChecked
            if(!checkBoxLowercase.isChecked && !checkBoxUppercase.isChecked) {
                checkBoxUppercase.isChecked = checkBoxLetters.isChecked
            }
            checkTypes()
        }
        checkBoxUppercase.setOnCheckedChangeListener { _, _ ->
            if(!checkBoxLowercase.isChecked && !checkBoxUppercase.isChecked) {
                checkBoxUppercase.isChecked = checkBoxLetters.isChecked
            }
            checkTypes()
        }

        //Special
        textSpecial.setOnClickListener {
            checkBoxSpecial.isChecked = !checkBoxSpecial.isChecked
            if(!checkBoxNumbers.isChecked && !checkBoxLetters.isChecked && !checkBoxSpecial.isChecked) {
                checkBoxSpecial.isChecked = true
            }
            checkTypes()
        }

        checkBoxSpecial.setOnCheckedChangeListener { _, _ ->
            if(!checkBoxNumbers.isChecked && !checkBoxLetters.isChecked && !checkBoxSpecial.isChecked) {
                checkBoxSpecial.isChecked = true
            }
            checkTypes()
        }

        //Theme
        textTheme.setOnClickListener {
            checkBoxTheme.isChecked = !checkBoxTheme.isChecked
            // A checked theme box means light mode (MODE_NIGHT_NO) and an unchecked box means dark
            // mode, matching checkTheme and the default of true.
            if (checkBoxTheme.isChecked) {
                setDefaultNightMode(MODE_NIGHT_NO)
            } else {
                setDefaultNightMode(MODE_NIGHT_YES)
            }
            savePrefs()
        }

        checkBoxTheme.setOnCheckedChangeListener { _, _ ->
            if (checkBoxTheme.isChecked) {
                setDefaultNightMode(MODE_NIGHT_NO)
            } else {
                setDefaultNightMode(MODE_NIGHT_YES)
            }
            savePrefs()
        }
    }

    private fun charNumberInput() {
        // Builds a fresh dialog with a numeric text field; Ok validates the entry and hands it to
        // checkCharacters, and Cancel does nothing.
        builderInputSet = AlertDialog.Builder(this)
        val text = EditText(this)
        text.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        text.hint = inputLength
        text.setHintTextColor(GRAY)
        // Brings up a number keyboard for the field.
        text.inputType = InputType.TYPE_CLASS_NUMBER
        builderInputSet?.setTitle("Characters")

        // The text is read only when Ok is pressed. An empty or "0" entry shows a toast and leaves
        // the stored count unchanged.
        builderInputSet?.setPositiveButton("Ok") { _, _ ->
            if(isInputValid(text.text.toString())) {
                checkCharacters(text.text.toString())
            } else {
                Toast.makeText(this, "Please input a valid number", Toast.LENGTH_SHORT).show()
            }
        }

        builderInputSet?.setNegativeButton("Cancel") { _, _ ->
            //Do nothing
        }

        builderInputSet!!.setView(text)

        builderInputSet!!.create().show()
    }

    private fun saveCharactersValue(codeNum: String) {
        // Uses whatever sharedPref the last load or save set; because of the safe calls, a null
        // sharedPref means nothing is written.
        editor = sharedPref?.edit()
        editor?.putString("saved_characters", codeNum)
        editor?.apply()
        editor?.commit()
    }

    private fun checkCharacters(codeNum: String) {
        val textCharNumber: TextView = findViewById(R.id.textView_charNumber)
        // Stores the text as typed when it is 1 to 99; for example "007" becomes 7.0, passes, and
        // is saved as "007". An entry of "150" is cut down to "99".
        if(isInputValid(codeNum) && codeNum.toDouble() > 0) {
            if(codeNum.toDouble() > 99) {
                saveCharactersValue("99")
                textCharNumber.text = "99"
            } else {
                saveCharactersValue(codeNum)
                textCharNumber.text = codeNum
            }
        } else if(!isInputValid(textCharNumber.text.toString())) {
            // Reached for entries such as "00", which pass isInputValid but are not above 0. The
            // label falls back to the placeholder only if it does not already show a valid count.
            textCharNumber.text = inputLength
        }
    }

    private fun isInputValid(x: String): Boolean {
        // Only text checks: it rejects exactly "0", the empty string and the placeholder text.
        // Values such as "00" pass and are then range-checked by checkCharacters.
        return x != "0" && x != "" && x != inputLength
    }

    private fun savePrefs() {
        val checkBoxNumbers: CheckBox = findViewById(R.id.checkBox_numbers)
        val checkBoxLetters: CheckBox = findViewById(R.id.checkBox_letters)
        val checkBoxUppercase: CheckBox = findViewById(R.id.checkBox_uppercase)
        val checkBoxLowercase: CheckBox = findViewById(R.id.checkBox_lowercase)
        val checkBoxSpecial: CheckBox = findViewById(R.id.checkBox_special)
        val checkBoxTheme: CheckBox = findViewById(R.id.checkBox_theme)
        // Writes all six flags together on every call, so a single change rewrites the full set.
        sharedPref = getSharedPreferences("shared_prefs", MODE_PRIVATE)
        editor = sharedPref?.edit()
        editor?.putBoolean("saved_numbers", checkBoxNumbers.isChecked)
        editor?.putBoolean("saved_letters", checkBoxLetters.isChecked)
        editor?.putBoolean("saved_uppercase", checkBoxUppercase.isChecked)
        editor?.putBoolean("saved_lowercase", checkBoxLowercase.isChecked)
        editor?.putBoolean("saved_special", checkBoxSpecial.isChecked)
        editor?.putBoolean("saved_theme", checkBoxTheme.isChecked)
        editor?.apply()
        editor?.commit()
    }

    private fun loadPrefs() {
        val checkBoxNumbers: CheckBox = findViewById(R.id.checkBox_numbers)
        val checkBoxLetters: CheckBox = findViewById(R.id.checkBox_letters)
        val checkBoxUppercase: CheckBox = findViewById(R.id.checkBox_uppercase)
        val checkBoxLowercase: CheckBox = findViewById(R.id.checkBox_lowercase)
        val checkBoxSpecial: CheckBox = findViewById(R.id.checkBox_special)
        val textCharNumber: TextView = findViewById(R.id.textView_charNumber)
        val checkBoxTheme: CheckBox = findViewById(R.id.checkBox_theme)
        sharedPref = getSharedPreferences("shared_prefs", MODE_PRIVATE)
        if(sharedPref != null) {
            // The defaults cover a first run: 5 characters, numbers and lowercase letters on,
            // uppercase and special off, and light theme on.
            textCharNumber.text = sharedPref!!.getString("saved_characters", "5")
            checkBoxNumbers.isChecked = sharedPref!!.getBoolean("saved_numbers", true)
            checkBoxLetters.isChecked = sharedPref!!.getBoolean("saved_letters", true)
            checkBoxUppercase.isChecked = sharedPref!!.getBoolean("saved_uppercase", false)
            checkBoxLowercase.isChecked = sharedPref!!.getBoolean("saved_lowercase", true)
            checkBoxSpecial.isChecked = sharedPref!!.getBoolean("saved_special", false)
            checkBoxTheme.isChecked = sharedPref!!.getBoolean("saved_theme", true)
        }
    }

    private fun checkTypes() {
        val checkBoxLetters: CheckBox = findViewById(R.id.checkBox_letters)
        val textUppercase: TextView = findViewById(R.id.textView_uppercase)
        val checkBoxUppercase: CheckBox = findViewById(R.id.checkBox_uppercase)
        val textLowercase: TextView = findViewById(R.id.textView_lowercase)
        val checkBoxLowercase: CheckBox = findViewById(R.id.checkBox_lowercase)

        // The letters box controls whether both case checkboxes and their labels can be used; the
        // case values are kept while they are disabled.
        checkBoxUppercase.isEnabled = checkBoxLetters.isChecked
        textUppercase.isEnabled = checkBoxLetters.isChecked
        checkBoxLowercase.isEnabled = checkBoxLetters.isChecked
        textLowercase.isEnabled = checkBoxLetters.isChecked

        // Each type change is saved right away, so leaving the screen by any route keeps the
        // latest choices.
        savePrefs()
    }

    private fun checkTheme() {
        sharedPref = getSharedPreferences("shared_prefs", MODE_PRIVATE)
        // A missing key reads as true, so the app starts in light mode until the theme box is
        // unchecked.
        if(sharedPref!!.getBoolean("saved_theme", true)) {
            setDefaultNightMode(MODE_NIGHT_NO)
        } else {
            setDefaultNightMode(MODE_NIGHT_YES)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the normal back handling, NavUtils moves up to this activity's parent within the
        // same task.
        upToMain()
    }

    private fun upToMain() {
        NavUtils.navigateUpFromSameTask(this)
    }
}
