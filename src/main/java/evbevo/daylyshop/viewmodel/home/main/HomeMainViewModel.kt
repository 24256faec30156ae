/*
 * Fetches the report summary and turns each ResultUI state into UI signals. A caller observes the
 * LiveData from callGetReportsSummary and hands every emission to callGetReportsSummaryResponse,
 * which toggles onLoading and then publishes either the result or an alert message.
 */
package evbevo.daylyshop.viewmodel.home.main

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State

import evbevo.daylyshop.services.models.ReportSummaryModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.utils.base.BaseViewModel

class HomeMainViewModel : BaseViewModel() {

  val onLoading = MutableLiveData<Boolean>()
  val onShowAlert = MutableLiveData<String>()

  val onGetReportsSummarySuccess = MutableLiveData<ReportSummaryModel>()

  fun callGetReportsSummary(context: Context): LiveData<ResultUI<ReportSummaryModel>> {
    return AuthRepo(context).getReportsSummary()
  }

  fun callGetReportsSummaryResponse(context: Context, it: ResultUI<ReportSummaryModel>) {
    when (it.state) {
      State.LOADING -> {
        onLoading.value = true
      }
      State.SUCCESS -> {
        onLoading.value = false
        onGetReportsSummarySuccess.value = it.result
      }
      State.ERROR -> {
        onLoading.value = false
        // filterError from BaseViewModel decides whether the message reaches onShowAlert; when it
        // returns false, no alert is posted.
        if (filterError(context, it.message)) {
          onShowAlert.value = it.message
        }
      }
      else -> {
      }
    }
  }
}
