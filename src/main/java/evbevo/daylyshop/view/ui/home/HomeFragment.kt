/*
 * Hosts a two-page pager with a bottom navigation bar and toolbar, and keeps the two in sync both
 * ways: choosing a bar item moves the pager, and swiping to a page selects the matching item. The
 * scan-QR item leaves the pager and navigates to its own destination instead. Before navigating
 * away, capView swaps the live pager for a bitmap snapshot in ivCache, and onResume swaps it back.
 * Cookie flags read in onViewReady and selectPage decide which item is chosen when the screen
 * opens or is returned to.
 */
package evbevo.daylyshop.view.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.app.SharedElementCallback
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.transition.TransitionInflater
import androidx.viewpager.widget.ViewPager
import ch.peldador.lib.core.utils.HomeWatcher
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.viewmodel.home.HomeViewModel
import kotlinx.android.synthetic.main.home_fragment.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HomeFragment : BaseFragment<HomeViewModel>() {
    private var mAdapter: HomePagerAdapter? = null

    private var mHomeWatcher: HomeWatcher? = null

    /**
     * Invoked only by selectHistoryPage, with the caller's page type and today's date formatted as
     * yyyy-MM-dd.
     */
    var onSelectHistoryPage: ((pageType: Int, dateTo: String) -> Unit)? = null
    override fun onLoadLayout() = R.layout.home_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareSharedElementTransition()

        // Postponed only on first creation; onViewReady starts it again on both of its exit paths,
        // once the bar selection is set.
        if (savedInstanceState == null) {
            postponeEnterTransition()
        }
    }

    override fun onCreateViewModel() = HomeViewModel::class.java

    override fun onObserveViewModel() {

    }

    override fun onSetUpInstance() {
        setupHomeWatcher()
        mAdapter = HomePagerAdapter(childFragmentManager)
    }

    override fun onSetUpViews() {
        viewpager.adapter = mAdapter
    }

    override fun onSetUpListeners() {
        btSetting.setOnClickListener {
            capView()
            goto(R.id.homeSettingFragment)
        }

        bnvBar.setOnNavigationItemSelectedListener {
            onSelectBottomNavigation(it)
        }

        viewpager.addOnPageChangeListener(onViewPagerChangeListener())
    }

    override fun onViewReady() {
        val user = Users.getInstance(requireContext()).getLastUser()
        val isLastAuth = Cookie.getInstance(requireContext())
            .get(Cookie.IS_LAST_AUTH)

        // CRM_MANAGER users always open on page 0 and return before the IS_LAST_AUTH check, so
        // that flag is left untouched for them.
        if (user.profile.roleCode == "CRM_MANAGER") {
            bnvBar.selectedItemId = R.id.mnHome
            viewpager.setCurrentItem(0, false)

            hasShowAlertMessage {

            }
            startPostponedEnterTransition()
            return
        }

        // One-shot flag: it is reset to "N" first, so only the first view after sign-in opens scan
        // QR. Setting selectedItemId fires onSelectBottomNavigation, which performs the
        // navigation.
        if (isLastAuth == "Y") {
            Cookie.getInstance(requireContext())
                .put(Cookie.IS_LAST_AUTH, "N")

            bnvBar.selectedItemId = R.id.mnScanQr
        }

        startPostponedEnterTransition()
    }

    override fun onResume() {
        super.onResume()

        // Undoes the snapshot swap made by capView before navigating away.
        ivCache.visibility = View.GONE
        viewpager.visibility = View.VISIBLE

        val user = Users.getInstance(requireContext()).getLastUser()

        if (user.profile.roleCode == "CRM_MANAGER") {
            // A manager who may change brand but lacks a brand or branch id goes to brand
            // selection, and selectPage is skipped.
            if (
                user.profile.canChangeBrand &&
                (user.profile.brandId.isEmpty() || user.profile.branchId.isEmpty())
            ) {
                goto(R.id.brandFragment)
                return
            }
        }

        selectPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        mHomeWatcher?.stopWatch()
    }

    private fun prepareSharedElementTransition() {
        ViewCompat.setTransitionName(ivLogo, "ivDpMerchant")
        sharedElementEnterTransition = TransitionInflater.from(context)
            .inflateTransition(R.transition.transition_move)

        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(
                names: MutableList<String>,
                sharedElements: MutableMap<String, View>
            ) {
                // Maps "ivUserIcon" to that view inside the current page's fragment. It throws if
                // the adapter is unset or that fragment has no view yet.
                sharedElements.put(
                    "ivUserIcon",
                    (viewpager.adapter!!.instantiateItem(
                        viewpager,
                        viewpager.currentItem
                    ) as Fragment).view!!.findViewById<View>(R.id.ivUserIcon) as ImageView
                )
            }
        })
    }

    private fun gotoScanQr() {
        // Snapshot first, so the exit animation shows a frozen image of the page.
        capView()
        Navigation.findNavController(requireView())
            .navigate(
                R.id.homeScanQrFragment,
                null, NavOptions.Builder()
                    .setEnterAnim(R.anim.slide_up)
                    .setExitAnim(R.anim.scale_out)
                    .setPopEnterAnim(R.anim.scale_in)
                    .setPopExitAnim(R.anim.slide_down)
                    .build()
            )
    }

    // Shows a snapshot of the current page in ivCache and hides the pager
    fun capView() {
        // Not yet laid out means nothing happens; Bitmap.createBitmap rejects a zero width or
        // height.
        if (viewpager.width > 0 && viewpager.height > 0) {
            ivCache.visibility = View.GONE

            val bitmap = Bitmap.createBitmap(
                viewpager.width, viewpager.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)

            // If no page child matches, the bitmap stays transparent but is still shown in place
            // of the pager.
            val activeView = getActiveView(viewpager)
            activeView?.draw(canvas)

            val drawable = BitmapDrawable(resources, bitmap)
            ivCache.setImageDrawable(drawable)
            ivCache.visibility = View.VISIBLE
            viewpager.visibility = View.GONE
        }
    }

    /**
     * Same swap as capView for any view. The source view is left GONE, so the caller must make it
     * visible again.
     */
    fun capViewToImage(view: View, imageView: ImageView) {
        if (view.width > 0 && view.height > 0) {
            imageView.visibility = View.GONE

            val bitmap = Bitmap.createBitmap(
                view.width, view.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)

            view.draw(canvas)

            val drawable = BitmapDrawable(resources, bitmap)
            imageView.setImageDrawable(drawable)
            imageView.visibility = View.VISIBLE
            view.visibility = View.GONE
        }
    }

    /**
     * Finds the pager child whose internal position equals currentItem, skipping decor views. It
     * returns null when there is no adapter, no pages or no children, or when reflection fails.
     */
    private fun getActiveView(viewPager: ViewPager): View? {
        val adapter = viewPager.adapter ?: return null
        val position = viewPager.currentItem

        if (adapter.count == 0 || viewPager.childCount == 0)
            return null

        for (i in 0 until viewPager.childCount) {
            val child = viewPager.getChildAt(i)
            val lp = child.layoutParams as ViewPager.LayoutParams

            if (lp.isDecor) continue

            // LayoutParams.position is not public, read it via reflection
            try {
                val f = ViewPager.LayoutParams::class.java.getDeclaredField("position")
                f.isAccessible = true
                if (f.getInt(lp) == position)
                    return child
            } catch (e: Exception) {
                return null
            }
        }

        return null
    }

    private fun setupHomeWatcher() {
        mHomeWatcher = HomeWatcher(requireContext())
        mHomeWatcher?.setOnHomePressedListener(object :
            HomeWatcher.OnHomePressedListener {
            override fun onHomePressed() {
                // Pressing Home finishes the host activity; the watcher is stopped in onDestroy.
                activity?.finish()
            }

            override fun onHomeLongPressed() {

            }
        })
        mHomeWatcher?.startWatch()
    }

    private fun onSelectBottomNavigation(it: MenuItem): Boolean {
        // The synthetic view reference is null once the fragment's view is gone.
        if (bnvBar == null) return false

        val pageNo = when (it.itemId) {
            // Scan QR navigates away without moving the pager, and returns true so the item is
            // shown as selected.
            R.id.mnScanQr -> {
                gotoScanQr()
                return true
            }
            R.id.mnHistory -> {
                1
            }
            else -> 0
        }

        // Page 0 shows the logo and hides the title. For example, mnHistory gives pageNo 1, so the
        // title shows, the logo hides and the pager animates to page 1.
        if (pageNo == 0) {
            tvTitleToolbar.visibility = View.GONE
            ivLogo.visibility = View.VISIBLE
        }
        else {
            tvTitleToolbar.visibility = View.VISIBLE
            ivLogo.visibility = View.GONE
        }
        viewpager.setCurrentItem(pageNo, true)
        return true
    }

    private fun onViewPagerChangeListener() = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            // Setting the item re-enters onSelectBottomNavigation, which sets the same page again.
            // Any position other than 1 maps to home.
            bnvBar.selectedItemId = when (position) {
                1 -> R.id.mnHistory
                else -> R.id.mnHome
            }
        }
    }

    fun selectHistoryPage(type: Int) {
        bnvBar.selectedItemId = R.id.mnHistory
        // The date uses the device's default locale and the current time.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val cl = Calendar.getInstance()
        val dateTo = sdf.format(cl.time)

        onSelectHistoryPage?.invoke(type, dateTo)
    }

    private fun selectPage() {
        // Holds a menu item id, stored as text, from a bar press made while in scan QR. It is
        // cleared before use so it applies only once. A non-numeric value makes toInt throw.
        val selectPage = Cookie.getInstance(requireContext())
            .get(Cookie.PRESS_BOTTOM_BAR_IN_SCANQR_ID) ?: ""

        if (selectPage.isNotEmpty()) {
            Cookie.getInstance(requireContext())
                .put(Cookie.PRESS_BOTTOM_BAR_IN_SCANQR_ID, "")

            if (selectPage.toInt() == R.id.mnScanQr) {
                // The scan-QR id is applied after a 500 ms delay; any other id is applied at once.
                bnvBar.postDelayed({
                    bnvBar.selectedItemId = selectPage.toInt()
                }, 500)
            }
            else
                bnvBar.selectedItemId = selectPage.toInt()
        }
    }

    companion object {
        val TAG: String = HomeFragment::class.java.simpleName

        /**
         * Returns an empty bundle with no arguments.
         */
        fun getBundle() = Bundle()
    }
}
