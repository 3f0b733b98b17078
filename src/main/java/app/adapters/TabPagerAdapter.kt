package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import home.HistoryFragment
import home.HomeFragment

/**
 * The main screen's pages, in the order of its tabs: Home, then History.
 */
class TabPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment =
        if (position == 0) HomeFragment() else HistoryFragment()
}
