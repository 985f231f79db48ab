// Stand-in for the system's task stack, which Robolectric, the app's host here, does not model:
// there Activity.navigateUpTo does nothing. Going up finishes the screen and starts its parent.
package com.dorbero.alphanumericmemory

import android.app.Activity
import android.content.Intent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity

@Implements(Activity::class)
class ShadowUpActivity : ShadowActivity() {
    @RealObject
    private lateinit var activity: Activity

    @Implementation
    fun navigateUpTo(upIntent: Intent): Boolean {
        activity.startActivity(upIntent)
        activity.finish()
        return true
    }
}
