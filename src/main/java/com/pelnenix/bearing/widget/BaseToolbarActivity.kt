package com.pelnenix.bearing.widget

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.pelnenix.bearing.R

/** Sets the subclass layout as content and its R.id.toolbar as the action bar. */
abstract class BaseToolbarActivity : AppCompatActivity() {

    abstract fun specifyContentViewId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(specifyContentViewId())
        setSupportActionBar(findViewById(R.id.toolbar))
    }

    fun showUpButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // The up arrow acts as back, so activities returning a result from onBackPressed do so here too.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
