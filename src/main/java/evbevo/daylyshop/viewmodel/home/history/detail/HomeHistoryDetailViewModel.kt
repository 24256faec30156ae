/*
 * Passes one HistoryModel to observers: setModel stores it in onSetModel, and anything observing
 * that LiveData receives it.
 */
package evbevo.daylyshop.viewmodel.home.history.detail

import androidx.lifecycle.MutableLiveData

import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.utils.base.BaseViewModel

class HomeHistoryDetailViewModel : BaseViewModel() {

  val onSetModel = MutableLiveData<HistoryModel>()

  fun setModel(model: HistoryModel) {
    onSetModel.value = model
  }
}
