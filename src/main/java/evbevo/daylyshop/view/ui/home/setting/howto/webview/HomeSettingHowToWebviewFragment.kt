/*
 * Shows a web page in a WebView under a toolbar, with the URL and title taken from the fragment
 * arguments that getBundle builds. The arguments are copied into mUrl and mTitleBar, then the
 * views and the WebView are set up, and onViewReady loads mUrl. Pulling to refresh reloads the
 * page, and the WebViewClient turns the refresh spinner on and off as pages start and finish. Both
 * values are written to saved state and read back from it.
 */
package evbevo.daylyshop.view.ui.home.setting.howto.webview

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.view.ViewCompat

import ch.peldador.lib.core.utils.extensions.toPx

import evbevo.daylyshop.R
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.viewmodel.home.setting.howto.webview.HomeSettingHowToWebviewViewModel

import kotlinx.android.synthetic.main.home_setting_how_to_webview_fragment.*

class HomeSettingHowToWebviewFragment : BaseFragment<HomeSettingHowToWebviewViewModel>() {
    companion object {
        /**
         * These keys are shared by getBundle, onSetUpInstance and the saved-state methods, so the
         * arguments bundle and the saved bundle use the same names.
         */
        const val BUNDLE_URL = "BUNDLE_URL"
        const val BUNDLE_TITLE_BAR = "BUNDLE_TITLE_BAR"
        fun getBundle(url: String, title: String): Bundle {
            return Bundle().apply {
                putString(BUNDLE_URL, url)
                putString(BUNDLE_TITLE_BAR, title)
            }
        }
    }

    // Both start empty. If there are no arguments, the URL and title stay empty strings.
    private var mUrl: String? = ""
    private var mTitleBar: String? = ""

    override fun onCreateViewModel() = HomeSettingHowToWebviewViewModel::class.java
    override fun onSetUpInstance() {
        arguments?.let {
            // getString with a default returns "" when the key is absent or its value is null.
            mUrl = it.getString(BUNDLE_URL, "")
            mTitleBar = it.getString(BUNDLE_TITLE_BAR, "")
        }
    }

    override fun onSetUpViews() {
        // context!! throws if the fragment is not attached when its views are set up.
        ViewCompat.setElevation(toolbar, 4f.toPx(context!!))
        tvTitleToolbar.text = mTitleBar
        srlLoading.setColorSchemeResources(R.color.orange)

        setupWebView()
    }

    override fun onSetUpListeners() {
        btBack.setOnClickListener { back() }

        // A pull gesture reloads the current page. The spinner is turned off later by
        // onPageFinished, not here.
        srlLoading.setOnRefreshListener {
            webview.reload()
        }
    }

    override fun onObserveViewModel() {

    }

    override fun onLoadLayout(): Int {
        return R.layout.home_setting_how_to_webview_fragment
    }

    // Loads whatever mUrl holds at this point, so the arguments must already have been copied in
    // by onSetUpInstance.
    override fun onViewReady() {
        webview.loadUrl(mUrl)
    }

    // Enables DOM storage and JavaScript. Zoom is supported through gestures while the built-in
    // zoom controls stay off, and the wide viewport setting lets pages use their own viewport
    // width.
    private fun setupWebView() {
        webview.settings.domStorageEnabled = true
        webview.settings.javaScriptEnabled = true
        webview.settings.builtInZoomControls = false
        webview.settings.setSupportZoom(true)
        webview.settings.useWideViewPort = true
        webview.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // show progress loading for every action
                srlLoading?.isRefreshing = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // hide progress loading
                srlLoading?.isRefreshing = false
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without saved state, the values read from the arguments stay.
        mUrl = savedInstanceState?.getString(BUNDLE_URL, "") ?: mUrl
        mTitleBar = savedInstanceState?.getString(BUNDLE_TITLE_BAR, "") ?: mTitleBar
    }

    // Storing both values lets onActivityCreated restore them after the fragment is recreated.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(BUNDLE_URL, mUrl)
        outState.putString(BUNDLE_TITLE_BAR, mTitleBar)
    }
}
