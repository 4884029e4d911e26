/*
 * Exercises the status screen through the WebView's shadow: the pulsing loader around page loads,
 * the back, home and refresh menu items, and downloads from the permission request through the
 * confirmation dialog to a DownloadManager request. Each test gets a freshly launched activity
 * from the field initialisers, so the status page has already begun loading when a test body
 * starts. The client is read from the shadow on each use.
 */
package com.talnoro.trkvatanda

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.util.Pair
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TurkVatanDashTest {

    private val app = launch()
    private val activity = app.get()
    private val web = activity.findViewById<WebView>(R.id.vatan_dash)
    private val loader = activity.findViewById<ImageView>(R.id.loaderImage2)
    private val client get() = shadowOf(web).webViewClient

    /** Pulsing: the loader is shown, and half way through a beat its height is 275 px. */
    private fun assertPulsing() {
        assertEquals(View.VISIBLE, loader.visibility)
        val beat = loader.animation
        assertEquals(Animation.INFINITE, beat.repeatCount)
        // The first call fixes the start time at 0, so the second samples the animation 500 ms in
        // and applies its height to the layout params.
        beat.getTransformation(0, Transformation())
        beat.getTransformation(500, Transformation())
        assertEquals(275, loader.layoutParams.height)
    }

    private fun assertLoaderGone() {
        assertNull(loader.animation)
        assertEquals(View.GONE, loader.visibility)
    }

    @Test
    fun pageLoadPulsesLoaderUntilThePageFinishesOrFails() {
        assertEquals(URL, shadowOf(web).lastLoadedUrl)
        assertPulsing()
        // Robolectric's WebView fetches nothing, so the test calls the client's callbacks itself.
        client.onPageFinished(web, URL)
        assertLoaderGone()

        shadowOf(activity).clickMenuItem(R.id.refresh)
        // A failed sub-resource, not the main frame, must still stop the loader.
        val failedImage = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("$URL/logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        client.onReceivedError(web, failedImage, null)
        assertLoaderGone()

        // The user follows a link, switches to another app and comes back: the page stays.
        web.loadUrl("$URL?page=2")
        // A lifecycle round trip must not reload the start URL over the followed link.
        app.pause().stop().restart().start().resume()
        assertEquals("$URL?page=2", shadowOf(web).lastLoadedUrl)
        assertLoaderGone()

        // The user opens the guide before a reload finishes; the page then finishes or fails.
        shadowOf(activity).clickMenuItem(R.id.refresh)
        activity.findViewById<View>(R.id.guide).performClick()
        idle()
        // Callbacks that arrive after the fragment has left the screen must not throw; this part
        // passes simply by finishing.
        client.onPageFinished(web, URL)
        client.onReceivedError(web, failedImage, null)
    }

    @Test
    fun menuGoesBackOnlyWithHistoryRefreshesWithLoaderAndGoesHome() {
        client.onPageFinished(web, URL)
        // No history entries have been pushed yet, so canGoBack is false and back must not call
        // goBack.
        shadowOf(activity).clickMenuItem(R.id.back)
        assertEquals(0, shadowOf(web).goBackInvocations)
        // The user follows a link to a second page.
        shadowOf(web).pushEntryToHistory(URL)
        web.loadUrl("$URL?page=2")
        shadowOf(web).pushEntryToHistory("$URL?page=2")
        // Home loads the start URL but keeps the history, so back afterwards calls goBack once.
        shadowOf(activity).clickMenuItem(R.id.home)
        assertEquals(URL, shadowOf(web).lastLoadedUrl)
        shadowOf(activity).clickMenuItem(R.id.back)
        assertEquals(1, shadowOf(web).goBackInvocations)

        shadowOf(activity).clickMenuItem(R.id.refresh)
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertPulsing()
        client.onPageFinished(web, URL)
        assertLoaderGone()
    }

    @Test
    fun downloadAsksPermissionThenConfirmsAndEnqueuesWithSessionHeaders() {
        val file = "$URL/form"
        // Arguments are url, user agent, content disposition, mime type and length; the url ends
        // in form, so the name form.pdf must come from the disposition or the mime type.
        val download = { shadowOf(web).downloadListener.onDownloadStart(file, "TestAgent", "attachment; filename=\"form.pdf\"", "application/pdf", 10) }
        download()
        // Without the storage permission no dialog appears; the activity requests the permission
        // instead.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(activity).lastRequestedPermission.requestedPermissions)

        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The session cookie stored for the file's url must reach the request as a Cookie header.
        CookieManager.getInstance().setCookie(file, "session=42")
        val manager = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        download()
        val cancelled = ShadowAlertDialog.getLatestAlertDialog()
        // Cancelling must close the dialog and enqueue nothing.
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(false, cancelled.isShowing)
        assertEquals(0, manager.requestCount)

        download()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Do you want to save form.pdf", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, manager.requestCount)
        val request = shadowOf(manager.getRequest(0))
        assertEquals(Uri.parse(file), request.uri)
        // The file lands in the public Download folder under the name shown in the dialog.
        assertTrue(request.destination.path!!.endsWith("/Download/form.pdf"))
        assertTrue(Pair("Cookie", "session=42") in request.requestHeaders)
        assertTrue(Pair("User-Agent", "TestAgent") in request.requestHeaders)
    }
}
