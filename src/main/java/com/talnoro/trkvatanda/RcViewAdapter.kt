/*
 * Feeds a RecyclerView from a list of Model items. Each row inflates list_item, Picasso loads the
 * model's image into its ImageView, and tapping the row's card shows an interstitial ad if one has
 * finished loading. Every bind creates a new interstitial, starts loading it and stores it in the
 * shared mInterstitialAd field, so each row's click handler reads whichever ad the most recent
 * bind set up.
 */
package com.talnoro.trkvatanda

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso

class RcViewAdapter(var context: Context, var list:ArrayList<Model>): RecyclerView.Adapter<RcViewAdapter.ViewHolder>() {
    
    /**
     * Overwritten on every bind; click listeners exist only on rows that were bound, so a bind has
     * set it before any click can read it.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    
    class ViewHolder(item:View): RecyclerView.ViewHolder(item) {
        var image = item.findViewById<ImageView>(R.id.image_n)
        var card = item.findViewById<LinearLayout>(R.id.card)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RcViewAdapter.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the row gets fitting layout params.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item,parent,false))
    }
    
    override fun getItemCount(): Int {
        return list.size
    }
    
    override fun onBindViewHolder(holder: RcViewAdapter.ViewHolder, position: Int) {
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        
        val model = list[position]
        Picasso.get().load(model.image).into(holder.image)
       
        holder.card.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
               
                // Read at click time, so this checks the ad from the latest bind, which is still
                // false until its request completes.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show()
                }else{
                    Log.d("TAG","The interstitial wasn't loaded yet.")
                }
            }
        })
    
    }
}
