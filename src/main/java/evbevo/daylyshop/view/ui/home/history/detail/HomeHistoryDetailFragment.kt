/*
 * Shows the details of one history entry passed in through the fragment arguments. getBundle
 * builds those arguments, onSetUpInstance reads them back and hands the model to the view model,
 * and the observer of vm.onSetModel writes the entry into the views. The unit labels come from the
 * last stored user's profile instead. The scan button stores a cookie value and then returns to
 * the home screen.
 */
package evbevo.daylyshop.view.ui.home.history.detail

import android.os.Bundle
import android.view.View

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer

import ch.peldador.lib.core.utils.extensions.toPx

import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.utils.extensions.setTextNumberAnimate
import evbevo.daylyshop.utils.extensions.toDateFormat
import evbevo.daylyshop.utils.extensions.toMaskFormat
import evbevo.daylyshop.viewmodel.home.history.detail.HomeHistoryDetailViewModel

import kotlinx.android.synthetic.main.home_history_detail_fragment.*

import java.util.Locale

class HomeHistoryDetailFragment : BaseFragment<HomeHistoryDetailViewModel>() {
    companion object {
        val TAG: String = HomeHistoryDetailFragment::class.java.simpleName
        val BUNDLE_MODEL: String = "BUNDLE_MODEL"
        /**
         * Callers should build navigation arguments with this, so the model sits under the same
         * BUNDLE_MODEL key that onSetUpInstance reads.
         */
        fun getBundle(model: HistoryModel): Bundle {
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_MODEL, model)
            return bundle
        }
    }

    override fun onCreateViewModel(): Class<HomeHistoryDetailViewModel> = HomeHistoryDetailViewModel::class.java

    override fun onLoadLayout(): Int = R.layout.home_history_detail_fragment

    override fun onSetUpInstance() {
        // If the argument is missing, an empty HistoryModel is used, so the view model always
        // receives a model.
        vm.setModel(arguments?.getParcelable(BUNDLE_MODEL) ?: HistoryModel())
    }

    override fun onSetUpViews() {
        ViewCompat.setElevation(toolbar, context!!.toPx(4f))
        // The labels come from the last saved user's profile, not from the history entry, so every
        // entry shows the same unit names.
        Users.getInstance(context!!).getLastUser().profile.apply {
            tvAmount.text = spendingName
            tvAmountUnit.text = spendingUnitName
            tvPointUnit.text = pointUnitName
        }
    }

    override fun onSetUpListeners() {
        btBack.setOnClickListener { onBack() }
        fabScanQr.setOnClickListener {
            // The menu id is stored as a string under this cookie key before backTo leaves the
            // screen.
            Cookie.getInstance(context!!).put(
                Cookie.PRESS_BOTTOM_BAR_IN_SCANQR_ID,
                R.id.mnScanQr.toString()
            )
            backTo(R.id.homeFragment)
        }
    }

    override fun onViewReady() {}

    override fun onObserveViewModel() {
        vm.onSetModel.observe(this, Observer {
            // A null emission is skipped, and the views keep whatever they showed before.
            it ?: return@Observer
            // Two patterns are passed: a stored form such as 2020-01-05 14:30:00 and a display
            // form such as 5 Jan 2020 14:30, with month names in the Thai locale.
            tvDate.text = it.dateCreate.toDateFormat(
                "d MMM yyyy HH:mm",
                "yyyy-MM-dd HH:mm:ss",
                Locale("th", "TH")
            )
            tvNameValue.text = it.fullName
            // The mask groups the digits 3-3-4, so a ten-digit number shows as three groups.
            tvPhoneNoValue.text = it.phoneNumber.toMaskFormat("[---] [---] [----]")
            tvAccountNoValue.text = it.accountNumber.toMaskFormat("[----] [----] [----] [----]")
            tvTransNoValue.text = it.requestNumber
            tvStaffNameValue.text = it.staffName
            tvRefNoValue.text = it.referenceCode
            tvAmountValue.setTextNumberAnimate(it.spending.toString())
            // The "+%s" template puts a plus sign before the points, so 50 shows as +50.
            tvPointValue.setTextNumberAnimate(it.pointReward.toString(), "+%s")
            tvCouponDesc.text = it.description

            // Coupon entries show the coupon description instead of amount and points
            if (it.type == "useCoupon") {
                clAmount.visibility = View.GONE
                clPoint.visibility = View.GONE
                vLine5.visibility = View.GONE
                tvTitleCoupon.visibility = View.VISIBLE
                tvCouponDesc.visibility = View.VISIBLE
                vLine6.visibility = View.VISIBLE
            } else {
                // Each branch sets all six views, so a later emission of a different type fully
                // undoes the other layout.
                clAmount.visibility = View.VISIBLE
                clPoint.visibility = View.VISIBLE
                vLine5.visibility = View.VISIBLE
                tvTitleCoupon.visibility = View.GONE
                tvCouponDesc.visibility = View.GONE
                vLine6.visibility = View.GONE
            }
        })
    }
}
