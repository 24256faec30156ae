/*
 * Shows the settings screen: a list of SettingModel rows loaded by the view model, a toolbar back
 * button and a bottom bar. The adapter is created in onSetUpInstance, attached in onSetUpViews and
 * given its tap handler in onSetUpListeners. onViewReady asks the view model for the list, which
 * arrives through onSetSetting. A tap is dispatched on the model's code string.
 */
package evbevo.daylyshop.view.ui.home.setting

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import ch.peldador.lib.core.utils.extensions.toPx
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.viewmodel.home.setting.HomeSettingViewModel
import kotlinx.android.synthetic.main.home_setting_fragment.*

class HomeSettingFragment : BaseFragment<HomeSettingViewModel>() {

    // Nullable because it is only built in onSetUpInstance, before the views use it.
    private var mAdapter: HomeSettingAdapter? = null

    override fun onCreateViewModel(): Class<HomeSettingViewModel> = HomeSettingViewModel::class.java

    override fun onLoadLayout(): Int = R.layout.home_setting_fragment

    override fun onSetUpInstance() {
        mAdapter = HomeSettingAdapter()
    }

    override fun onSetUpViews() {
        ViewCompat.setElevation(toolbar, 4f.toPx(context!!))
        // The first bottom bar item can still be tapped but never shows as selected.
        bnvBar.menu.getItem(0).isCheckable = false

        rvList.layoutManager = LinearLayoutManager(context!!)
        rvList.adapter = mAdapter
    }

    override fun onSetUpListeners() {

        btBack.setOnClickListener {
            onBack()
        }

        bnvBar.setOnNavigationItemSelectedListener {
            // Records the chosen item id as a string, then leaves this screen.
            Cookie.getInstance(context!!).put(Cookie.PRESS_BOTTOM_BAR_IN_SCANQR_ID, it.itemId.toString())
            back()
            true
        }

        // Codes not listed below are ignored.
        mAdapter?.onItemClick { model, position ->
            when (model.code) {
                "change_pin" -> goto(R.id.homeSettingChangePinFragment)
                "how_to" -> goto(R.id.homeSettingHowToFragment)
                "close_app" -> showConfirm(getString(R.string.do_you_wath_to_close_app)) {
                    // The flag is written before restartApp, so it is already stored when the app
                    // starts again.
                    Cookie.getInstance(context!!)
                            .put(Cookie.OPEN_SIGN_IN_ANOTHER_USER, "Y")
                    restartApp()
                }
                "manage_shop" -> {
                    val user = Users.getInstance(context!!).getLastUser()
                    // Opens the last user's back office link in a custom tab.
                    openCustomTabs(user.profile.backOfficeLink)
                }
                "change_brand_branch" -> goto(R.id.brandFragment)
            }

        }
    }

    override fun onObserveViewModel() {
        vm.onSetSetting.observe(this, Observer {
            // A null or empty list keeps whatever the adapter already shows.
            if (it.isNullOrEmpty()) return@Observer
            mAdapter?.submitList(it)
        })
    }

    override fun onViewReady() {
        // Starts loading the settings list, which is delivered to the observer above.
        vm.setSettingModel(context!!)
    }

}
