/*
 * Shared helpers start the app through its launcher intent and drain the main looper. The test
 * checks that the launched screen loads the status page, then that the guide button swaps the
 * WebView out for the list.
 */
package com.talnoro.trkvatanda

import android.os.Looper
import android.view.View
import android.webkit.WebView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.PicassoProvider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

const val URL = "https://vatan.nvi.gov.tr/moduller/basvuru/basvurudurumbilgi.aspx"

/** Starts the app as a launcher does: the manifest's launcher intent, after the host has started Picasso's provider. */
fun launch(): ActivityController<out FragmentActivity> {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // The activity class is read from the manifest's launcher intent rather than named, and
    // setup() takes it through create, start and resume.
    val type = Class.forName(intent.component!!.className).asSubclass(FragmentActivity::class.java)
    return Robolectric.buildActivity(type, intent).setup()
}

/**
 * Runs every task already due on the main looper, such as a pending fragment commit.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherShowsStatusPageThenGuideByItsButton() {
        val activity = launch().get()
        assertEquals(URL, shadowOf(activity.findViewById<WebView>(R.id.vatan_dash)).lastLoadedUrl)

        activity.findViewById<View>(R.id.guide).performClick()
        // The click only schedules the fragment replace, because commit() is asynchronous; idling
        // performs it.
        idle()
        assertNotNull(activity.findViewById<RecyclerView>(R.id.rec))
        assertNull(activity.findViewById<WebView>(R.id.vatan_dash))
    }
}
