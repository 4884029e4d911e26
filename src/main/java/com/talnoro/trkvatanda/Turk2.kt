/*
 * Shows a vertical list of images bundled in the app's assets, using RcViewAdapter. onCreateView
 * inflates the layout and gives the RecyclerView a vertical LinearLayoutManager; onStart then
 * builds a fresh list of Model entries and attaches a new adapter over it. Because onStart runs
 * again each time the fragment returns to view, the list and adapter are rebuilt rather than
 * appended to.
 */
package com.talnoro.trkvatanda

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class Turk2 : Fragment() {

    private lateinit var mAdapter: RcViewAdapter
    private var list:ArrayList<Model>?=null
    
    
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_turk2, container, false)
    
        root.findViewById<RecyclerView>(R.id.rec).setLayoutManager(LinearLayoutManager(context , LinearLayoutManager.VERTICAL , false))
        return root
    }
    
    
    
    override fun onStart() {
        super.onStart()
        
        // Must come before add_photo, which dereferences list with !! and would throw on null.
        list = ArrayList()
        add_photo()
        
        // Needs the view from onCreateView, which exists by onStart; context!! throws if the
        // fragment is not attached.
        mAdapter = RcViewAdapter(context!!, list!!)
        requireView().findViewById<RecyclerView>(R.id.rec).adapter=mAdapter
    }
    

    private fun add_photo() {
        
        // Adds run in display order: 13 entries, each a file URL into the assets folder.
        list!!.add(Model("file:///android_asset/1.jpg"))
        list!!.add(Model("file:///android_asset/2.jpg"))
        list!!.add(Model("file:///android_asset/3.jpg"))
        list!!.add(Model("file:///android_asset/4-1.jpg"))
        list!!.add(Model("file:///android_asset/4-2.jpg"))
        list!!.add(Model("file:///android_asset/4-3.jpg"))
        list!!.add(Model("file:///android_asset/4-retun.jpg"))
        list!!.add(Model("file:///android_asset/5-1.jpg"))
        list!!.add(Model("file:///android_asset/5-2.jpg"))
        list!!.add(Model("file:///android_asset/6-1.jpg"))
        list!!.add(Model("file:///android_asset/6-2.jpg"))
        list!!.add(Model("file:///android_asset/7.jpg"))
        list!!.add(Model("file:///android_asset/muu.jpg"))
        
   
    }
}
