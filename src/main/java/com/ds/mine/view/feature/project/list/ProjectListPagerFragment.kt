/*
 * Hosts two ProjectListFragment pages in a ViewPager2 with tabs: page 0 shows active projects and
 * page 1 complete ones. setupView attaches the adapter first, then TabLayoutMediator labels each
 * tab from tabTitles by position, so the title order must match the position mapping in
 * createFragment.
 */
package com.ds.mine.view.feature.project.list

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ds.mine.R
import com.ds.mine.view.base.BaseFragment
import com.google.android.material.tabs.TabLayoutMediator

class ProjectListPagerFragment : BaseFragment(R.layout.fragment_project_list_pager) {

    companion object {
        /**
         * Must equal the size of tabTitles, because the mediator indexes that array by page
         * position.
         */
        private const val NUM_PAGES = 2
    }

    override fun setupView() {
        requireView().findViewById<ViewPager2>(R.id.projectListPager).apply {
            // The adapter is bound to this fragment, so the page fragments use its child
            // fragment manager and lifecycle.
            adapter = PagerAdapter(this@ProjectListPagerFragment)
            // The pager neither saves nor restores its own state, including the adapter's page
            // fragments, so pages are created anew when the view is rebuilt.
            isSaveEnabled = false
        }

        val tabTitles = arrayOf(
            getString(R.string.title_project_active),
            getString(R.string.title_project_complete)
        )

        TabLayoutMediator(
            requireView().findViewById(R.id.projectListPagerTab),
            requireView().findViewById(R.id.projectListPager)
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }

    private inner class PagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = NUM_PAGES

        override fun createFragment(position: Int): Fragment {
            // Position 0 gives isActive true and position 1 gives false.
            return ProjectListFragment.newInstance(position == 0)
        }
    }
}
