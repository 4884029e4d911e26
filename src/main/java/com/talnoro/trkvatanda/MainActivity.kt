/*
 * Swaps a freshly built fragment into the container on each button tap; replace, not add, keeps
 * only one screen in the container at a time.
 */
package com.talnoro.trkvatanda

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Shows the status screen first; the two buttons under it switch between the status and guide
 * screens.
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.status).setOnClickListener { show(TurkVatanDash()) }
        findViewById<View>(R.id.guide).setOnClickListener { show(Turk2()) }
        // After recreation the fragment manager restores the old fragment, so showing another here
        // would discard it.
        if (savedInstanceState == null) {
            show(TurkVatanDash())
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
