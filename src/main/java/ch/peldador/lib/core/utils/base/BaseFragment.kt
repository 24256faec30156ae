/*
 * Base fragment that ties a screen to a ViewModel, the hosting BaseActivity and the navigation
 * stack. The activity is picked up in onCreate and again in onCreateView, where the back and
 * activity-result callbacks are hooked. onViewCreated then runs the subclass setup hooks in a
 * fixed order. Results between screens go through the activity ViewModel's onFragmentResult:
 * backForResult writes a bundle tagged with an action and goes back, and the screen that resumes
 * next reads it, dispatches it and clears it. goto_ and onCreateAnimation share
 * FragmentUtils.disableAnimations to swap the exit animation once after a navigation that pops the
 * stack.
 */
package ch.peldador.lib.core.utils.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavOptions
import androidx.navigation.Navigation

import ch.peldador.lib.core.R
import ch.peldador.lib.core.utils.FragmentUtils

import com.google.android.material.snackbar.Snackbar

abstract class BaseFragment<T : BaseViewModel> : Fragment() {

    lateinit var mView: View
    lateinit var mainActivity: BaseActivity

    abstract fun onLoadLayout(): Int
    abstract fun onSetUpInstance()
    abstract fun onSetUpViews()
    abstract fun onObserveViewModel()
    abstract fun onSetUpListeners()
    abstract fun onViewReady()
    protected abstract fun onCreateViewModel(): Class<T>
    open fun onCreateViewModelProviderFactory(): ViewModelProvider.Factory? = null
    /**
     * Built on first access and then cached; a null factory from onCreateViewModelProviderFactory
     * makes the provider use its default factory.
     */
    val vm by lazy {
        ViewModelProviders.of(this, onCreateViewModelProviderFactory()).get(onCreateViewModel())
    }

    protected var mSnackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before mainActivity is assigned below, so on a first creation code reached
        // from onObserveViewModel cannot use mainActivity yet.
        onObserveViewModel()
        // A retained fragment survives activity recreation, so onCreate is not repeated for it.
        retainInstance = true
        mainActivity = activity as BaseActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A retained instance skips onCreate when a rotation recreates the activity, so the
        // current activity is taken again here.
        mainActivity = activity as BaseActivity
        mainActivity.setOnBackListener(object : BaseActivity.OnBackListener {
            override fun onBackListener() {
                onBack()
            }
        })
        mainActivity.setOnFragmentActivityResult(object : BaseActivity.OnFragmentActivityResult {
            override fun onFragmentActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                onActivityResult(requestCode, resultCode, data)
            }
        })
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(onLoadLayout(), container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Subclass hooks run in this order: instance state, then views, then listeners, then
        // onViewReady once everything is wired.
        onSetUpInstance()
        onSetUpViews()
        onSetUpListeners()
        onViewReady()
        hideSoftInput(view)
        (activity as BaseActivity).setOnFragmentActivityResult(object : BaseActivity.OnFragmentActivityResult {
            override fun onFragmentActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                onActivityResultForFragment(requestCode, resultCode, data)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // check fragment result
        mainActivity.vm.onFragmentResult.value?.also {
            val action = it.getString(BUNDLE_RESULT_ACTION, "")
            // A bundle with no action is not dispatched and not cleared.
            if (action.isEmpty()) return
            onFragmentResultForFragment(action, it)
            // Cleared after dispatch so the same result is not handled again on the next resume.
            mainActivity.vm.onFragmentResult.value = null
        }
    }

    override fun onStop() {
        super.onStop()
        if (mSnackbar != null && mSnackbar!!.isShown)
            // The alert from showAlert never times out, so it is dismissed here when the screen
            // stops.
            mSnackbar!!.dismiss()
    }

    open fun setSoftInputMode(param: Int) {
        activity?.window?.setSoftInputMode(param)
    }

    /**
     * Override
     * Activity Result for Fragment
     */
    open fun onActivityResultForFragment(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Override
     * Fragment Result
     */
    open fun onFragmentResultForFragment(action: String, data: Bundle?) {
    }

    /**
     * Common show alert
     */
    open fun showAlert(view: View, message: String) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
        // Kept so that onStop, or a screen on a new choice, can dismiss it.
        mSnackbar = snackbar
        snackbar.setAction(getString(R.string.close)) { snackbar.dismiss() }
        snackbar.show()
    }

    /**
     * Hide Keyboard
     */
    open fun hideSoftInput(view: View?) {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null)
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        else
            imm.hideSoftInputFromWindow((activity?.currentFocus ?: View(activity)).windowToken, 0)
    }

    /**
     * Show Keyboard
     */
    open fun showSoftInput(view: View) {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Show Setting
     */
    open fun showOpenSetting(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .setAction(R.string.ok) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // A "package" URI for this app makes the settings screen open this app's own
                    // details page.
                    val uri = Uri.fromParts("package", activity?.packageName, null)
                    intent.data = uri
                    activity?.startActivity(intent)
                }
                .show()
    }

    /**
     * Go Back
     * to vForm is view of parent form
     */
    open fun backTo(destination: Int, vForm: View? = view) {
        // go back
        if (vForm == null)
            // Without a view there is no NavController to find, so the call does nothing.
            return
        // Passing false as inclusive keeps destination on the stack and pops only the entries
        // above it.
        Navigation.findNavController(vForm)
            .popBackStack(destination, false)
    }

    /**
     * Go Back
     */
    open fun back(nowFragment: Fragment=this) {
        // child fragment
        val childFragmentManager = nowFragment.childFragmentManager
        // Unwinds from the innermost stack outward: the child stack first, then this fragment's
        // own manager, then each parent in turn, and finally the activity is finished.
        if (childFragmentManager.backStackEntryCount > 0)
            nowFragment.childFragmentManager.popBackStack()
        else {
            // parent fragment
            val fragmentManager = nowFragment.fragmentManager!!
            if (fragmentManager.backStackEntryCount > 0)
                fragmentManager.popBackStack()
            else {
                // find parent
                if (nowFragment.parentFragment != null) {
                    back(nowFragment.parentFragment!!)
                    return
                }
                // if still not found
                activity?.finish()
            }
        }
    }

    /**
     * The bundle is written to the shared LiveData before going back, so the screen that resumes
     * next finds it in onResume.
     */
    open fun backForResult(action: String, bundle: Bundle, nowFragment: Fragment=this) {
        val fragmentResult = mainActivity.vm.onFragmentResult
        bundle.putString(BUNDLE_RESULT_ACTION, action)
        fragmentResult.value = bundle
        back(nowFragment)
    }

    /**
     * Override for back to parent
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        var anim: Animation? = AnimationUtils.loadAnimation(context, R.anim.slide_in_right)
        if (nextAnim == 0)
            // A zero nextAnim means no animation was requested, so the loaded animation is given
            // zero duration and ends at once.
            anim!!.duration = 0
        else anim = AnimationUtils.loadAnimation(context, nextAnim)

        // After goto_ with a popStackId, the first exiting fragment slides out left rather than
        // playing its pop animation. The flag is reset here so that only one exit is changed.
        if (FragmentUtils.disableAnimations && !enter) {
            anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_left)
            FragmentUtils.disableAnimations = false
        }
        return anim
    }

    /**
     * Override
     * when user press back button
     */
    open fun onBack() {
        back()
    }

    /**
     * Custom Function with using NavController
     */
    open fun goto_(navigateId: Int, bundle: Bundle? = null, popStackId: Int = -1, parentViewId: Int = -1) {
        // A value of -1 for popStackId or parentViewId means the option is not used.
        val navOptions = NavOptions.Builder()
            .setEnterAnim(R.anim.slide_in_right)
            .setExitAnim(R.anim.slide_out_left)
            .setPopEnterAnim(R.anim.slide_in_left)
            .setPopExitAnim(R.anim.slide_out_right)
        // add pop up stack
        if (popStackId >= 0) navOptions.setPopUpTo(popStackId, true)
        // go navigate
        if (parentViewId!=-1) {
            FragmentUtils.disableAnimations = popStackId>=0
            // Looks up the NavController of the activity's view with id parentViewId rather than
            // this fragment's own view.
            Navigation.findNavController(activity!!, parentViewId)
                .navigate(navigateId, bundle, navOptions.build())
        } else {
            FragmentUtils.disableAnimations = popStackId>=0
            Navigation.findNavController(mView)
                .navigate(navigateId, bundle, navOptions.build())
        }
    }

    /**
     * Custom Function with using FragmentManager
     */
    open fun gotoFragment(viewId: Int, fragment: Fragment) {
        fragmentManager!!.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(viewId, fragment)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * Companion
     */
    companion object {
        var IMAGE_NAME = "evbevo_image"
        /**
         * Bundle key under which backForResult stores the action that onResume reads back.
         */
        val BUNDLE_RESULT_ACTION = "BUNDLE_RESULT_ACTION"
    }

}
