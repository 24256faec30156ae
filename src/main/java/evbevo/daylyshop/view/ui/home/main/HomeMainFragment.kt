/*
 * Shows the last signed-in user's brand, branch, name, role and unit labels, then fills three
 * animated report totals. onSetUpViews reads the user from Users and fills the views; onResume and
 * onError401RequestTimeSuccess request the report summary and hand each result to
 * callGetReportsSummaryResponse. The totals are drawn only by the observer on
 * onGetReportsSummarySuccess. Several handlers cast parentFragment to HomeFragment, so the
 * fragment must be hosted inside one.
 */
package evbevo.daylyshop.view.ui.home.main

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import ch.peldador.lib.core.utils.extensions.setImageUrl
import com.bumptech.glide.request.RequestOptions
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.utils.extensions.setImageTextDrawable
import evbevo.daylyshop.utils.extensions.setTextNumberAnimate
import evbevo.daylyshop.view.ui.home.HomeFragment
import evbevo.daylyshop.viewmodel.home.main.HomeMainViewModel
import kotlinx.android.synthetic.main.home_main_fragment.*

class HomeMainFragment :
    BaseFragment<HomeMainViewModel>() {

    companion object {
        val TAG: String = HomeMainFragment::class.java.simpleName
        fun getBundle() = Bundle()
    }

    override fun onCreateViewModel(): Class<HomeMainViewModel> =
        HomeMainViewModel::class.java

    override fun onLoadLayout(): Int = R.layout.home_main_fragment

    override fun onSetUpInstance() {
    }

    override fun onSetUpViews() {
        // The shared-element name "ivUserIcon" is set again just before the parent's postponed
        // enter transition starts, so the transition begins only after every view is filled.
        ViewCompat.setTransitionName(ivProfile, "ivUserIcon")
        val me = Users.getInstance(context!!).getLastUser()

        tvBrandName.text = me.profile.brandName
        tvBranchName.text = me.profile.branchName

        tvName.text = "${me.profile.adminFirstName} ${me.profile.adminLastName}"
        tvRoleName.text = me.profile.roleName

        // The total_x format gets the point name, so the title reads as a total of that point
        // type.
        tvTitle.text = String.format(getString(R.string.total_x), me.profile.pointName)
        tvTitleTotalUnit.text = me.profile.pointUnitName
        tvTitleAmountUnit.text = me.profile.spendingUnitName

        // The same grey shape serves as placeholder and error image, so a failed load looks like
        // one still loading.
        val options = RequestOptions()
        options.placeholder(R.drawable.shape_grey_conner)
        options.error(R.drawable.shape_grey_conner)
        ivBrand.setImageUrl(me.profile.brandImage, options)
        ivProfile.setImageTextDrawable(
            me.profile.adminFirstName,
            me.color,
            ResourcesCompat.getFont(context!!, R.font.font_noto_bold)
        )
        // When canChangeBrand is false, the empty listener replaces any earlier brand listener, so
        // a tap does nothing.
        if (me.profile.canChangeBrand) {
            clBrand.setBackgroundResource(R.drawable.button_white_corner_16dp)
            clBrand.setOnClickListener {
                (parentFragment as HomeFragment).capView()
                this.goto(R.id.brandFragment, null, 0, R.id.ivProfileScreen)
            }
        } else {
            clBrand.setBackgroundResource(R.drawable.shape_white_conner_16dp)
            clBrand.setOnClickListener {}
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift between
        // users.
        tvIconChange.visibility = if (me.profile.canChangeBrand) View.VISIBLE else View.INVISIBLE
        ViewCompat.setTransitionName(ivProfile, "ivUserIcon")
        parentFragment?.startPostponedEnterTransition()
    }

    override fun onSetUpListeners() {
        tvIconClose.setOnClickListener {
            onBack()
        }
        // clReport1 opens history page 1 and clReport2 opens page 2 in the parent HomeFragment.
        requireView().findViewById<ConstraintLayout>(R.id.clReport1).setOnClickListener {
            (parentFragment as HomeFragment).selectHistoryPage(1)
        }
        requireView().findViewById<ConstraintLayout>(R.id.clReport2).setOnClickListener {
            (parentFragment as HomeFragment).selectHistoryPage(2)
        }
    }

    override fun onViewReady() {
    }

    override fun onObserveViewModel() {
        // Null summaries are ignored, and each amount is passed as a string to the counter
        // animation.
        vm.onGetReportsSummarySuccess.observe(this, {
            if (it != null) {
                tvTotalUse.setTextNumberAnimate(it.credit.earnAmount.toString())
                tvAmount.setTextNumberAnimate(it.credit.usageAmount.toString())
                tvCouponTotalUse.setTextNumberAnimate(it.coupon.amount.toString())
            }
        })
    }

    override fun onError401RequestTimeSuccess() {
        vm.callGetReportsSummary(
            context!!
        ).observe(this, {
            vm.callGetReportsSummaryResponse(context!!, it!!)
        })
    }

    override fun onResume() {
        super.onResume()
        // Every resume adds a new observer to the returned LiveData, and it!! throws if that
        // LiveData emits null.
        vm.callGetReportsSummary(
            context!!
        ).observe(this, {
            vm.callGetReportsSummaryResponse(context!!, it!!)
        })
    }

    override fun onBack() {
        // Only after the user confirms is OPEN_SIGN_IN_ANOTHER_USER set to "Y" and the app
        // restarted.
        this.showConfirm(getString(R.string.do_you_wath_to_close_app)) {
            Cookie.getInstance(context!!).put(Cookie.OPEN_SIGN_IN_ANOTHER_USER, "Y")
            restartApp()
        }
    }


}
