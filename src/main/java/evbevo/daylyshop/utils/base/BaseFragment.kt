/*
 * Extends a shared base fragment with app-wide handling of 401 error variants, user feedback (a
 * loading dialog, alert and confirm dialogs, indefinite snackbars), browser Custom Tabs and
 * navigation with preset animations. The Custom Tabs service is bound in onCreate and unbound in
 * onDestroy. Once the service connects, a session is created and handed to each tab that
 * openCustomTabs opens. In onViewCreated the view model's error streams are observed with the view
 * lifecycle and each is routed to an overridable handler; a request-time error instead triggers a
 * config request. The latest snackbar is kept so onStop can dismiss it.
 */
package evbevo.daylyshop.utils.base

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation

import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.Navigator

import ch.peldador.lib.core.utils.FragmentUtils

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.joanzapata.iconify.IconDrawable

import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.extensions.toBitmap
import evbevo.daylyshop.view.dialogs.CommonAlertDialog
import evbevo.daylyshop.view.dialogs.CommonConfirmDialog
import evbevo.daylyshop.view.dialogs.CommonLoadingDialog

abstract class BaseFragment<T : BaseViewModel> : ch.peldador.lib.core.utils.base.BaseFragment<T>() {

    /**
     * Holds only the most recent snackbar from showAlert, showAppUpdatedAlert or showOpenSetting,
     * so onStop can dismiss only that one.
     */
    private var mSnackBar: Snackbar? = null
    /**
     * Created on the first showLoading(true) and reused afterwards, so repeated shows go through
     * one instance.
     */
    private var mLoadingDialog: CommonLoadingDialog? = null

    private var customTabsClient: CustomTabsClient? = null
    /**
     * Stays null until the service connects; CustomTabsIntent.Builder accepts a null session, so a
     * tab opened before then still launches, without a session.
     */
    private var customTabsSession: CustomTabsSession? = null
    private var customTabsConnection: CustomTabsServiceConnection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding needs a context and is matched by the unbind in onDestroy.
        connectCustomTabsService()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner so they are dropped when the view is destroyed and
        // added again for a recreated view, with no duplicate callbacks.
        vm.onError401Unknown.observe(this.viewLifecycleOwner, Observer {
            onError401Unknown(it!!)
        })
        vm.onError401SessionTokenAttemptInvalid.observe(this.viewLifecycleOwner, Observer {
            onError401SessionTokenAttemptInvalid(it!!)
        })
        vm.onError401ShopMustSetting.observe(this.viewLifecycleOwner, Observer {
            onError401ShopMustSetting(it!!)
        })
        // Null values are skipped; otherwise a config request is observed and each result,
        // asserted non-null, is passed back to the view model with callBaseGetConfigResponse.
        vm.onError401RequestTimeInvalid.observe(this.viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            vm.callBaseGetConfig(this.context!!).observe(this.viewLifecycleOwner, Observer {
                vm.callBaseGetConfigResponse(this.context!!, it!!)
            })
        })
        // Any non-null config response leads to onError401RequestTimeSuccess.
        vm.onBaseGetConfigResponse.observe(this.viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            onError401RequestTimeSuccess()
        })
    }

    /**
     * Overridable; the default asks the user to try again in a snackbar whose close action does
     * nothing extra.
     */
    open fun onError401RequestTimeSuccess() {
        showAlert(view!!, getString(R.string.connection_error_try_again)) {
            //NOTHING
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        when (nextAnim) {
            // Fragments entering with slide_in_right or slide_up get a Z of 999 so they draw above
            // the outgoing fragment; any other animation resets Z to 0.
            R.anim.slide_in_right, R.anim.slide_up -> ViewCompat.setZ(view!!, 999f)
            else -> ViewCompat.setZ(view!!, 0f)
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * Expects userMessage to be a string; a JSON-null backOfficeLink becomes an empty string, and
     * then confirming opens nothing.
     */
    open fun onError401ShopMustSetting(it: JsonObject) {
        val userMessage = it["userMessage"].asString
        val backOfficeLink = if (it["backOfficeLink"].isJsonNull) ""
        else it["backOfficeLink"].asString
        showConfirm(
            userMessage,
            this.context!!.getString(R.string.ok)
        ) {
            if (backOfficeLink.isNotEmpty()) openCustomTabs(backOfficeLink)
        }
    }

    open fun onError401Unknown(it: String) {
        showAlertDialog(it) {
            //NOTHING
        }
    }

    /**
     * Confirming this alert relaunches the hosting activity through restartApp.
     */
    open fun onError401SessionTokenAttemptInvalid(message: String) {
        showAlertDialog(message) {
            restartApp()
        }
    }

    fun openCustomTabs(link: String) {
        // An empty link shows an out-of-service snackbar instead; showAlert returns Unit, so
        // returning its result ends the method here.
        if (link.isEmpty()) return showAlert(
            view!!,
            getString(R.string.out_of_service)
        ) {
            //NOTHING
        }
        // setCloseButtonIcon takes a Bitmap, so the black back-arrow icon drawable is converted
        // with toBitmap.
        val iconBack = IconDrawable(context, "md-arrow-back")
            .actionBarSize()
            .colorRes(R.color.black)

        val uri = Uri.parse(link)
        val builder = CustomTabsIntent.Builder(customTabsSession)
        builder.setShowTitle(true)
        builder.setCloseButtonIcon(iconBack.toBitmap())
        builder.setToolbarColor(ContextCompat.getColor(context!!, R.color.white))
        // These slide and scale pairs are the same ones goto uses when no extras are given.
        builder.setStartAnimations(
            context!!,
            R.anim.slide_in_right,
            R.anim.scale_out
        )
        builder.setExitAnimations(
            context!!,
            R.anim.scale_in,
            R.anim.slide_out_right
        )
        builder.enableUrlBarHiding()
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(context!!, uri)
    }

    private fun connectCustomTabsService() {
        customTabsConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(
                componentName: ComponentName,
                client: CustomTabsClient
            ) {
                customTabsClient = client
                // The session is created as soon as the client arrives; its callback ignores
                // navigation events.
                createCustomTabsSession(customTabsClient!!)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                /*NOTHING*/
            }
        }
        // Binds to one fixed browser package; if that package is absent, no connection callback
        // runs and customTabsSession stays null.
        CustomTabsClient.bindCustomTabsService(
            context!!,
            "com.android.chrome",
            customTabsConnection!!
        )
    }

    private fun createCustomTabsSession(customTabsClient: CustomTabsClient) {
        customTabsSession = customTabsClient.newSession(object : CustomTabsCallback() {
            override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
                /*NOTHING*/
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds only when a connection object exists; if activity is already null, the safe call
        // skips the unbind.
        if (customTabsConnection != null) {
            activity?.unbindService(customTabsConnection!!)
        }
    }

    fun showLoading(it: Boolean) {
        if (it) {
            if (mLoadingDialog == null) mLoadingDialog = CommonLoadingDialog.newInstance()
            mLoadingDialog?.show(childFragmentManager, CommonLoadingDialog.TAG)
        } else {
            // dismissAllowingStateLoss lets hiding succeed even after state is saved; with no
            // earlier show, the dialog is null and nothing happens.
            mLoadingDialog?.dismissAllowingStateLoss()
        }
    }


    fun showAlertDialog(text: String, onConfirm: () -> Unit) {
        // The dialog is dismissed before onConfirm runs, so the callback can open another dialog.
        val dialog = CommonAlertDialog.newInstance()
        dialog.title = text
        dialog.onConfirm {
            dialog.dismiss()
            onConfirm()
        }
        dialog.show(childFragmentManager, CommonConfirmDialog.Tag)
    }

    /**
     * Unlike showAlertDialog, this method does not dismiss the dialog when confirm is pressed.
     */
    fun showConfirm(text: String, textBtnConfirm: String = "", onConfirm: () -> Unit) {
        val dialog = CommonConfirmDialog.newInstance()
        dialog.title = text
        dialog.textButtonConfirm = textBtnConfirm
        dialog.onConfirm {
            onConfirm()
        }
        dialog.show(childFragmentManager, CommonConfirmDialog.Tag)
    }

    /**
     * The snackbar is indefinite: it stays until its action is tapped (dismiss, then onClose) or
     * onStop dismisses it.
     */
    fun showAlert(
        v: View = view!!,
        text: String,
        textAction: String = getString(R.string.close),
        onClose: () -> Unit
    ) {
        val snackBar = Snackbar.make(
            v,
            text,
            Snackbar.LENGTH_INDEFINITE
        )
        snackBar.setActionTextColor(ContextCompat.getColor(v.context, R.color.orange))
        snackBar.setAction(textAction) {
            snackBar.dismiss()
            onClose()
        }.show()
        mSnackBar = snackBar
    }

    /**
     * Same pattern as showAlert, with a fixed restart label on the action.
     */
    fun showAppUpdatedAlert(
        v: View = view!!,
        text: String,
        onClose: () -> Unit
    ) {
        val snackBar = Snackbar.make(
            v,
            text,
            Snackbar.LENGTH_INDEFINITE
        )
        snackBar.setActionTextColor(ContextCompat.getColor(v.context, R.color.orange))
        snackBar.setAction(R.string.restart) {
            snackBar.dismiss()
            onClose()
        }.show()
        mSnackBar = snackBar
    }

    /**
     * Same pattern as showAlert, with a fixed ok label on the action.
     */
    fun showOpenSetting(
        v: View = view!!,
        text: String,
        onClose: () -> Unit
    ) {
        val snackBar = Snackbar.make(
            v,
            text,
            Snackbar.LENGTH_INDEFINITE
        )
        snackBar.setActionTextColor(ContextCompat.getColor(v.context, R.color.orange))
        snackBar.setAction(R.string.ok) {
            snackBar.dismiss()
            onClose()
        }.show()
        mSnackBar = snackBar
    }

    override fun onStop() {
        super.onStop()
        // Only a snackbar that is still shown is dismissed; the reference itself is kept.
        mSnackBar?.takeIf { it.isShown }?.dismiss()
    }

    fun restartApp() {
        // Reuses the activity's own intent: the activity is finished and started again, with
        // transitions set to none before and after finish so the relaunch is not animated.
        val intent = activity?.intent
        activity?.overridePendingTransition(0, 0)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        activity?.finish()
        activity?.overridePendingTransition(0, 0)
        startActivity(intent)
    }

    override fun goto_(navigateId: Int, bundle: Bundle?, popStackId: Int, parentViewId: Int) {
        // The base-class navigation hook is forwarded to goto without extras, so the slide and
        // scale animation set applies.
        goto(navigateId, bundle, popStackId, parentViewId, null)
    }

    /**
     * Blocks a second alert while one is open; it is reset only when that alert is confirmed.
     */
    private var hasShowAlert: Boolean = false
    /**
     * Returns true if an alert is already open or one is opened now, otherwise false; callback
     * runs only after confirmation. The last shown version is stored per adminCode, so each admin
     * sees each alertMessageVersion once. Example: stored "3", profile version "4" and a non-empty
     * message open the dialog; after confirm "4" is saved, and later calls return false.
     */
    fun hasShowAlertMessage(callback: () -> Unit): Boolean {
        if (hasShowAlert) return true
        val user = Users.getInstance(context!!).getLastUser()
        val cookie = Cookie.getInstance(context!!)
        val lastVersion = cookie.get(user.profile.adminCode + "_" + Cookie.LAST_ALERT_MESSAGE) ?: ""
        if (user.profile.alertMessage.isNotEmpty() && user.profile.alertMessageVersion != lastVersion) {
            hasShowAlert = true
            val stringAlert = user.profile.alertMessage
            showAlertDialog(stringAlert) {
                hasShowAlert = false
                Cookie.getInstance(context!!)
                    .put(
                        user.profile.adminCode + "_" + Cookie.LAST_ALERT_MESSAGE,
                        user.profile.alertMessageVersion
                    )
                callback.invoke()
            }
            return true
        }
        return false
    }

    fun goto(
        navigateId: Int,
        bundle: Bundle? = null,
        popStackId: Int = -1,
        parentViewId: Int = -1,
        extras: Navigator.Extras? = null,
        options: NavOptions? = null
    ) {
        // A given options object wins. Otherwise non-null extras choose fades and null extras
        // choose slide and scale. A popStackId of -1 skips popUpTo, while a value of 0 or more
        // pops inclusively up to that destination.
        val navOptions = options ?: if (extras == null) {
            NavOptions.Builder()
                .setExitAnim(R.anim.scale_out)
                .setEnterAnim(R.anim.slide_in_right)
                .setPopEnterAnim(R.anim.scale_in)
                .setPopExitAnim(R.anim.slide_out_right)
                .apply {
                    if (popStackId >= 0) setPopUpTo(popStackId, true)
                }.build()
        } else {
            NavOptions.Builder()
                .setEnterAnim(R.anim.fade_in)
                .setExitAnim(R.anim.fade_out)
                .setPopEnterAnim(R.anim.fade_in)
                .setPopExitAnim(R.anim.fade_out)
                .apply {
                    if (popStackId >= 0) setPopUpTo(popStackId, true)
                }.build()
        }
        // A parentViewId of -1 resolves the controller from mView; any other value looks it up on
        // the activity by that view id. Both branches set disableAnimations to true exactly when
        // popStackId is 0 or more.
        val navController = if (parentViewId != -1) {
            FragmentUtils.disableAnimations = popStackId >= 0
            Navigation.findNavController(activity!!, parentViewId)
        } else {
            FragmentUtils.disableAnimations = popStackId >= 0
            Navigation.findNavController(mView)
        }
        navController.navigate(navigateId, bundle, navOptions, extras)
    }
}
