/*
 * Screen where the user types their current PIN to change it. Each edit goes to the view model,
 * and when it reports the PIN as valid, the auth PIN request is sent and its response is handed
 * back to the view model. A success with a session token opens the set-PIN screen in change mode
 * with the typed PIN. Alerts and empty tokens clear the field instead, and loading state drives
 * the progress display.
 */
package evbevo.daylyshop.view.ui.home.setting.changepin

import android.os.Bundle

import androidx.core.view.ViewCompat

import ch.peldador.lib.core.utils.extensions.addTextChangedListener
import ch.peldador.lib.core.utils.extensions.toPx

import evbevo.daylyshop.R
import evbevo.daylyshop.utils.PinUtil
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.view.ui.auth.signin.setpin.AuthSignInSetPinFragment
import evbevo.daylyshop.viewmodel.home.setting.changepin.HomeSettingChangePinViewModel

import kotlinx.android.synthetic.main.home_setting_change_pin_fragment.*

class HomeSettingChangePinFragment : BaseFragment<HomeSettingChangePinViewModel>() {

    override fun onCreateViewModel(): Class<HomeSettingChangePinViewModel> {
        return HomeSettingChangePinViewModel::class.java
    }

    companion object {
        var KEY_ACTION = "KEY_ACTION"
            private set
        val TAG = HomeSettingChangePinFragment::class.java.simpleName
        /**
         * Wraps the action string under KEY_ACTION for the arguments of a navigation call.
         */
        fun getBundle(action: String): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_ACTION, action)
            return bundle
        }
    }

    override fun onLoadLayout(): Int {
        return R.layout.home_setting_change_pin_fragment
    }

    override fun onSetUpViews() {
        // Four is converted from dp to pixels, so an attached context is required.
        ViewCompat.setElevation(toolbar, 4f.toPx(context!!))
        PinUtil.enablePinTextStyle(etPin)
    }

    override fun onSetUpListeners() {
        btBack.setOnClickListener {
            onBack()
        }


        etPin.addTextChangedListener {
            vm.onChangePin(it)
        }

    }

    override fun onSetUpInstance() {

    }

    override fun onObserveViewModel() {

        // Only a true emission starts the request, and the response is passed back with the
        // context for handling.
        vm.onValidPin.observe(this, { onValidPin ->

            if (onValidPin) {
                vm.callPostAuthPin(context!!).observe(this, {
                    vm.callPostAuthPinResponse(context!!, it!!)
                })
            }
        })

        vm.onLoading.observe(this, { onLoading ->
            showLoading(onLoading)
        })

        vm.onShowAlert.observe(this, { onShowAlert ->
            showAlert(view!!, onShowAlert)
            // Clearing after every alert makes the user retype the PIN from the start.
            etPin.setText("")
        })

        vm.onPostAuthPinSuccess.observe(this, { onPostAuthPinSuccess ->

            if (onPostAuthPinSuccess!!.sessionToken.isEmpty())
                etPin.setText("")
            else {
                // The PIN is read here before the field is cleared below; clearing first would
                // pass an empty string.
                goto(R.id.authSignInSetPinFragment, AuthSignInSetPinFragment.getBundle(
                    AuthSignInSetPinFragment.ACTION_CHANGE_PIN, etPin.text.toString()))
                etPin.setText("")
            }

        })

    }

    override fun onViewReady() {

    }

    override fun onResume() {
        super.onResume()
        // Focus the PIN field and open the keyboard once the view is laid out
        etPin.post {
            if (etPin == null) return@post
            etPin.requestFocus()
            showSoftInput(etPin)
        }
    }
}
