/*
 * Lets the user generate a random code of a chosen length, shows it on the main screen and sends
 * it on to AnswerActivity. The code is kept in a TextView, and the "Input Length" placeholder
 * doubles as a marker for "no code yet", so isInputValid treats that text, "" and "0" as invalid.
 * A requested length flows from a dialog through genCode to checkAlphanumeric, which caps it at 99
 * and saves it to shared preferences, and then to generateAlphanumeric, which draws characters
 * from a pool built from preference flags. Dialog builders, the preferences handle and the current
 * length are top-level vars shared by every method.
 */
package com.dorbero.alphanumericmemory

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.AlarmClock
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

var builderAbout: AlertDialog.Builder? = null

var builderReview: AlertDialog.Builder? = null

var builderOptions: AlertDialog.Builder? = null

var builderInput: AlertDialog.Builder? = null

/**
 * Placeholder shown when no code exists; comparisons against it decide whether the text view holds
 * a real code.
 */
var inputLength = "Input Length"

var codeString = ""

var editor: SharedPreferences.Editor? = null

var sharedPref: SharedPreferences? = null

/**
 * Current code length as a string, loaded from "saved_characters" in onCreate and rewritten on
 * each generation; checkAlphanumeric caps it at "99".
 */
var codeNumber ="5"

/**
 * Time of the last back press in milliseconds, compared in onBackPressed to detect a double press.
 */
var backPressedTime: Long = 0

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        checkTheme()
        sharedPref = getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
        val codeText = findViewById<TextView>(R.id.textView_codeMain)
        val startButton = findViewById<Button>(R.id.button_start)
        val imageView = findViewById<ImageView>(R.id.imageView_logo)
        val myToolBar = findViewById<Toolbar>(R.id.toolbar_main)
        setSupportActionBar(myToolBar)
        builderAbout = AlertDialog.Builder(this)
        builderReview = AlertDialog.Builder(this)
        startButton.setOnClickListener{
            if (isInputValid(codeText.text.toString()))
                startAnswer(codeText.text.toString())
        }

        imageView.setOnClickListener{
            reviewApp()
        }

        codeText.setOnClickListener{
            if (isInputValid(codeText.text.toString()) && isInputValid(codeNumber))
                optionCharacters()
            else
                charNumberInput()
        }

        // Starts from the placeholder so checkPrevCode generates a fresh code unless a rotated
        // instance restores one.
        codeText.text = inputLength
        startButton.isEnabled = false
        // Must run before checkPrevCode, so that genCode uses the stored length rather than the
        // default "5".
        saveCharactersValue(sharedPref!!.getString("saved_characters", "5").toString())
        checkPrevCode(savedInstanceState)
    }

    private fun checkTheme() {
        sharedPref = getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
        val lightTheme = sharedPref!!.getBoolean("saved_theme", true)
        if (lightTheme)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    private fun checkPrevCode(savedInstanceState: Bundle?) {
        val codeText = findViewById<TextView>(R.id.textView_codeMain)
        val startButton = findViewById<Button>(R.id.button_start)
        // After rotation, the code saved in onSaveInstanceState is put back, so the user keeps the
        // same code instead of getting a new one.
        if (savedInstanceState != null) { // rotation changes
            codeString  = savedInstanceState.getString("stateCodeString").toString()
            codeText.text = codeString
        }
        // A restored code only needs the start button enabled; otherwise a new code of the saved
        // length is generated.
        if (isInputValid(codeText.text.toString()))
            startButton.isEnabled = true
        else
            genCode(codeNumber)
    }

    // Alert dialog to review app
    private fun reviewApp() {
        builderReview?.setMessage("Rate the app - " + "\u2b50\u2b50\u2b50\u2b50\u2b50")
            ?.setTitle("Review")
            ?.setPositiveButton("Ok") { _, _ ->
                val uri = Uri.parse("market://details?id=$packageName")
                val gotoMarket = Intent(Intent.ACTION_VIEW, uri)
                gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                // If no app can open the market URI, the store's web page is opened instead.
                try {
                    startActivity(gotoMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
                }
            }
        builderReview?.setNegativeButton("Cancel") { _, _ -> }
        builderReview!!.create().show()
    }

    /**
     * Shown when a valid code is already displayed: "New" regenerates at the current length,
     * "Length" opens the length input dialog.
     */
    private fun optionCharacters() {
        builderOptions = AlertDialog.Builder(this)
        builderOptions?.setTitle("Code")
        builderOptions?.setPositiveButton("New") { _, _ ->
            genCode(codeNumber)
        }
        builderOptions?.setNegativeButton("Length"){ _, _ ->
            charNumberInput()
        }
        builderOptions!!.create().show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val codeText = findViewById<TextView>(R.id.textView_codeMain)
        super.onSaveInstanceState(outState)
        outState.putString("stateCodeNumber", codeNumber)
        outState.putString("stateCodeString", codeText.text.toString())
    }

    private fun charNumberInput() {
        builderInput = AlertDialog.Builder(this)
        val input = EditText(this)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        input.layoutParams = layoutParams
        input.hint = inputLength
        input.setHintTextColor(Color.GRAY)
        // Number input only allows digits, so isInputValid just has to reject empty and "0";
        // values above 99 are capped later in checkAlphanumeric.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        builderInput?.setTitle("Characters")
        builderInput?.setPositiveButton("Ok") { _, _ ->
            if (isInputValid(input.text.toString())) {
                genCode(input.text.toString())
            }
            else
                Toast.makeText(this, "Please input a valid number", Toast.LENGTH_SHORT).show()
        }
        builderInput?.setNegativeButton("Cancel") { _, _ -> }
        builderInput!!.setView(input)
        builderInput!!.create().show()
    }

    /**
     * A valid length replaces the code and enables start. An invalid one resets to the placeholder
     * only when no valid code is shown, so a bad entry keeps any existing code.
     */
    private fun genCode(x: String) {
        val codeText = findViewById<TextView>(R.id.textView_codeMain)
        val startButton = findViewById<Button>(R.id.button_start)
        if (isInputValid(x)) {
            val codeNew = checkAlphanumeric(x)
            // checkAlphanumeric returns "" when it generates nothing, and this check keeps that
            // from overwriting the text.
            if (codeNew != "" && codeNew != inputLength) {
                codeText.text = codeNew
                startButton.isEnabled = true
            }
        } else if (!isInputValid(codeText.text.toString())){
            codeText.text = inputLength
            startButton.isEnabled = false
        }
    }

    /**
     * "00" passes this check; checkAlphanumeric catches it with its numeric greater-than-zero
     * test.
     */
    private fun isInputValid(x: String): Boolean {
        return x != "0" && x != "" && x != inputLength
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_about -> {
                builderAbout?.setMessage("Alphanumeric Memory\n\nVersion 2.4\n\nExample Studio")?.setTitle("About")?.setNeutralButton("Ok", null)
                builderAbout!!.create().show()
            }
            R.id.action_settings -> {
                val intent = Intent(this, MySettingsActivity::class.java)
                // Opens the settings screen, whose letter, case, number and special flags change
                // the pool used by generateAlphanumeric.
                intent.putExtra("extra_code", false)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    /**
     * Writes to the shared top-level editor; each generation saves the length, so it is used again
     * at the next startup.
     */
    private fun saveCharactersValue(x: String) {
        codeNumber = x
        editor = sharedPref?.edit()
        editor?.putString("saved_characters", x)
        editor?.apply()
        editor?.commit()
    }

    private fun checkAlphanumeric(codeNum: String): String {
        val codeText = findViewById<TextView>(R.id.textView_codeMain)
        val startButton = findViewById<Button>(R.id.button_start)
        var tempCode = ""

        // The numeric check catches all-zero strings such as "00". For example, "150" becomes
        // 150.0 > 99, so "99" is saved and a 99-character code is built, while "12" is saved as is
        // and gives 12 characters.
        if (isInputValid(codeNum) && codeNum.toDouble() > 0) {
            when {
                codeNum.toDouble() > 99 -> {
                    saveCharactersValue("99")
                    tempCode = generateAlphanumeric("99".toLong())
                }
                else -> {
                    saveCharactersValue(codeNum)
                    tempCode = generateAlphanumeric(codeNum.toLong())
                }
            }
        } else if (!isInputValid(codeText.text.toString())){
            codeText.text = inputLength
            startButton.isEnabled = false
        }
        return tempCode
    }

    // generates a random code based on number input
    private fun generateAlphanumeric(codeNumber: Long): String {
        sharedPref = getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
        // Letters are added only when "saved_letters" is on, with lowercase on by default and
        // uppercase off. With the default flags the pool is 26 lowercase letters plus 10 digits,
        // 36 characters in all.
        val letters = if (sharedPref!!.getBoolean("saved_letters", true)) {
            var letters: String = ""
            letters += if (sharedPref!!.getBoolean("saved_lowercase", true) && sharedPref!!.getBoolean("saved_letters", true))
                "abcdefghijklmnopqrstuvwxyz" else ""
            if (sharedPref!!.getBoolean("saved_uppercase", false) && sharedPref!!.getBoolean("saved_letters", true))
                letters += "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            letters
        } else {
            ""
        }
        val numbers = if (sharedPref!!.getBoolean("saved_numbers", true))
            "0123456789" else ""
        val special = if (sharedPref!!.getBoolean("saved_special", false))
            "!@#$%^&*()_" else ""
        val alphanumeric = letters + numbers + special
        var s = ""
        // The range 1..codeNumber runs codeNumber times, each picking one random character from
        // the pool, so the result has exactly codeNumber characters.
        for (x in 1..codeNumber)
            s += alphanumeric.random()
        return s
    }

    private fun startAnswer(code: String) {
        val answerIntent = Intent(this, AnswerActivity::class.java)
        // The code is passed under the AlarmClock.EXTRA_MESSAGE key, along with "extra_code" set
        // to false.
        answerIntent.putExtra(AlarmClock.EXTRA_MESSAGE, code)
        answerIntent.putExtra("extra_code", false)
        startActivity(answerIntent)
    }

    override fun onBackPressed() {
        // Exits only if the previous press was under 2000 ms ago; the time is stored on every
        // press, so a single press shows the toast and starts a new window.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {
            finish()
            super.onBackPressed()
        } else {
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show()
        }
        backPressedTime = System.currentTimeMillis()
    }

}
