/*
 * Hosts the navigation graph and ties the toolbar to its NavController, so the title and Up button
 * follow the current destination. It also offers a shared floating action button and snackbar to
 * callers. The nav host fragment comes from the layout set in onCreate, so navController can only
 * be read after that. projectListPagerFragment is the top-level destination that Up does not
 * leave.
 */
package com.ds.mine.view.feature.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.ds.mine.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

class MainActivity : AppCompatActivity() {
    /**
     * Lazy, because the nav host fragment only exists once setContentView has inflated the layout.
     */
    private val navController: NavController by lazy {
        (supportFragmentManager.findFragmentById(R.id.mainNavHostFragment) as NavHostFragment).navController
    }

    private val appBarConfig = AppBarConfiguration
        .Builder(setOf(R.id.projectListPagerFragment))
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.mainToolbar))
        NavigationUI.setupActionBarWithNavController(this, navController)
    }

    override fun onSupportNavigateUp(): Boolean =
        NavigationUI.navigateUp(navController, appBarConfig)

    /**
     * Each call replaces the button's previous listener.
     */
    fun setFabClickListener(clickListener: (View) -> Unit) {
        findViewById<FloatingActionButton>(R.id.mainFab)
            .setOnClickListener { clickListener(it) }
    }

    fun showSnackbar(message: String) = Snackbar.make(
        findViewById<CoordinatorLayout>(R.id.mainCoordinatorLayout),
        message,
        Snackbar.LENGTH_SHORT
    ).show()
}
