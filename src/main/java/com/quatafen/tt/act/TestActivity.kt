/*
 * Test screen that uses Glide to load the R.mipmap.gif resource into the GifImageView from the
 * activity_test layout.
 */
package com.quatafen.tt.act

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.quatafen.tt.R
import pl.droidsonroids.gif.GifImageView

class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?): Unit {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        val view = findViewById<GifImageView>(R.id.image_view1)
        Glide.with(this).load(R.mipmap.gif).into(view)
    }
}
