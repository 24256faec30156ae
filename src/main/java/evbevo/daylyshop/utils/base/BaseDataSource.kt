/*
 * Base class for paged lists whose pages arrive as LiveData. request builds a LivePagedList from a
 * factory that asks the subclass for a data source. loadInitial and loadAfter each observe the
 * subclass's request until it reports SUCCESS or ERROR. Page keys are integers starting at
 * pageInit, and each success returns the current key plus one as the next key. On ERROR,
 * onLoadError is called and the paging callback is not called.
 */
package evbevo.daylyshop.utils.base

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import ch.peldador.lib.core.utils.base.BaseModel
import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State
import evbevo.daylyshop.services.models.ListModel
import java.util.concurrent.Executor

abstract class BaseDataSource<T: ListModel, A: BaseModel>(
    private val config: PagedList.Config
): PageKeyedDataSource<Int, A>() {

    /**
     * request reads this as the initial load key. loadInitial reads it on whichever instance
     * onLoadDataSource returned, to compute the next key.
     */
    var pageInit: Int = 1

    /**
     * Loads are posted to the main looper because observeForever must be called on the main
     * thread.
     */
    private var mainExecutor: Executor = object: Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(runnable: Runnable) { handler.post(runnable) }
    }

    fun request() : LiveData<PagedList<A>> {
        val dataSourceFactory = object: DataSource.Factory<Int, A>(){
            // The paging library calls this whenever it needs a source, for example after
            // invalidation. An invalidated source cannot be reused, so this needs a new instance
            // each time.
            override fun create(): DataSource<Int, A> {
                return onLoadDataSource()
            }
        }

        return LivePagedListBuilder(dataSourceFactory, config)
            .setInitialLoadKey(pageInit)
            .setFetchExecutor(mainExecutor)
            .build()
    }

    abstract fun onLoadDataSource() : BaseDataSource<T, A>
    abstract fun onRequestInitial(params: LoadInitialParams<Int>) : LiveData<ResultUI<T>>
    abstract fun onRequestAfter(params: LoadParams<Int>) : LiveData<ResultUI<T>>
    abstract fun onLoadResponseArray(result: T): List<A>
    abstract fun onLoadError(result: ResultUI<T>)

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, A>) {

        val requestInitial = onRequestInitial(params)
        // observeForever has no lifecycle owner, so the observer removes itself once it sees
        // SUCCESS or ERROR. LOADING and null values leave it attached.
        requestInitial.observeForever(object : Observer<ResultUI<T>> {
            override fun onChanged(it:ResultUI<T>?) {
                when (it?.state) {
                    State.SUCCESS -> {
                        val items = onLoadResponseArray(it.result)
                        // The previous key is null, so loadBefore is never requested. With
                        // pageInit 1, the next key is 2.
                        callback.onResult(items, null, pageInit + 1)
                        requestInitial.removeObserver(this)
                    }
                    State.ERROR -> {
                        onLoadError(it)
                        requestInitial.removeObserver(this)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * This is left empty because no previous key is ever supplied.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, A>) {

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, A>) {

        val after = onRequestAfter(params)
        after.observeForever(object : Observer<ResultUI<T>> {
            override fun onChanged(it:ResultUI<T>?) {
                when (it?.state) {
                    State.SUCCESS -> {
                        val items = onLoadResponseArray(it.result)
                        // For example, key 2 produces next key 3.
                        callback.onResult(items, params.key + 1)
                        after.removeObserver(this)
                    }
                    State.ERROR -> {
                        onLoadError(it)
                        after.removeObserver(this)
                    }
                    else -> {
                    }
                }
            }
        })
    }
}
