/*
 * Entry screen for authentication, with three actions. The sign-in button navigates to the
 * authSignInFragment destination. The sign-up and CRM buttons each read a ConfigModel from Cookie
 * under CONFIG_MODEL, using a fresh ConfigModel as the fallback, and open its register link or
 * login link in a custom tab. The logo image gets the shared-element name "ivDpMerchant" and the
 * move transition, the same name AuthManageFragment gives its logo, so the logo can animate
 * between the two screens. Back asks for confirmation before finishing the activity.
 */
package evbevo.daylyshop.view.ui.auth

import android.os.Bundle
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.transition.TransitionInflater
import ch.peldador.lib.core.utils.widget.MyButton
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.viewmodel.auth.AuthViewModel

class AuthFragment : BaseFragment<AuthViewModel>() {

    companion object {
        val TAG: String = AuthFragment::class.java.simpleName
        /**
         * Takes no arguments and returns an empty Bundle.
         */
        fun getBundle(): Bundle {
            return Bundle()
        }
    }

    override fun onViewReady() {}

    override fun onSetUpInstance(){ }

    override fun onSetUpViews() {
        ViewCompat.setTransitionName(requireView().findViewById<ImageView>(R.id.imageView),"ivDpMerchant")
        sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.transition_move)
    }

    override fun onSetUpListeners(){
        requireView().findViewById<MyButton>(R.id.btSignIn).setOnClickListener {
            goto(R.id.authSignInFragment)
        }

        // The config is read at click time rather than at setup, so a value stored after the view
        // was built is still used.
        requireView().findViewById<MyButton>(R.id.btSignUp).setOnClickListener {
            // Read Config
            val configModel = Cookie.getInstance(requireContext()).getModel(Cookie.CONFIG_MODEL, ConfigModel())
            // open Url
            openCustomTabs(configModel.backOfficeRegisterLink)
        }

        requireView().findViewById<MyButton>(R.id.btOpenCrm).setOnClickListener {
            // Read Config
            val configModel = Cookie.getInstance(requireContext()).getModel(Cookie.CONFIG_MODEL, ConfigModel())
            // open Url
            openCustomTabs(configModel.backOfficeLoginLink)
        }
    }

    override fun onLoadLayout()     = R.layout.auth_fragment
    override fun onCreateViewModel()= AuthViewModel::class.java
    override fun onObserveViewModel(){}
    override fun onBack(){
        showConfirm(getString(R.string.do_you_wath_to_close_app)) {activity?.finish() }
    }
}
