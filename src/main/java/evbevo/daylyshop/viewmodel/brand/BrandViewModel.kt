/*
 * Drives picking a default brand and branch and saving it to the profile. The result of
 * callGetMeBrands is fed to callGetMeBrandsResponse, which keeps the brand list both as models and
 * as mBrands JSON. selectBrand then searches that list to fill mBranchs, so brands must have
 * loaded first or the branch list stays empty. Each selection writes an id into mDefaultShopModel
 * and recomputes onValidAll. callPatchMeDefaultShop sends that model, and its response handler
 * stores the returned profile on the last local user.
 */
package evbevo.daylyshop.viewmodel.brand

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import evbevo.daylyshop.services.models.BrandModel
import evbevo.daylyshop.services.models.DefaultShopModel
import evbevo.daylyshop.services.models.ProfileModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseViewModel
import evbevo.daylyshop.utils.extensions.toBrandJsonArray
import evbevo.daylyshop.utils.extensions.toBranchJsonArray

class BrandViewModel : BaseViewModel() {
    //Model
    var mDefaultShopModel = DefaultShopModel()

    /**
     * JSON form of the loaded brands, replaced on each successful load.
     */
    var mBrands = JsonArray()
    /**
     * Branches of the currently chosen brand, rebuilt from scratch on every brand selection.
     */
    var mBranchs = JsonArray()

    val onValidAll = MutableLiveData<Boolean>()
    val onSelectBrand = MutableLiveData<JsonObject>()
    val onSelectBranch = MutableLiveData<JsonObject>()
    val onLoading = MutableLiveData<Boolean>()
    val onShowAlert = MutableLiveData<String>()
    val onGetMeBrandsSuccess = MutableLiveData<List<BrandModel>>()
    val onPatchMeDefaultShopSuccess = MutableLiveData<ProfileModel>()

    /**
     * Seeds both selections with an empty name, so checkValidAll can unwrap them with !! and
     * onValidAll starts false.
     */
    init {
        onValidAll.value = false
        JsonObject().let {
            it.addProperty("name", "")
            it.addProperty("value", "")
            onSelectBrand.value = it
        }
        JsonObject().let {
            it.addProperty("name", "")
            it.addProperty("value", "")
            onSelectBranch.value = it
        }
    }

    /**
     * Expects the brand id under "value". If no loaded model has that id, mBranchs is left empty.
     * The branch id already in mDefaultShopModel is not cleared here.
     */
    fun selectBrand(it: JsonObject) {
        mDefaultShopModel.brandId = it.get("value").asString
        mBranchs = JsonArray()
        onGetMeBrandsSuccess.value?.forEach { model ->
            if (it.get("value").asString == model.brandId) {
                mBranchs = model.branchs.toBranchJsonArray()
            }
        }
        onSelectBrand.value = it
        checkValidAll()
    }

    fun selectBranch(it: JsonObject) {
        mDefaultShopModel.branchId = it.get("value").asString
        onSelectBranch.value = it
        checkValidAll()
    }

    //Call API
    fun callGetMeBrands(context: Context): LiveData<ResultUI<List<BrandModel>>> =
        AuthRepo(context).getMeBrands()

    fun callGetMeBrandsResponse(context: Context, it: ResultUI<List<BrandModel>>) {
        when (it.state) {
            State.LOADING -> onLoading.value = true
            State.SUCCESS -> {
                onLoading.value = false
                mBrands = it.result.toBrandJsonArray()
                onGetMeBrandsSuccess.value = it.result
            }
            State.ERROR -> {
                onLoading.value = false
                // The alert is raised only when filterError returns true for the message.
                if (filterError(context, it.message)) onShowAlert.value = it.message
            }
        }
    }

    fun callPatchMeDefaultShop(context: Context): LiveData<ResultUI<ProfileModel>> =
        AuthRepo(context).patchMeDefaultShop(mDefaultShopModel)

    fun callPatchMeDefaultShopResponse(context: Context, it: ResultUI<ProfileModel>) {
        when (it.state) {
            State.LOADING -> onLoading.value = true
            State.SUCCESS -> {
                onLoading.value = false
                Users.getInstance(context).getLastUser().let { u ->
                    u.profile = it.result
                    Users.getInstance(context).saveUser(u)
                }
                onPatchMeDefaultShopSuccess.value = it.result
            }
            State.ERROR -> {
                onLoading.value = false
                if (filterError(context, it.message)) onShowAlert.value = it.message
            }
        }
    }

    /**
     * Checks "name", not "value": a brand named "A" with the seeded empty branch gives false.
     */
    private fun checkValidAll() {
        onValidAll.value =
            onSelectBrand.value!!.get("name").asString.isNotEmpty() && onSelectBranch.value!!.get(
                "name"
            ).asString.isNotEmpty()
    }
}
