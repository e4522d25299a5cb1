/*
 * Starts the app from its splash screen and checks the first screen: two tabs titled Active and
 * Complete over a pager with two pages. It then prints the toolbar title, the tab titles and the
 * project count to the test output.
 */
package com.ds.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() = TestApp.reset()

    /** Also the README's start command: prints what the first screen shows. */
    @Test
    fun splashOpensMainWithTheTwoProjectTabs() {
        val main = TestApp.start()
        val tabs = main.findViewById<TabLayout>(R.id.projectListPagerTab)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        assertEquals(listOf("Active", "Complete"), titles)
        assertEquals(2, main.findViewById<ViewPager2>(R.id.projectListPager).adapter!!.itemCount)

        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val empty = main.findViewById<TextView>(R.id.emptyTextView)
        println("Toolbar: ${main.supportActionBar!!.title}")
        println("Tabs: ${titles.joinToString(" | ")}")
        // The empty view's text is printed only while that view is shown.
        println("List: ${list.adapter!!.itemCount} projects" +
            if (empty.isShown) ", shows \"${empty.text}\"" else "")
    }
}
