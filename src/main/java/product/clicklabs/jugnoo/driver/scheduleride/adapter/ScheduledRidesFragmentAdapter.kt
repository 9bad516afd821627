/*
 * Serves a fixed list of fragments to a view pager by index, with the page count taken from the
 * list size. Only the first two pages get titles, scheduled rides and car rentals; any other page
 * gets an empty title.
 */
package product.clicklabs.jugnoo.driver.scheduleride.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

import product.clicklabs.jugnoo.driver.R

class ScheduledRidesFragmentAdapter(
    var context: Context,
    val fragments: ArrayList<Fragment>,
    fm: FragmentManager?
) : FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Titles follow list order, so index 0 and 1 of fragments must hold the matching pages.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> {
                context.getString(R.string.scheduled_rides_screen_tv_scheduled)
            }
            1 -> {
                context.getString(R.string.scheduled_rides_screen_tv_car_rental)
            }
            else -> {
                ""
            }
        }
    }

}
