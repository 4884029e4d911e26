/*
 * Hosts a WebView opened on a fixed page, with a pulsing loader image while pages load, an options
 * menu for back, refresh and home, and file downloads through DownloadManager. onStart attaches
 * the download listener, configures the WebView settings and installs a client whose finish and
 * error callbacks hide the loader. It starts the loader and loads url only when the WebView has no
 * page yet. startLoaderAnimate and endLoaderAnimate share the loaderImage2 view: the first shows
 * it and starts an endless height animation, the second stops it and removes it from the layout.
 * Download links pass a storage permission check and then downloadDialog, which saves the file to
 * the public Downloads folder once the user confirms.
 */
package com.talnoro.trkvatanda

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class TurkVatanDash : Fragment(){
    
    private lateinit var mInterstitialAd: InterstitialAd
   
    lateinit var mAdView : AdView
  
    /**
     * Start page for the first load and for the home menu item; nothing in the fragment reassigns
     * it.
     */
    private var url = "https://vatan.nvi.gov.tr/moduller/basvuru/basvurudurumbilgi.aspx"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        
        return inflater.inflate(R.layout.fragment_turk_vatan_dash, container, false)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this the fragment gets no onCreateOptionsMenu call, so the back, refresh and
        // home items never appear.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }
    
    
    
    /**
     * Silences the lint warning raised by enabling JavaScript below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onStart() {
        super.onStart()
        
        // Uses requireView, so it must run after onCreateView has returned a view; onStart meets
        // that, and each start sets the listener again on the same WebView.
        attachDownloadListener()
        val myWebView: WebView = requireView().findViewById(R.id.vatan_dash)
        val webSettings: WebSettings = myWebView.getSettings()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          webSettings.setSafeBrowsingEnabled(true)  // api 26
        }
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        
        webSettings.setUseWideViewPort(true)
        webSettings.setSupportZoom(false)
        webSettings.setDomStorageEnabled(true)
        webSettings.setSupportMultipleWindows(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setAllowContentAccess(true)
        webSettings.setGeolocationEnabled(true)
        webSettings.setAllowUniversalAccessFromFileURLs(true)
        webSettings.setAllowFileAccess(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)

        webSettings.setMediaPlaybackRequiresUserGesture(false)

        webSettings.setLoadsImagesAutomatically(true)
        webSettings.setBlockNetworkImage(false)
        webSettings.setSupportZoom(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(true)

        // Keeps page text at 100 percent scale rather than following the settings default.
        webSettings.textZoom = 100
        webSettings.setAppCacheEnabled(true)
        // LOAD_DEFAULT uses cached responses while they are valid and the network otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        
        myWebView.setWebViewClient(WebViewClient())
        myWebView.setFitsSystemWindows(true)
        
        // Started before loadUrl so the loader is visible during the first load. On a restart
        // the WebView keeps its page, so neither runs again.
        if (myWebView.url == null) startLoaderAnimate()

        // Replaces the client set above. The loader is hidden both when a page finishes and when a
        // load reports an error, so a failure cannot leave it pulsing.
        myWebView.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {

                // May fire more than once per navigation; hiding an already hidden loader does
                // nothing harmful.
                endLoaderAnimate()
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                endLoaderAnimate()
            }
        })

        if (myWebView.url == null) requireView().findViewById<WebView>(R.id.vatan_dash).loadUrl(url)
        
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds the back, refresh and home items from menu_webview to the activity's options menu.
        inflater.inflate(R.menu.menu_webview, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            
            // With an empty history the tap does nothing and the current page stays.
            R.id.back -> {
                if (requireView().findViewById<WebView>(R.id.vatan_dash).canGoBack()) {
                    requireView().findViewById<WebView>(R.id.vatan_dash).goBack()
                }
            }

            R.id.refresh -> {
                requireView().findViewById<WebView>(R.id.vatan_dash).reload()
                // The loader starts after the reload is requested; the reload's onPageFinished or
                // onReceivedError hides it again.
                startLoaderAnimate()
                
            }

            R.id.home -> {
                // loadUrl adds the start page to history, so back returns to the page the user
                // left.
                requireView().findViewById<WebView>(R.id.vatan_dash).loadUrl(url)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun startLoaderAnimate() {

        // Height runs from 170 up to 170 + h pixels: interpolatedTime 0 gives 170, 0.5 gives 275,
        // 1 gives 380.
        val h = 210f
        val loaderAnimation = object : Animation() {

            override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
                super.initialize(width, height, parentWidth, parentHeight)
            }

            // Returning true tells the framework this animation changes the view's size, not only
            // how it is drawn.
            override fun willChangeBounds(): Boolean {
                return true
            }

            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                
                // The fragment's view is nullable here, so frames that run after the view is gone
                // change nothing.
                view?.findViewById<ImageView>(R.id.loaderImage2)?.layoutParams?.height = (170 + (h * interpolatedTime)).toInt()
                // Setting layoutParams alone does not re-measure the view; requestLayout makes the
                // new height take effect.
                view?.findViewById<ImageView>(R.id.loaderImage2)?.requestLayout()
            }
        }
        
        // With INFINITE and REVERSE the image grows for 1000 ms, shrinks for 1000 ms and repeats
        // until endLoaderAnimate clears it.
        loaderAnimation.repeatCount = Animation.INFINITE
        loaderAnimation.repeatMode = Animation.REVERSE
        loaderAnimation.duration = 1000
        // Needed because endLoaderAnimate leaves the image GONE after each earlier load.
        requireView().findViewById<ImageView>(R.id.loaderImage2).setVisibility(View.VISIBLE)
        requireView().findViewById<ImageView>(R.id.loaderImage2).startAnimation(loaderAnimation)
        
    }


    private fun endLoaderAnimate() {
        
        // Stops the infinite pulse. GONE also removes the image from the layout. Once the user has
        // left this screen there is no view, and nothing to stop.
        view?.findViewById<ImageView>(R.id.loaderImage2)?.clearAnimation()
        view?.findViewById<ImageView>(R.id.loaderImage2)?.setVisibility(View.GONE)
        
    }
   
    /**
     * Each download link asks for storage permission if it is missing, else opens downloadDialog.
     */
    private fun attachDownloadListener(){
        // The unused last argument is the content length.
        requireView().findViewById<WebView>(R.id.vatan_dash)
            .setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Checking permission
                    if (context?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        downloadDialog(url, userAgent, contentDisposition, mimetype)
                    } else {
                        // Requesting permission
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1
                        )
                    }
                } else {
                    // Below API 23 storage permission is granted at install time, so no runtime
                    // check is made.
                    downloadDialog(url, userAgent, contentDisposition, mimetype)
                }
            })
        
    }

    /**
     * Guesses a file name from the URL, Content-Disposition and MIME type, then asks for
     * confirmation; only Yes starts a download, Cancel just closes the dialog.
     */
    fun downloadDialog(url: String, userAgent: String, contentDisposition: String, mimetype: String) {

    // Getting filename from url
        val filename = URLUtil.guessFileName(url, contentDisposition, mimetype)
        
     // Alertdialog
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Download")
        builder.setMessage("Do you want to save $filename")

        // Positive button
            builder.setPositiveButton("Yes",DialogInterface.OnClickListener { dialog, which ->
                val request = DownloadManager.Request(Uri.parse(url))
                // Sends the WebView's cookies and user agent so the server sees the same session
                // as the page that offered the link.
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                request.addRequestHeader("User-Agent", userAgent)
                // Lets the media scanner index the finished file.
                request.allowScanningByMediaScanner()
                // Keeps a notification visible while the file downloads and after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                val downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // Saves under the public Downloads directory with the guessed file name.
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        filename)
                // Once enqueued, DownloadManager runs the download on its own, apart from this
                // fragment.
                downloadManager.enqueue(request)  // starting download
                
            })

        // Negative button
                builder.setNegativeButton("Cancel",DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                })
                
        builder.create().show()
    }

}
