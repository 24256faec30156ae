/*
 * Sign-in screen where the user types a user name. Each text change goes to the view model, whose
 * onValidUserName result enables the confirm button and sets the field's icon. Confirm opens the
 * password screen, passing the view model's authEmailModel.
 */
package evbevo.daylyshop.view.ui.auth.signin.username

import android.os.Bundle
import ch.peldador.lib.core.utils.extensions.addTextChangedListener
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.view.ui.auth.signin.password.AuthSignInPasswordFragment
import evbevo.daylyshop.viewmodel.auth.signin.username.AuthSignInUserNameViewModel
import kotlinx.android.synthetic.main.auth_sign_in_user_name_fragment.*

class AuthSignInUserNameFragment : BaseFragment<AuthSignInUserNameViewModel>() {

    companion object {
        val TAG = AuthSignInUserNameFragment::class.java.simpleName

        /**
         * Returns an empty Bundle, so this screen takes no arguments.
         */
        fun getBundle(): Bundle {
            return Bundle()
        }
    }

    override fun onCreateViewModel(): Class<AuthSignInUserNameViewModel> {
         return AuthSignInUserNameViewModel::class.java
    }

    override fun onLoadLayout(): Int {
        return R.layout.auth_sign_in_user_name_fragment
    }

    override fun onSetUpInstance() {

    }

    override fun onSetUpViews() {}

    override fun onSetUpListeners() {
        etUserName.addTextChangedListener {
            vm.onUserNameChange(it)
        }

        btConfirm.setOnClickListener {
            // The bundle is built at click time, so it carries whatever authEmailModel holds then.
            goto(
                R.id.authSignInPasswordFragment,
                AuthSignInPasswordFragment.getBundle(vm.authEmailModel)
            )
        }
    }

    override fun onObserveViewModel() {
        vm.onValidUserName.observe(this) {
            // The !! throws if the view model posts a null validity value.
            btConfirm.isEnabled = it!!
            etUserName.setValidIcon(it)
        }
    }

    override fun onViewReady() {}

    override fun onResume() {
        super.onResume()
        // Clear the user name once when requested, then reset the flag
        if (Cookie.getInstance(context!!).get(Cookie.CLEAR_EMAIL) == "Y"){
            etUserName.setText("")
            Cookie.getInstance(context!!).put(Cookie.CLEAR_EMAIL, "N")
        }
        // Focus and the soft keyboard are requested on every resume, not only the first.
        etUserName.requestFocus()
        showSoftInput(etUserName)
    }
}
