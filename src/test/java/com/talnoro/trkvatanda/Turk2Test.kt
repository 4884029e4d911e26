/*
 * Checks the guide screen: which asset images its list holds, that Picasso draws the first of
 * them, that a restart builds a new adapter, and that tapping a card shows the interstitial only
 * after its load has run. Every test begins with the guide tapped, since the init block clicks its
 * button before any test body.
 */
package com.talnoro.trkvatanda

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Turk2Test {

    private val app = launch()
    private val activity = app.get()
    /**
     * A getter, so each use looks the view up afresh after fragment transactions and restarts.
     */
    private val rec get() = activity.findViewById<RecyclerView>(R.id.rec)

    init {
        activity.findViewById<View>(R.id.guide).performClick()
    }

    @Test
    fun guideListsTheThirteenAssetImagesAndRebuildsOnReturn() {
        idle()
        val names = listOf("1", "2", "3", "4-1", "4-2", "4-3", "4-retun", "5-1", "5-2", "6-1", "6-2", "7", "muu")
        val adapter = rec.adapter as RcViewAdapter
        assertEquals(names.map { "file:///android_asset/$it.jpg" }, adapter.list.map { it.image })

        // Picasso decodes on its own threads and hands the image to the main thread.
        val first = rec.getChildAt(0).findViewById<ImageView>(R.id.image_n)
        // Up to 250 rounds of 20 ms, about five seconds of real sleep plus looper time, before the
        // cast below fails on a null drawable.
        for (i in 1..250) {
            if (first.drawable != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        val asset = BitmapFactory.decodeStream(activity.assets.open("1.jpg"))
        assertEquals(asset.getPixel(5, 5), (first.drawable as BitmapDrawable).bitmap.getPixel(5, 5))

        app.pause().stop().restart().start().resume()
        assertNotSame(adapter, rec.adapter)
        assertEquals(13, rec.adapter!!.itemCount)
    }

    @Test
    fun tapShowsTheInterstitialOnlyOnceItHasLoaded() {
        // Runs single tasks rather than idling, so the interstitial's posted load has not run when
        // the card is first tapped.
        while (rec == null || rec.childCount == 0) shadowOf(Looper.getMainLooper()).runOneTask()
        val card = rec.getChildAt(0)
        card.performClick()
        assertEquals("The interstitial wasn't loaded yet.", ShadowLog.getLogsForTag("TAG").last().msg)
        assertNull(ShadowDialog.getLatestDialog())

        idle()
        card.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
