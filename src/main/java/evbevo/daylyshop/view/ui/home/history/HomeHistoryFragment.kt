/*
 * Shows a filtered, pull-to-refresh list of report history with sticky headers and an animated
 * grand total, backed by HomeHistoryViewModel. The type and date filters live as JSON objects in
 * the view model's onSelectType and onSelectDate. The two dialogs, the parent HomeFragment's
 * onSelectHistoryPage callback and the startup cookies all change these filters and then call
 * doCallGetReport. That method drops the old observers, asks the view model for reports when
 * forced or when no list exists yet, and then observes the list, the last result and the errors
 * again. Tapping a row opens the detail screen.
 */
package evbevo.daylyshop.view.ui.home.history

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import ch.peldador.lib.core.utils.extensions.toDateFormat
import com.google.gson.JsonObject
import evbevo.daylyshop.R
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.services.repos.local.Users
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.utils.extensions.setTextNumberAnimate
import evbevo.daylyshop.utils.extensions.toDateFormat
import evbevo.daylyshop.utils.widget.itemdecoration.StickHeaderItemDecoration
import evbevo.daylyshop.view.dialogs.CommonDatePickerDialog
import evbevo.daylyshop.view.dialogs.CommonSelectedDialog
import evbevo.daylyshop.view.ui.home.HomeFragment
import evbevo.daylyshop.view.ui.home.history.detail.HomeHistoryDetailFragment
import evbevo.daylyshop.viewmodel.home.history.HomeHistoryViewModel
import kotlinx.android.synthetic.main.home_history_fragment.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HomeHistoryFragment : BaseFragment<HomeHistoryViewModel>() {

    companion object {
        val TAG: String = HomeHistoryFragment::class.java.simpleName

        fun getBundle(): Bundle {
            // The screen takes no arguments, so the bundle is always empty.
            return Bundle()
        }
    }

    /**
     * Built in onSetUpInstance, which must run before onSetUpViews, since that method dereferences
     * it with !!.
     */
    var mAdapter: HomeHistoryAdapter? = null

    override fun onCreateViewModel() = HomeHistoryViewModel::class.java

    override fun onSetUpInstance() {
        mAdapter = HomeHistoryAdapter()
    }

    override fun onLoadLayout() = R.layout.home_history_fragment

    override fun onSetUpViews() {
        view!!.srlList.setColorSchemeResources(R.color.orange)

        view!!.rvList.layoutManager = LinearLayoutManager(context)
        view!!.rvList.adapter = mAdapter

        // The decoration gets the same adapter as rvList, so its headers follow whatever list was
        // last submitted.
        view!!.rvList.addItemDecoration(StickHeaderItemDecoration(mAdapter!!))
    }

    override fun onSetUpListeners() {
        view!!.btType.setOnClickListener {
            showSelectTypeDialog(it)
        }

        view!!.btDate.setOnClickListener {
            showSelectDateDialog(it)
        }

        view!!.srlList.setOnRefreshListener {
            doCallGetReport()
        }

        // The parentFragment casts throw ClassCastException unless this fragment is hosted inside
        // HomeFragment.
        mAdapter?.onItemClick { item, position ->

            (parentFragment as HomeFragment).capView()

            goto(R.id.homeHistoryDetailFragment,
                    HomeHistoryDetailFragment.getBundle(item),
                    0, R.id.ivProfileScreen
            )
        }

        (parentFragment as HomeFragment).onSelectHistoryPage = { type, date ->
            setTypeAndDate(type, date)
        }
    }

    override fun onViewReady() {

        // The default-page flag is used once and then cleared. It loads the reset filter unless the
        // reload flag makes the report call below run anyway.
        if (Cookie.getInstance(context!!).get(Cookie.HISTORY_DEFAULT) == "Y") {
            //History default page
            Cookie.getInstance(context!!).clear(Cookie.HISTORY_DEFAULT)

            setTypeAndDate(0, "all", Cookie.getInstance(context!!).get(Cookie.HISTORY_RELOAD) != "Y")
        }

        // The reload flag is read before it is cleared below, so both checks see the same value.
        doCallGetReport(Cookie.getInstance(context!!).get(Cookie.HISTORY_RELOAD) == "Y")
        if (Cookie.getInstance(context!!).get(Cookie.HISTORY_RELOAD) == "Y") {
            Cookie.getInstance(context!!).clear(Cookie.HISTORY_RELOAD)
        }
    }

    override fun onObserveViewModel() {
        vm.onSelectType.observe(this, Observer {

            if (it == null) return@Observer

            // Every type object must carry a "name" string, or asString fails.
            view!!.btType.text = it.get("name").asString
        })

        vm.onSelectDate.observe(this, Observer {

            if (it == null) return@Observer

            val value = it.get(CommonDatePickerDialog.DATE).asString
            // The sentinel "all" shows the all-days label. Any other value is taken as yyyy-MM-dd
            // and shown as a day, short month and year in the Thai locale.
            view!!.btDate.text = if (value == "all") getString(R.string.all_day) else value.toDateFormat("d MMM yyyy", "yyyy-MM-dd", Locale("th", "TH"))
        })
    }

    override fun onResume() {
        super.onResume()
        // The observers from the last time go first, so that only one of each shows the filter.
        vm.onSelectType.removeObservers(this)
        vm.onSelectDate.removeObservers(this)
        onObserveViewModel()
    }

    override fun onBack() {
        // Confirming sets the flag for the next start, then restarts the app rather than just
        // leaving the screen.
        showConfirm(getString(R.string.do_you_wath_to_close_app)) {

            Cookie.getInstance(context!!).put(Cookie.OPEN_SIGN_IN_ANOTHER_USER, "Y")
            restartApp()
        }
    }

    private fun setTypeAndDate(type: Int, date: String, load: Boolean = true) {

        // type is an index into the list from getTypes, so 0 picks its first entry and an index
        // past the end throws.
        vm.selectType(vm.getTypes(context!!)[type].asJsonObject)

        vm.selectDate(
                if (date == "all") JsonObject().also {
                    it.addProperty(CommonDatePickerDialog.DATE, "all")
                    it.addProperty(CommonDatePickerDialog.YEAR, "all")
                    it.addProperty(CommonDatePickerDialog.MONTH, "all")
                    it.addProperty(CommonDatePickerDialog.DAY, "all")
                }
                else JsonObject().also {
                    // date must be yyyy-MM-dd. For example, "2021-07-15" gives YEAR "2021", MONTH
                    // "07" and DAY "15", which showSelectDateDialog later reads back as 2021, 7
                    // and 15. A string with fewer than three parts throws here.
                    val s = date.split("-")
                    it.addProperty(CommonDatePickerDialog.DATE, date)
                    it.addProperty(CommonDatePickerDialog.YEAR, s[0])
                    it.addProperty(CommonDatePickerDialog.MONTH, s[1])
                    it.addProperty(CommonDatePickerDialog.DAY, s[2])
                }
        )

        if (load)
            doCallGetReport()
    }

    private fun doCallGetReport(
            force: Boolean = true
    ) {
        //Call API

        // The observers of an earlier call go first, so that each source has one of them.
        vm.historyList?.removeObservers(this)
        vm.historyDataSource?.lastResult?.removeObservers(this)
        vm.historyDataSource?.onError?.removeObservers(this)

        // force defaults to true, and only onViewReady passes false, to reuse a list already
        // loaded.
        if (force || vm.historyList == null)
            vm.callGetReports(context!!)

        // Observers are attached after callGetReports, so they bind to whatever list and data
        // source that call leaves in the view model.
        vm.historyList?.observe(this, Observer {

            mAdapter?.submitList(it)

            // This ends the spinner both for a pull-to-refresh and for a load started by a filter
            // change.
            view!!.srlList.isRefreshing = false
        })

        vm.historyDataSource?.lastResult?.observe(this, Observer {

            if (it == null) return@Observer

            view!!.tvTotalAll.setTextNumberAnimate(it.total.toString())
        })

        vm.historyDataSource?.onError?.observe(this, Observer {

            if (it == null) return@Observer

            // Only non-null errors go to the view model's filterError.
            vm.filterError(context!!, it)
        })
    }

    override fun onError401RequestTimeSuccess() {
    }

    private fun showSelectTypeDialog(view: View) {
        val dialog = CommonSelectedDialog.newInstance()

        dialog.title = view.context.getString(R.string.select_type)

        //Select
        dialog.select = (if (vm.onSelectType.value == null)
            JsonObject().also {
                // With no type chosen yet, the dialog preselects a built "all" entry, which has
                // the same name and value keys as the listed types.
                it.addProperty("name", view.context.getString(R.string.all))
                it.addProperty("value", "all")
            }
        else vm.onSelectType.value!!
        )

        //List
        dialog.list = vm.getTypes(view.context)

        dialog.onPositiveClick {
            // A reload happens only when the chosen "value" differs from the current one. The
            // dialog is dismissed either way.
            if (vm.onSelectType.value == null || vm.onSelectType.value!!.get("value").asString != it.get("value").asString) {
                vm.selectType(it)
                doCallGetReport()
            }
            dialog.dismiss()
        }

        dialog.show(childFragmentManager, CommonSelectedDialog.Tag)
    }

    private fun showSelectDateDialog(view: View) {

        val lastUser = Users.getInstance(view.context).getLastUser()

        // The picker cannot go before the branch's creation date, cut to yyyy-MM-dd from its
        // yyyy-MM-dd HH:mm:ss form. An empty creation date falls back to today, so no past day can
        // be picked.
        val orgDate =
                if (
                lastUser
                        .profile
                        .branchCreateDate
                        .length > 0
                )
                    lastUser
                            .profile
                            .branchCreateDate
                            .toDateFormat("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")
                else SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        .format(Calendar.getInstance().time)

        val dialog = CommonDatePickerDialog.newInstance().also {
            it.title = view.context!!.getString(R.string.select_date)
            it.setMinDate(orgDate)
            it.onPositiveClick {
                // Picking the date already selected returns early, so no request is repeated.
                if (vm.onSelectDate.value != null
                        && vm.onSelectDate.value!!.get(CommonDatePickerDialog.DATE).asString == it.get(CommonDatePickerDialog.DATE).asString
                ) {
                    //No change
                    return@onPositiveClick
                }

                vm.selectDate(it)
                doCallGetReport()
            }
        }

        // Only a concrete date is preselected, because the "all" object holds "all" in YEAR, MONTH
        // and DAY, which asInt could not parse.
        if (vm.onSelectDate.value != null
                && vm.onSelectDate.value!!.get(CommonDatePickerDialog.DATE).asString != "all"
        ) {
            dialog.setSelect(
                    vm.onSelectDate.value!!.get(CommonDatePickerDialog.YEAR).asInt,
                    vm.onSelectDate.value!!.get(CommonDatePickerDialog.MONTH).asInt,
                    vm.onSelectDate.value!!.get(CommonDatePickerDialog.DAY).asInt
            )
        }

        dialog.show(childFragmentManager, CommonDatePickerDialog.Tag)
    }
}
