/*
 * Shows the result screen after a QR scan, either a used coupon's title or a point reward with the
 * customer's new total. getBundle packs the scanned JSON as text and the point result as a
 * parcelable. onSetUpInstance reads them back and passes both to the view model. Two view model
 * streams then fill the same three text views. Whichever stream fires last decides what is shown.
 */
package evbevo.daylyshop.view.ui.home.scanqr.success

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.JsonObject
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.PointSubmitModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.utils.extensions.setTextNumberAnimate
import evbevo.daylyshop.utils.extensions.toAmountFormat
import evbevo.daylyshop.viewmodel.home.scanqr.success.HomeScanQrSuccessViewModel
import kotlinx.android.synthetic.main.home_scan_qr_success_fragment.*

class HomeScanQrSuccessFragment : BaseFragment<HomeScanQrSuccessViewModel>() {

    companion object {
        val TAG = HomeScanQrSuccessFragment::class.java.simpleName

        var BUNDLE_QR = "BUNDLE_QR"
        var BUNDLE_DATA = "BUNDLE_DATA"

        /**
         * The QR object is stored as its JSON text so onSetUpInstance can parse it back with Gson;
         * without a data argument an empty PointSubmitModel is stored.
         */
        fun getBundle(qr: JsonObject, data: PointSubmitModel = PointSubmitModel()): Bundle {
            val bundle = Bundle()
            bundle.putString(BUNDLE_QR, qr.toString())
            bundle.putParcelable(BUNDLE_DATA, data)
            return bundle
        }
    }

    override fun onCreateViewModel(): Class<HomeScanQrSuccessViewModel> = HomeScanQrSuccessViewModel::class.java

    override fun onLoadLayout(): Int = R.layout.home_scan_qr_success_fragment

    override fun onSetUpInstance() {
        // Missing arguments fall back to "{}", so parsing yields an empty JsonObject rather than
        // null.
        val qr = Gson().fromJson(arguments?.getString(BUNDLE_QR, "{}") ?: "{}", JsonObject::class.java)
        val data = arguments?.getParcelable<PointSubmitModel>(BUNDLE_DATA) ?: PointSubmitModel()
        vm.setData(qr, data)

        // Writes "Y" under HISTORY_RELOAD every time this screen is set up.
        Cookie.getInstance(context!!).put(Cookie.HISTORY_RELOAD, "Y")
    }

    override fun onSetUpViews() {

    }

    override fun onSetUpListeners() {
        tvBackToHome.setOnClickListener {
            // Saves the home menu item id as a string before popping back to homeFragment.
            Cookie.getInstance(context!!).put(Cookie.PRESS_BOTTOM_BAR_IN_SCANQR_ID, R.id.mnHome.toString())
            backTo(R.id.homeFragment)
        }

        fabScanQr.setOnClickListener {
            back()
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onObserveViewModel() {
        vm.onSetQR.observe(this, Observer {
            // Null emissions are skipped.
            it ?: return@Observer
            // Needs a "data" object holding a string "title".
            val data = it.getAsJsonObject("data")

            tvDesc.text = getString(R.string.coupon_use)
            tvDesc2.text = data.get("title").asString
            // tvDesc2 is shared by both streams: 18 here for a title, 44 for a point number.
            tvDesc2.textSize = 18f
            tvDesc3.visibility = View.GONE
        })

        vm.onSetData.observe(this, Observer {
            it ?: return@Observer
            val user = Users.getInstance(context!!).getLastUser()

            tvDesc.text = getString(R.string.customer_get_point).format(user.profile.pointName)
            // The "+%s" pattern puts a plus sign before the reward, so a reward of 50 reads +50.
            tvDesc2.setTextNumberAnimate(it.pointReward.toString(), "+%s")
            tvDesc2.textSize = 44f
            // Arguments go in this order: point name, remaining points run through toAmountFormat,
            // then unit name.
            tvDesc3.text = getString(R.string.total_point_x_point).format(user.profile.pointName,
                    it.pointRemain.toString().toAmountFormat(),
                    user.profile.pointUnitName)

            tvDesc3.visibility = View.VISIBLE

        })
    }

    override fun onViewReady() {
    }

}
