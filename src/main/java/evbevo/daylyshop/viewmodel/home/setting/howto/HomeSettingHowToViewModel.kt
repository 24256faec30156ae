/*
 * Loads the how-to manual list through AuthRepo and maps each ResultUI emission onto loading,
 * manual-list and alert LiveData. Callers observe the LiveData from callGetManual and feed each
 * emitted result into callGetManualResponse.
 */
package evbevo.daylyshop.viewmodel.home.setting.howto

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State

import evbevo.daylyshop.services.models.HowToModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.utils.base.BaseViewModel

class HomeSettingHowToViewModel : BaseViewModel() {

    val onLoading = MutableLiveData<Boolean>()
    val onShowAlert = MutableLiveData<String>()
    val onGetManualSuccess = MutableLiveData<List<HowToModel>>()

    /**
     * Each call builds a new AuthRepo and returns its LiveData uncached.
     */
    fun callGetManual(context: Context): LiveData<ResultUI<List<HowToModel>>> {
        return AuthRepo(context).getManual()
    }

    fun callGetManualResponse(context: Context, it: ResultUI<List<HowToModel>>) {
        when (it.state) {
            State.LOADING -> onLoading.value = true
            State.SUCCESS -> {
                onLoading.value = false
                onGetManualSuccess.value = it.result
            }
            State.ERROR -> {
                onLoading.value = false
                // The alert is posted only when filterError returns true; loading is cleared
                // either way.
                if (filterError(context, it.message)) {
                    onShowAlert.value = it.message
                }
            }
            else -> {
            }
        }
    }
}
