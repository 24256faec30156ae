/*
 * Drives the how-to list screen. It creates the adapter, sets up the toolbar, list and back
 * button, and observes the view model's loading, alert and manual-list LiveData. When the view is
 * ready, it requests the manual. The result of callGetManual goes back to callGetManualResponse,
 * and the list reaches the adapter through onGetManualSuccess. Tapping a row opens the webview
 * fragment with that item's url and title.
 */
package evbevo.daylyshop.view.ui.home.setting.howto

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.peldador.lib.core.utils.extensions.toPx
import ch.peldador.lib.core.utils.widget.MyTextView

import evbevo.daylyshop.R
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.view.ui.home.setting.howto.webview.HomeSettingHowToWebviewFragment
import evbevo.daylyshop.viewmodel.home.setting.howto.HomeSettingHowToViewModel

class HomeSettingHowToFragment : BaseFragment<HomeSettingHowToViewModel>() {

    private var mAdapter: HomeSettingHowToAdapter ?= null

    override fun onCreateViewModel(): Class<HomeSettingHowToViewModel> = HomeSettingHowToViewModel::class.java

    override fun onSetUpInstance() {
        mAdapter = HomeSettingHowToAdapter()
    }

    override fun onLoadLayout(): Int = R.layout.home_setting_how_to_fragment

    override fun onSetUpViews() {
        requireView().findViewById<Toolbar>(R.id.toolbar).run {
            // Converts 4 units to pixels for this context with toPx before setting the elevation.
            ViewCompat.setElevation(this, 4f.toPx(this@HomeSettingHowToFragment.context!!))
        }
        requireView().findViewById<RecyclerView>(R.id.rvList).run {
            this.layoutManager = LinearLayoutManager(this@HomeSettingHowToFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.rvList).run {
            this.adapter = mAdapter
        }
    }

    override fun onSetUpListeners() {
        requireView().findViewById<MyTextView>(R.id.btBack).run {
            this.setOnClickListener {
                onBack()
            }
        }
        // mAdapter is created in onSetUpInstance. If it is still null here, the ?. call registers
        // nothing, and a later row tap reaches the adapter's unset lateinit.
        mAdapter?.onItemClick { model, position ->
            goto(
                R.id.homeSettingHowToWebviewFragment,
                HomeSettingHowToWebviewFragment.getBundle(model.url, model.title)
            )
        }
    }

    override fun onObserveViewModel() {
        vm.onLoading.observe(this, Observer {
            showLoading(it!!)
        })
        vm.onShowAlert.observe(this, Observer {
            showAlert(view!!, it!!)
        })
        vm.onGetManualSuccess.observe(this, Observer {
            // A null or empty list is ignored, so the list already shown stays as it is.
            if (it.isNullOrEmpty()) return@Observer
            mAdapter?.submitList(it)
        })
    }

    override fun onViewReady() {
        // The fragment is the LifecycleOwner for these observers. The !! on context and on the
        // emitted value throws if either is null.
        vm.callGetManual(context!!).observe(this, Observer {
            vm.callGetManualResponse(context!!, it!!)
        })
    }
}
