/*
 * Shows the sign-in layout, raises its toolbar by a 4 dp elevation converted to pixels, and sends
 * the back button to back(this); the observe and ready hooks do nothing.
 */
package evbevo.daylyshop.view.ui.auth.signin

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

import ch.peldador.lib.core.utils.extensions.toPx
import ch.peldador.lib.core.utils.widget.MyTextView

import evbevo.daylyshop.R
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.viewmodel.auth.signin.AuthSignInViewModel

class AuthSignInFragment : BaseFragment<AuthSignInViewModel>() {


    companion object {
        val TAG: String = AuthSignInFragment::class.java.simpleName

        /**
         * Builds a new empty Bundle on every read, so callers never share one instance.
         */
        val bundle: Bundle
            get() = Bundle()
    }

    override fun onLoadLayout(): Int = R.layout.auth_sign_in_fragment

    override fun onCreateViewModel() = AuthSignInViewModel::class.java

    override fun onSetUpViews() {
        // Throws NullPointerException if view or context is null, so this must run only while the
        // fragment has a view and is attached.
        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        ViewCompat.setElevation(toolbar, 4f.toPx(context!!))
    }

    override fun onSetUpInstance() {}

    override fun onObserveViewModel() {
    }

    override fun onSetUpListeners() {
        view!!.findViewById<MyTextView>(R.id.btBack).setOnClickListener {
            back(this)
        }
    }

    override fun onViewReady() {
    }


}
