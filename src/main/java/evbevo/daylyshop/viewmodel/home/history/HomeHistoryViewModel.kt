/*
 * Backs the history list. The chosen type and date are kept as JsonObjects, and callGetReports
 * reads them once to build a paged data source, using "all" for either one never chosen. Selecting
 * a value does not reload anything, so callGetReports must run again afterwards. Each run replaces
 * historyList, so observers need to subscribe to the new instance. getTypes supplies the type
 * options.
 */
package evbevo.daylyshop.viewmodel.home.history

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import evbevo.daylyshop.R
import evbevo.daylyshop.services.datasources.HistoriesDataSource
import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseViewModel
import evbevo.daylyshop.view.dialogs.CommonDatePickerDialog

class HomeHistoryViewModel : BaseViewModel() {
    //livedata
    val onLoading = MutableLiveData<Boolean>()
    val onShowAlert = MutableLiveData<String>()

    val onSelectDate = MutableLiveData<JsonObject>()
    val onSelectType = MutableLiveData<JsonObject>()

    //data
    var historyDataSource: HistoriesDataSource? = null
    var historyList: LiveData<PagedList<HistoryModel>>? = null

    //api
    fun callGetReports(context: Context) {
        // An unset type becomes "all"; otherwise its "value", such as "earnPoint", is sent.
        var type = if (onSelectType.value == null) "all"
        else onSelectType.value!!.get("value").asString

        var date = if (onSelectDate.value == null) "all"
        else onSelectDate.value!!.get(CommonDatePickerDialog.DATE).asString

        // Pages hold 20 items, the first load hints 10, and the next page is fetched within 5
        // items of the end.
        PagedList.Config.Builder().setPageSize(20).setInitialLoadSizeHint(10).setPrefetchDistance(
            5).build().let {
            historyDataSource = HistoriesDataSource(it, AuthRepo(context), type, date)
            historyList = historyDataSource!!.request()
        }
    }

    /**
     * Option "value" strings are the type ids that callGetReports sends. The second label formats
     * total_x with the last user's pointName.
     */
    fun getTypes(context: Context): JsonArray {
        val types = JsonArray()
        JsonObject().also {
            it.addProperty("name", context.getString(R.string.all))
            it.addProperty("value", "all")
        }.let { types.add(it) }
        val lastUser = Users.getInstance(context).getLastUser()

        JsonObject().also {
            it.addProperty("name", String.format(context.getString(R.string.total_x), lastUser.profile.pointName))
            it.addProperty("value", "earnPoint")
        }.let { types.add(it) }
        JsonObject().also {
            it.addProperty("name", context.getString(R.string.use_coupon))
            it.addProperty("value", "useCoupon")
        }.let { types.add(it) }
        return types
    }

    fun selectType(it: JsonObject) {
        onSelectType.value = it
    }

    fun selectDate(it: JsonObject) {
        onSelectDate.value = it
    }
}
