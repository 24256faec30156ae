/*
 * Collects a new PIN and its confirmation, then submits it in one of two ways depending on the
 * action read from the fragment arguments. The BaseFragment hooks wire the steps: instance setup
 * copies the action and old PIN into the view model, listeners pass the typed text to it, and
 * observers react to its validation, loading, alert and success events. A successful put call
 * loads the profile, and that result decides where to navigate; a successful patch call shows a
 * message and returns to settings.
 */
package evbevo.daylyshop.view.ui.auth.signin.setpin

import android.os.Bundle
import androidx.core.view.ViewCompat
import ch.peldador.lib.core.utils.extensions.addTextChangedListener
import ch.peldador.lib.core.utils.extensions.toPx
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.utils.PinUtil
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.viewmodel.auth.signin.setpin.AuthSignInSetPinViewModel
import kotlinx.android.synthetic.main.auth_sign_in_set_pin_fragment.view.*

class AuthSignInSetPinFragment : BaseFragment<AuthSignInSetPinViewModel>() {

    override fun onCreateViewModel(): Class<AuthSignInSetPinViewModel> = AuthSignInSetPinViewModel::class.java

    override fun onLoadLayout(): Int = R.layout.auth_sign_in_set_pin_fragment

    override fun onSetUpInstance() {
        // A missing or null action falls back to ACTION_FORGOT_PIN, so a bundle without KEY_ACTION
        // submits through the put call and finally lands on processFragment.
        vm.action = arguments?.getString(KEY_ACTION, ACTION_FORGOT_PIN) ?: ACTION_FORGOT_PIN
        // oldPin stays empty unless KEY_PIN was supplied; getBundle writes "" when no pin is
        // given.
        vm.oldPin = arguments?.getString(KEY_PIN) ?: ""
    }

    override fun onSetUpViews() {
        ViewCompat.setElevation(requireView().toolbar, 4f.toPx(context!!))
        PinUtil.enablePinTextStyle(requireView().etPin)
    }

    override fun onSetUpListeners() {
        requireView().btBack.setOnClickListener { onBack() }

        requireView().etPin.addTextChangedListener { vm.onChangePin(it) }
        requireView().etPinConfirm.addTextChangedListener { vm.onChangePinConfirm(context!!, it) }
        requireView().btConfirm.setOnClickListener {
            // Only ACTION_CHANGE_PIN uses the patch call; sign-up, sign-in and forgot-PIN all use
            // the put call. Each click subscribes a new observer to a new call.
            if (vm.action == ACTION_CHANGE_PIN) {
                vm.callPatchMePin(context!!).observe(this) {
                    vm.callPatchMePinResponse(context!!, it)
                }
            } else {
                vm.callPutMePin(context!!).observe(this) {
                    vm.callPutMePinResponse(context!!, it)
                }
            }
        }
    }

    override fun onObserveViewModel() {
        // The confirm field is usable only while the first PIN is valid. Once it becomes valid,
        // the confirm field is cleared and focused after 500 ms, so an earlier confirmation is not
        // kept.
        vm.onValidPin.observe(this) {
            requireView().etPin.setValidIcon(it)
            requireView().etPinConfirm.isEnabled = it
            if (it)
                requireView().etPinConfirm.postDelayed({
                    requireView().etPinConfirm.setText("")
                    requireView().etPinConfirm.requestFocus()
                }, 500)
        }
        vm.onValidAll.observe(this) {
            requireView().etPinConfirm.setValidIcon(it)
            requireView().btConfirm.isEnabled = it
            // A matching confirmation clears the alert left from an earlier try.
            if (it)
                mSnackbar?.dismiss()
        }

        vm.onLoading.observe(this) { showLoading(it) }
        vm.onShowAlert.observe(this) { showAlert(requireView(), it) }

        // A successful put does not finish the flow by itself; it starts a profile fetch, and that
        // result is routed below.
        vm.onPutMePinSuccess.observe(this) {
            vm.callGetMeProfile(context!!).observe(this) {
                vm.callGetMeProfileResponse(context!!, it)
            }
        }
        vm.onPatchMePinSuccess.observe(this) {
            showAlert(requireView(), getString(R.string.change_pin_success))
            requireView().postDelayed({ backTo(R.id.homeSettingFragment) }, 1000)
        }

        vm.onGetMeProfileResponse.observe(this) {
            // An empty adminCode ends the flow with back(), whatever the action.
            if (it.adminCode.isEmpty()) {
                back()
                return@observe
            }
            // Sign-up and sign-in both store IS_LAST_AUTH = "Y" before going home. Every other
            // action, forgot-PIN included, goes to processFragment.
            when (vm.action) {
                ACTION_SIGN_UP -> {
                    Cookie.getInstance(context!!).put(Cookie.IS_LAST_AUTH, "Y")
                    goto(R.id.homeFragment)
                }
                ACTION_SIGN_PIN -> {
                    Cookie.getInstance(context!!).put(Cookie.IS_LAST_AUTH, "Y")
                    goto(R.id.homeFragment)
                }
                ACTION_CHANGE_PIN -> {
                    showAlert(requireView(), getString(R.string.change_pin_success))
                    requireView().postDelayed({ backTo(R.id.homeSettingFragment) }, 1000)
                }
                else -> goto(R.id.processFragment)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // post delays the focus and keyboard request until the view has been laid out.
        requireView().etPin.post {
            if (requireView().etPin == null) return@post

            requireView().etPin.requestFocus()
            showSoftInput(requireView().etPin)
        }
    }

    override fun onBack() {
        // Only the sign-in action asks about closing the app; every other action asks about
        // cancelling.
        val message = if (vm.action == ACTION_SIGN_PIN) getString(R.string.do_you_wath_to_close_app) else getString(R.string.do_you_want_to_cancel)
        showConfirm(message) {
            // CLEAR_EMAIL is stored on every confirmed exit, before the action-specific navigation
            // runs.
            Cookie.getInstance(context!!).put(Cookie.CLEAR_EMAIL, "Y")
            when (vm.action) {
                ACTION_CHANGE_PIN -> backTo(R.id.homeSettingFragment)
                ACTION_SIGN_PIN -> {
                    // Leaving sign-in also clears the stored profile before returning to
                    // processFragment.
                    vm.clearProfile(context!!)
                    backTo(R.id.processFragment)
                }
                else -> back()
            }
        }
    }

    override fun onViewReady() {}

    companion object {
        val TAG = AuthSignInSetPinFragment::class.java.simpleName

        const val KEY_ACTION = "KEY_ACTION"
        const val KEY_PIN = "KEY_PIN"

        const val ACTION_SIGN_PIN = "ACTION_SIGN_PIN"
        const val ACTION_FORGOT_PIN = "ACTION_FORGOT_PIN"
        const val ACTION_SIGN_UP = "ACTION_SIGN_UP"
        const val ACTION_CHANGE_PIN = "ACTION_CHANGE_PIN"

        /**
         * Both keys are always written, so the reads in onSetUpInstance find KEY_PIN even when it
         * is empty.
         */
        fun getBundle(action: String, pin: String = ""): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_ACTION, action)
            bundle.putString(KEY_PIN, pin)
            return bundle
        }
    }
}
