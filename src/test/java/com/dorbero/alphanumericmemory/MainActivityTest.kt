package com.dorbero.alphanumericmemory

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherOpensWithCode() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val code = activity.findViewById<TextView>(R.id.textView_codeMain).text.toString()
        println("MainActivity shows the code $code")
        assertTrue(code, code.matches(Regex("[a-z0-9]{5}")))
        assertTrue(activity.findViewById<Button>(R.id.button_start).isEnabled)
    }
}
