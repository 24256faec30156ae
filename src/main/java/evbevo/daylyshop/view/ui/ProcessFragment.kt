/*
 * Runs the start-up screen. After a short delay it fetches config from the view model, checks for
 * a Play Store update, then sends the user to auth, PIN, account-picker or home. The
 * handler-posted runnable calls callGetConfig, and the result returns through onGetConfigResponse
 * into checkAppVersion. Its callback reads the stored auth model and may call callGetMeProfile,
 * whose response picks the final destination. The pending delay survives pause and resume through
 * time and delayTime, and isNoThank carries a declined flexible update into later checks.
 */
package evbevo.daylyshop.view.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.FragmentNavigatorExtras
import ch.peldador.lib.core.utils.widget.MyTextView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.viewmodel.ProcessViewModel

class ProcessFragment : BaseFragment<ProcessViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before views, so checkAppVersion and onStop can use it; checkAppVersion
        // skips the update check entirely if it is null.
        appUpdateManager = AppUpdateManagerFactory.create(requireContext())
    }

    companion object {
        val TAG = ProcessFragment::class.java.simpleName
        /**
         * A getter, so each access returns a new empty Bundle.
         */
        val bundle get() = Bundle()
        /**
         * Request codes passed to startUpdateFlowForResult and matched again in
         * onActivityResultForFragment.
         */
        const val REQUEST_CODE_FLEXIBLE: Int = 999
        const val REQUEST_CODE_IMMEDIATE: Int = 998
    }

    var handler: Handler? = null
    var runnable: Runnable? = null
    /**
     * Holds two meanings: before a start it is the delay in milliseconds (the first run waits 100
     * ms), and after startProcess it is the wall-clock start time.
     */
    var time : Long = 100
    /**
     * The delay posted by the last startProcess, which onPause needs to work out how much is left.
     */
    var delayTime : Long = 0L
    var isNoThank : Boolean = false

    var appUpdateManager: AppUpdateManager? = null
    var listener: InstallStateUpdatedListener? = null

    override fun onLoadLayout(): Int = R.layout.process_fragment
    override fun onCreateViewModel(): Class<ProcessViewModel> = ProcessViewModel::class.java
    override fun onSetUpInstance() {}

    override fun onSetUpViews() {
        // Cleared whenever views are set up, so a fresh view shows the flexible-update prompt
        // again.
        isNoThank = false
        requireView().findViewById<MyTextView>(R.id.tvAppVersion).text = "v1.0.15"

        val loadingView = requireView().findViewById<ImageView>(R.id.tvLoading)
        loadingView.startAnimation(AnimationUtils.loadAnimation(context!!, R.anim.rotate))
    }

    override fun onViewReady() {

        handler = Handler()
        // Only built here; startProcess does nothing until this runnable exists.
        runnable = Runnable {

            vm.callGetConfig(context!!).observe(this, Observer {
                // it!! throws if the config LiveData emits null.
                vm.callGetConfigResponse(context!!, it!!)
            })

        }

    }

    override fun onObserveViewModel() {

        vm.onGetConfigResponse.observe(this, Observer {

            // A non-positive server time is taken as a failed config fetch; closing the alert
            // reruns the runnable at once, without the start delay.
            if(it!!.serverTime <= 0) {
                showAlert(
                    view!!,
                    getString(R.string.please_check_internet),
                    getString(R.string.try_again),
                    onClose = { runnable?.run() })
                return@Observer
            }

            // Navigation continues only when checkAppVersion invokes the callback, so a downloaded
            // or immediate update stops here. A profile fetch happens only for a non-empty session
            // token with type "auth"; anything else goes to authFragment.
            checkAppVersion(it, callback = {

                // An empty stored value falls back to a default (token-less) auth model
                val cookie = Cookie.getInstance(context!!)
                val authModel = cookie.getModel(Cookie.AUTH_MODEL, AuthModel())

                val notHaveTokenOrIsCustomer = authModel.sessionToken.isEmpty() || authModel.type != "auth"

                if(!notHaveTokenOrIsCustomer) {

                    vm.callGetMeProfile(context!!).observe(this, Observer {
                        vm.callGetMeProfileResponse(context!!, it!!)
                    })

                } else {

                    gotoPage(R.id.authFragment)

                }
            })
        })

        vm.onGetMeProfileResponse.observe(this, Observer {

            it!!

            // A bypass flag of "Y" is used once: it is reset to "N", IS_LAST_AUTH is set to "Y",
            // and the PIN screen is skipped in favour of home.
            if(Cookie.getInstance(context!!).get(Cookie.BY_PASS_PIN) == "Y") {
                Cookie.getInstance(context!!).put(Cookie.BY_PASS_PIN, "N")
                Cookie.getInstance(context!!).put(Cookie.IS_LAST_AUTH, "Y")
                gotoPage(R.id.homeFragment)
                return@Observer
            }

            if(Cookie.getInstance(context!!).get(Cookie.OPEN_SIGN_IN_ANOTHER_USER).orEmpty() == "Y") {
                // The flag is cleared even when only one user is stored, in which case the flow
                // falls through to the PIN screen.
                Cookie.getInstance(context!!).put(Cookie.OPEN_SIGN_IN_ANOTHER_USER, "")
                val users = Users.getInstance(context!!)
                // The account manager opens only with two or more stored users.
                if(users.getUsers().size > 1) {
                    gotoPage(R.id.authManageFragment)
                    return@Observer
                }
            }

            gotoPage(R.id.authSignPinFragment)

        })

    }

    override fun onSetUpListeners() {}

    override fun onBack() {
    }

    override fun onResume() {
        super.onResume()

        startProcess()

    }

    override fun onPause() {
        super.onPause()

        runnable?.let {

            // Example: with delayTime 100 and a pause 40 ms after posting, time becomes 60 for the
            // next startProcess. The same sum runs even if the runnable already fired, so time can
            // go negative.
            handler?.removeCallbacks(it)
            // Keep the remaining delay for the next start
            time = delayTime - (System.currentTimeMillis() - time)

        }

    }

    override fun onStop() {
        super.onStop()

        // Drops the flexible-update listener registered in checkAppVersion so it does not fire
        // after the fragment stops.
        if((listener != null) && (appUpdateManager != null)) appUpdateManager!!.unregisterListener(listener!!)

    }

    override fun onActivityResultForFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_FLEXIBLE) {

            // A declined flexible update sets isNoThank so later checks skip the prompt and go
            // straight on.
            if (resultCode == Activity.RESULT_CANCELED) isNoThank = true

        } else if (requestCode == REQUEST_CODE_IMMEDIATE) {

            // Any result other than acceptance of the immediate update closes the activity.
            if (resultCode != Activity.RESULT_OK) activity?.finish()

        }
    }

    fun checkAppVersion(configModel: ConfigModel, callback: (() -> Unit)?) {

        // Without a manager the update check is skipped and start-up carries on.
        if(appUpdateManager == null) {
            callback?.invoke()
            return
        }

        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->

            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {

                // An already downloaded flexible update is offered for install, and the callback
                // is not invoked.
                popupCompleteUpdate()

            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                // A flexible update is used only when config does not force an update and Play
                // allows that type; otherwise the immediate flow runs.
                if (!configModel.forceUpdateVersion && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                    if(isNoThank) { callback?.invoke(); return@addOnSuccessListener }

                    // Watches the background download so the install prompt shows once it
                    // finishes.
                    listener = InstallStateUpdatedListener { installState ->
                        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                            popupCompleteUpdate()
                        }
                    }

                    appUpdateManager?.registerListener(listener!!)

                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        requireActivity(),
                        REQUEST_CODE_FLEXIBLE
                    )

                    // Called straight after starting the flow, so the user moves on while the
                    // download runs.
                    callback?.invoke()

                } else {

                    // No callback here; the outcome arrives in onActivityResultForFragment.
                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        requireActivity(),
                        REQUEST_CODE_IMMEDIATE
                    )

                }

            } else {

                callback?.invoke()

            }

        }?.addOnFailureListener {

            // A failed update query does not block start-up.
            callback?.invoke()

        }

    }

    fun popupCompleteUpdate() {
        // Closing the alert calls completeUpdate, which installs the downloaded update.
        showAppUpdatedAlert(view!!, getString(R.string.update_downloaded), onClose = { appUpdateManager?.completeUpdate() })
    }

    private fun startProcess() {

        runnable?.let {
            // Posts the remaining delay, then reuses time as the start timestamp for onPause.
            delayTime = time
            handler?.postDelayed(it, delayTime)
            time = System.currentTimeMillis()
        }

    }

    private fun gotoPage(navigateId: Int, bundle: Bundle? = null) {

        // The ivDpMerchant image is passed as a shared transition element so the next destination
        // can animate it; the layout must contain that view.
        ViewCompat.setTransitionName(requireView().findViewById(R.id.ivDpMerchant), "ivDpMerchant")
        val extras = FragmentNavigatorExtras(
            requireView().findViewById<ImageView>(R.id.ivDpMerchant)
                to
                "ivDpMerchant"
        )

        goto(
            navigateId,
            bundle,
            extras = extras
        )

    }

}
