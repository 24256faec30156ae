/*
 * Screen for picking one of the users stored locally. On setup it reads the users from Users and
 * passes them to the view model. When the view model's onSetUsers emits a list, the horizontal
 * list is resized and the new list is submitted to the adapter. Tapping a user asks the view model
 * to select that user. It then navigates to the authSignPinFragment destination, with the logo and
 * that user's icon as shared elements. "Sign in other" goes to the authSignInFragment destination
 * instead.
 */
package evbevo.daylyshop.view.ui.auth.manage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import ch.peldador.lib.core.utils.widget.MyTextView
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.viewmodel.auth.manage.AuthManageViewModel

class AuthManageFragment : BaseFragment<AuthManageViewModel>() { // We set the ViewModel

    companion object {
        val TAG: String = AuthManageFragment::class.java.simpleName
        fun getBundle() = Bundle()
    }

    /* ------------------------------------------- Super Override Methods ------------------------------------------- */
    override fun onLoadLayout()         = R.layout.auth_manage_fragment
    override fun onCreateViewModel()    = AuthManageViewModel::class.java
    override fun onViewReady(){}

    /* ------------------------------------------- Declare Instance Var ------------------------------------------- */
    private val mAdapter = AuthManageAdapter()

    /* ------------------------------------------- Override Setup ------------------------------------------- */
    override fun onSetUpInstance() {
        // Set Data
        vm.setUsers(Users.getInstance(requireContext()).getUsers())
    }

    override fun onSetUpViews() {
        /** Set Data For [RecyclerView] */
            // Bind Adapter
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = mAdapter
            requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(requireContext(),RecyclerView.HORIZONTAL,false)

        /** Config Animation Transition */
            // Set Logo
            ViewCompat.setTransitionName(requireView().findViewById<ImageView>(R.id.imageView),"ivDpMerchant")
            // The logo uses the same transition name as in AuthFragment, so the logo can animate
            // in from that screen.
            sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.transition_move)
    }

    override fun onSetUpListeners(){
        /** RecyclerView Listeners */
            // Item Clicked
            mAdapter.onItemClick { view, item, position ->
                vm.selectUser(requireContext(),item)
                // The icon inside the tapped row becomes the second shared element, so the next
                // screen can animate from this particular user's icon.
                gotoPage(R.id.authSignPinFragment,view = view.findViewById(R.id.ivUserIcon))
            }

        // Set sign Other Listeners
        requireView().findViewById<MyTextView>(R.id.tvSignInOther).setOnClickListener { goto(R.id.authSignInFragment) }
    }

    override fun onObserveViewModel(){
        // Set user data
        vm.onSetUsers.observe(this, Observer {
            // Set Width
            val params = requireView().findViewById<RecyclerView>(R.id.rvList).layoutParams
            // The emitted list must be non-null. More than three users fill the parent width,
            // while three or fewer wrap their content; for example, two users take only the width
            // their two items need.
            params.width = if (it!!.size > 3) MATCH_PARENT else WRAP_CONTENT
            requireView().findViewById<RecyclerView>(R.id.rvList).layoutParams = params
            // Set Data
            mAdapter.submitList(it)
        })
    }

    private fun gotoPage(navigateId: Int, bundle: Bundle? = null,view: View) {
        // Set Logo
        ViewCompat.setTransitionName(requireView().findViewById<ImageView>(R.id.imageView),"ivDpMerchant")
        // Names are set just before navigating because the tapped row's icon is only known at
        // click time. Both strings must match the names paired in the extras below.
        ViewCompat.setTransitionName(view,"ivUserIcon")
        goto(navigateId, bundle, extras = FragmentNavigatorExtras(
            requireView().findViewById<ImageView>(R.id.imageView) to "ivDpMerchant",
            view to "ivUserIcon"
        ))
    }
}
