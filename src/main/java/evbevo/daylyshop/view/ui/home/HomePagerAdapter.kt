/*
 * Supplies the home pager's pages: position 0 gets HomeMainFragment and every other position gets
 * HomeHistoryFragment. Because the count is fixed at two, only positions 0 and 1 are requested.
 */
package evbevo.daylyshop.view.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import evbevo.daylyshop.view.ui.home.history.HomeHistoryFragment
import evbevo.daylyshop.view.ui.home.main.HomeMainFragment

class HomePagerAdapter(fragmentManager: FragmentManager)
    : FragmentPagerAdapter (fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> HomeMainFragment()
                else -> HomeHistoryFragment()
            }
        }

        override fun getCount() = 2

    }
