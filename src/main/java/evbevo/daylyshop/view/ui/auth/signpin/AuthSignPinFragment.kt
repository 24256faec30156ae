/*
 * The PIN sign-in screen for the last user stored on the device. onSetUpInstance hands that user
 * to the view model, and its onSetUserModel fills in the name and icon. Text changes go to
 * changePin. When onValidPin turns true, the fragment calls the PIN sign-in and, if a token comes
 * back, fetches the profile. A profile with an admin code sets IS_LAST_AUTH in Cookie and moves to
 * home. Each request's LiveData is observed only to pass its result into the view model's response
 * handler, which raises the next event.
 */
package evbevo.daylyshop.view.ui.auth.signpin

import android.os.Bundle
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.transition.TransitionInflater

import ch.peldador.lib.core.utils.extensions.addTextChangedListener

import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.PinUtil
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.utils.extensions.setImageTextDrawable
import evbevo.daylyshop.view.ui.auth.signpin.forgotpin.AuthSignPinForgotPinFragment
import evbevo.daylyshop.viewmodel.auth.signpin.AuthSignPinViewModel

import kotlinx.android.synthetic.main.auth_sign_pin_fragment.view.*

/**
 * A returning user signs in with the PIN: six digits send it, a right PIN loads the profile and
 * opens home, a wrong one shows the alert and clears the field.
 */
class AuthSignPinFragment : BaseFragment<AuthSignPinViewModel>() {

    companion object {
        val TAG: String = AuthSignPinFragment::class.java.simpleName

        fun getBundle() = Bundle()
    }

    override fun onLoadLayout(): Int = R.layout.auth_sign_pin_fragment

    override fun onCreateViewModel(): Class<AuthSignPinViewModel> = AuthSignPinViewModel::class.java

    override fun onSetUpInstance() {
        // The onSetUserModel observer returns early on null, so no name or icon is shown until a
        // user is set.
        vm.setUserModel(Users.getInstance(requireContext()).getLastUser())
    }

    override fun onSetUpViews() {
        ViewCompat.setTransitionName(requireView().findViewById<ImageView>(R.id.imageView), "ivDpMerchant")
        ViewCompat.setTransitionName(requireView().ivUserIcon, "ivUserIcon")
        // The two transition names pair these views with shared elements of the same names, and
        // transition_move animates them as the screen enters.
        sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.transition_move)
        PinUtil.enablePinTextStyle(requireView().etPin)
    }

    override fun onSetUpListeners() {
        requireView().etPin.addTextChangedListener { vm.changePin(it) }
        requireView().tvForgotPin.setOnClickListener {
            // The !! requires that a user was already set in onSetUserModel; a null value throws
            // here.
            goto(
                R.id.authSignPinForgotPinFragment,
                AuthSignPinForgotPinFragment.getBundle(vm.onSetUserModel.value!!.profile)
            )
        }
    }

    override fun onObserveViewModel() {
        vm.onSetUserModel.observe(this, Observer { user ->
            user ?: return@Observer
            requireView().tvUserName.text = user.profile.adminFirstName
            requireView().ivUserIcon.setImageTextDrawable(
                user.profile.adminFirstName,
                user.color,
                ResourcesCompat.getFont(requireContext(), R.font.font_noto_bold)
            )
        })
        vm.onValidPin.observe(this, Observer {
            if (it == true) {
                // Each true value starts a new request and observes its own returned LiveData; the
                // result goes back to the view model, which drives the later events.
                vm.callPostAuthPin(requireContext()).observe(this, Observer { result ->
                    vm.callPostAuthPinResponse(requireContext(), result!!)
                })
            }
        })
        vm.onLoading.observe(this, Observer { showLoading(it!!) })
        vm.onShowAlert.observe(this, Observer {
            showAlert(requireView(), it!!)
            // The field is cleared after any alert, so the user types the PIN again from the
            // start.
            requireView().etPin.setText("")
        })
        vm.onPostAuthPinSuccess.observe(this, Observer {
            // An empty token means the sign-in gave no session, so the field is cleared for
            // another try instead of fetching the profile.
            if (it!!.sessionToken.isEmpty()) {
                requireView().etPin.setText("")
            } else {
                vm.callGetMeProfile(requireContext()).observe(this, Observer { result ->
                    vm.callGetMeProfileResponse(requireContext(), result!!)
                })
            }
        })
        vm.onGetMeProfileResponse.observe(this, Observer {
            // An empty adminCode is taken as a profile that didn't load, and the screen stays
            // where it is.
            if (it!!.adminCode.isEmpty()) return@Observer
            // The flag is stored as "Y" under IS_LAST_AUTH before moving to home.
            Cookie.getInstance(requireContext()).put(Cookie.IS_LAST_AUTH, "Y")
            goto(R.id.homeFragment)
        })
    }

    override fun onViewReady() {}

    override fun onResume() {
        super.onResume()
        // Posted, so that focus and the keyboard come after the view is laid out; the view check
        // skips this if the fragment's view is gone by then.
        requireView().etPin.post {
            view ?: return@post
            requireView().etPin.requestFocus()
            showSoftInput(requireView().etPin)
        }
    }

    override fun onBack() {
        // Back doesn't leave this screen; it asks whether to close the app and, if confirmed,
        // finishes the activity.
        showConfirm(getString(R.string.do_you_wath_to_close_app)) { activity?.finish() }
    }
}
