/*
 * Builds the settings menu for the last signed-in user and publishes it as a single list. Items go
 * in a fixed order: brand/branch change, PIN change, shop management, how-to, sign out. The first
 * appears only for a CRM_MANAGER with canChangeBrand, and the third only for a CRM_MANAGER with a
 * non-empty backOfficeLink. For example, a manager who can change brand but has an empty link gets
 * four items, and any other role gets three.
 */
package evbevo.daylyshop.viewmodel.home.setting

import android.content.Context
import androidx.lifecycle.MutableLiveData
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.SettingModel
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseViewModel

class HomeSettingViewModel : BaseViewModel() {

    val onSetSetting = MutableLiveData<MutableList<SettingModel>>()

    fun setSettingModel(context: Context) {
        onSetSetting.value = getSettings(context)
    }

    private fun getSettings(context: Context): MutableList<SettingModel> {
        val settings = mutableListOf<SettingModel>()
        // The user is read again on every call, so a changed profile takes effect the next time
        // setSettingModel runs.
        val lastUser = Users.getInstance(context).getLastUser()
        // ChangeBrandBranch
        if (lastUser.profile.roleCode == "CRM_MANAGER" && lastUser.profile.canChangeBrand) {
            settings.add(SettingModel().apply {
                // The code value identifies the item regardless of the localized title.
                code = "change_brand_branch"
                icon = "{md-store}"
                title = context.getString(R.string.change_brand_branch)
                color = R.color.black
            })
        }
        // Change Pin
        settings.add(SettingModel().apply {
            code = "change_pin"
            icon = "{md-lock-outline}"
            title = context.getString(R.string.change_pin)
            color = R.color.black
        })
        // Manage Shop
        if (lastUser.profile.roleCode == "CRM_MANAGER" && lastUser.profile.backOfficeLink.isNotEmpty()) {
            settings.add(SettingModel().apply {
                code = "manage_shop"
                icon = "{md-store}"
                title = context.getString(R.string.manage_shop)
                color = R.color.black
            })
        }
        // How to
        settings.add(SettingModel().apply {
            code = "how_to"
            icon = "{md-library-books}"
            title = context.getString(R.string.how_to)
            color = R.color.black
        })
        // Sign OUT
        settings.add(SettingModel().apply {
            code = "close_app"
            icon = "{md-exit-to-app}"
            title = context.getString(R.string.sign_out)
            // Sign out is the only entry drawn in pink.
            color = R.color.pink
        })
        return settings
    }

}
