package evbevo.daylyshop.view.ui

import android.os.Bundle
import ch.peldador.lib.core.utils.base.BaseActivity
import evbevo.daylyshop.R

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only inflates main_activity; nothing is read from savedInstanceState here.
        setContentView(R.layout.main_activity)
    }
}
