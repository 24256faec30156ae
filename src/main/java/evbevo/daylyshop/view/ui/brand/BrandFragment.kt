/*
 * Screen where the user picks a brand and branch and saves them as the default shop. Once the view
 * is ready it requests the user's brands, and the brands observer preselects the saved brand and
 * branch from the last user's profile, or the only brand when none is saved. The brand and branch
 * fields open selection dialogs fed from vm.mBrands and vm.mBranchs, and the observers read
 * vm.mBranchs after each brand selection to enable or fill the branch field. Confirm sends the
 * choice, and on success two cookie flags are set before leaving.
 */
package evbevo.daylyshop.view.ui.brand

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import ch.peldador.lib.core.utils.extensions.toPx
import com.google.gson.JsonObject
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.view.dialogs.CommonSelectedDialog
import evbevo.daylyshop.viewmodel.brand.BrandViewModel
import kotlinx.android.synthetic.main.brand_fragment.view.*

class BrandFragment : BaseFragment<BrandViewModel>() {

    override fun onCreateViewModel(): Class<BrandViewModel> {
        return BrandViewModel::class.java
    }

    override fun onSetUpViews() {
        // The elevation of 4 is converted to pixels for the current display. Both fields start
        // disabled; the brands observer enables each one when its list is non-empty.
        ViewCompat.setElevation(view!!.toolbar, 4F.toPx(context!!))
        view!!.etBrand.isEnabled = false
        view!!.etBranch.isEnabled = false
    }

    override fun onSetUpListeners() {

        view!!.btBack.setOnClickListener {
            onBack()
        }

        view!!.etBrand.setOnClickListener {
            showBrandSelectDialog(it)
        }

        view!!.etBranch.setOnClickListener {
            showBranchSelectDialog(it)
        }

        view!!.btConfirm.setOnClickListener {
            // Each tap starts a new request and adds a new observer on the returned LiveData,
            // which hands the result to the response handler.
            vm.callPatchMeDefaultShop(context!!).observe(this, Observer {
                vm.callPatchMeDefaultShopResponse(context!!, it)
            })
        }

    }

    override fun onViewReady() {

        vm.callGetMeBrands(context!!).observe(this, Observer {
            vm.callGetMeBrandsResponse(context!!, it)
        })

    }

    override fun onSetUpInstance() {

    }

    override fun onObserveViewModel() {

        vm.onSelectBrand.observe(this, Observer {
            view!!.etBrand.setText(it["name"].asString)
            view!!.etBranch.isEnabled = vm.mBranchs.size() > 0
            // A brand with exactly one branch gets that branch selected at once, so the branch
            // dialog isn't needed.
            if (vm.mBranchs.size() == 1) vm.selectBranch(vm.mBranchs[0].asJsonObject)
        })

        vm.onSelectBranch.observe(this, Observer {
            // A new choice clears the alert left from the one before.
            mSnackbar?.dismiss()
            view!!.etBranch.setText(it["name"].asString)
            view!!.etBranch.isEnabled = vm.mBranchs.size() > 0
            // The alert shows only when brands loaded but the selected brand has no branches; an
            // empty brand list is already reported by the brands observer.
            if (vm.onGetMeBrandsSuccess.value?.isNotEmpty() == true && vm.mBranchs.size() == 0)
                showAlert(view!!, getString(R.string.brand_not_found))
        })

        vm.onValidAll.observe(this, Observer {
            view!!.btConfirm.isEnabled = it
        })

        vm.onLoading.observe(this, Observer {
            showLoading(it)
        })

        vm.onShowAlert.observe(this, Observer {
            showAlert(view!!, it)
        })

        vm.onGetMeBrandsSuccess.observe(this, Observer {
            if (it == null || it.isEmpty()) showAlert(view!!, getString(R.string.brand_not_found))
            view!!.etBrand.isEnabled = vm.mBrands.size() > 0
            view!!.etBranch.isEnabled = vm.mBranchs.size() > 0
            val lastUser = Users.getInstance(context!!).getLastUser()
            // A saved brandId takes priority and is selected from the stored name and value as
            // given. Without one, a single brand is picked automatically: one brand in the list is
            // selected, but with two the user must choose.
            if (lastUser.profile.brandId.isEmpty()) {
                if (vm.mBrands.size() == 1) vm.selectBrand(vm.mBrands[0].asJsonObject)
            } else {
                vm.selectBrand(JsonObject().apply {
                    addProperty("name", lastUser.profile.brandName)
                    addProperty("value", lastUser.profile.brandId)
                })
                // The saved branch is restored only if the brand has branches.
                if (lastUser.profile.branchId.isNotEmpty() && vm.mBranchs.size() > 0)
                    vm.selectBranch(JsonObject().apply {
                        addProperty("name", lastUser.profile.branchName)
                        addProperty("value", lastUser.profile.branchId)
                    })
            }
        })

        vm.onPatchMeDefaultShopSuccess.observe(this, Observer {
            Cookie.getInstance(context!!).put(Cookie.HISTORY_DEFAULT, "Y")
            Cookie.getInstance(context!!).put(Cookie.HISTORY_RELOAD, "Y")
            back()
        })

    }

    private fun showBrandSelectDialog(view: View) {
        // With at most one brand and a brand already set in the default shop model, there is
        // nothing to choose, so no dialog opens.
        if (vm.mBrands.size() <= 1 && vm.mDefaultShopModel.brandId.isNotEmpty()) return
        val dialog = CommonSelectedDialog.newInstance()
        dialog.title = view.context.getString(R.string.select_brand)
        // The !! requires that a brand was selected before the dialog opens; otherwise this
        // throws.
        dialog.select = vm.onSelectBrand.value!!
        dialog.list = vm.mBrands
        dialog.onPositiveClick {
            // Picking the brand already selected changes nothing and keeps the current branch.
            if (vm.onSelectBrand.value!!["value"].asString != it["value"].asString) {
                vm.selectBrand(it)
                // Unless the brand has exactly one branch, which the brand observer selects, the
                // branch is reset to an empty name and value: the user must pick one again, or is
                // told that the brand has none.
                if (vm.mBranchs.size() != 1) {
                    vm.selectBranch(JsonObject().apply {
                        addProperty("name", "")
                        addProperty("value", "")
                    })
                }
            }
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, CommonSelectedDialog.Tag)
    }

    private fun showBranchSelectDialog(view: View) {
        // Same rule as for brands: with at most one branch and a branch already set, no dialog
        // opens.
        if (vm.mBranchs.size() <= 1 && vm.mDefaultShopModel.branchId.isNotEmpty()) return
        val dialog = CommonSelectedDialog.newInstance()
        dialog.title = view.context.getString(R.string.select_branch)
        dialog.select = vm.onSelectBranch.value!!
        dialog.list = vm.mBranchs
        dialog.onPositiveClick {
            vm.selectBranch(it)
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, CommonSelectedDialog.Tag)
    }

    companion object {
        val TAG: String = BrandFragment::class.java.simpleName

        /**
         * The fragment takes no arguments, so the bundle is empty.
         */
        fun getBundle(): Bundle {
            return Bundle()
        }
    }

    override fun onLoadLayout(): Int = R.layout.brand_fragment

    override fun onBack() {
        val lastUser = Users.getInstance(context!!).getLastUser()
        // If the saved profile lacks a brand or branch, the user must confirm closing the app;
        // confirming sets OPEN_SIGN_IN_ANOTHER_USER and restarts the app instead of going back.
        if (lastUser.profile.brandId.isEmpty() || lastUser.profile.branchId.isEmpty()) {
            showConfirm(getString(R.string.do_you_wath_to_close_app)) {
                Cookie.getInstance(context!!).put(Cookie.OPEN_SIGN_IN_ANOTHER_USER, "Y")
                restartApp()
            }
        } else {
            back()
        }
    }

}
