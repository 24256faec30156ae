package evbevo.daylyshop.services.datasources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

import ch.peldador.lib.core.utils.models.ResultUI

import evbevo.daylyshop.services.models.HistoriesModel
import evbevo.daylyshop.services.models.HistoryModel
import evbevo.daylyshop.services.repos.AuthRepo
import evbevo.daylyshop.utils.base.BaseDataSource

/**
 * Pages of v2/reports for one type and date. Before the first row of each day it puts a copy of
 * that row marked showDate, the day's header, and every row carries its header's position (index)
 * across pages. The sources that paging makes again after an invalidation share lastResult and
 * onError with the one that the view model holds.
 */
class HistoriesDataSource(
    private val config: PagedList.Config,
    private val repo: AuthRepo,
    private val type: String,
    private val date: String,
    val lastResult: MutableLiveData<HistoriesModel> = MutableLiveData(),
    val onError: MutableLiveData<String> = MutableLiveData()
) : BaseDataSource<HistoriesModel, HistoryModel>(config) {

    private var rowCount = 0
    private var lastDay = ""
    private var headerIndex = 0

    override fun onLoadDataSource(): BaseDataSource<HistoriesModel, HistoryModel> =
        HistoriesDataSource(config, repo, type, date, lastResult, onError)

    override fun onRequestInitial(params: LoadInitialParams<Int>): LiveData<ResultUI<HistoriesModel>> =
        repo.getReports(type, date, pageInit.toString())

    override fun onRequestAfter(params: LoadParams<Int>): LiveData<ResultUI<HistoriesModel>> =
        repo.getReports(type, date, params.key.toString())

    override fun onLoadResponseArray(result: HistoriesModel): List<HistoryModel> {
        lastResult.value = result
        val rows = mutableListOf<HistoryModel>()
        result.histories.forEach {
            // dateCreate is "yyyy-MM-dd HH:mm:ss"; its first ten characters are the day.
            val day = it.dateCreate.take(10)
            if (day != lastDay) {
                lastDay = day
                headerIndex = rowCount + rows.size
                rows.add(it.copy(showDate = true, index = headerIndex))
            }
            rows.add(it.copy(showDate = false, index = headerIndex))
        }
        rowCount += rows.size
        return rows
    }

    override fun onLoadError(result: ResultUI<HistoriesModel>) {
        onError.value = result.message
    }
}
