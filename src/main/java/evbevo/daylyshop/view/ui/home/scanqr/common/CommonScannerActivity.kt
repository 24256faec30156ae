/*
 * Hosts the common QR scanner screen, placing a CommonScannerFragment into the layout's container
 * view, which hands the scan result back to the caller.
 */
package evbevo.daylyshop.view.ui.home.scanqr.common

import android.os.Bundle

import ch.peldador.lib.core.utils.base.BaseActivity

import evbevo.daylyshop.R
import kotlinx.android.synthetic.main.activity_common_scanner.*

class CommonScannerActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_common_scanner)

        // Only a fresh start adds the fragment, because on recreation the fragment manager
        // restores the existing one and replacing it would discard that state.
        if (savedInstanceState == null)
        {
            initView()
        }
    }

    private fun initView()
    {
        supportFragmentManager
            .beginTransaction()
            .replace(container.id, CommonScannerFragment())
            .commit()
    }

    companion object
    {
        const val REQUEST_CODE = 900
    }
}
