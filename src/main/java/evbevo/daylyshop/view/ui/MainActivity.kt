package evbevo.daylyshop.view.ui

import android.os.Bundle
import ch.peldador.lib.core.utils.base.BaseActivity
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.MaterialModule
import evbevo.daylyshop.R

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every {md-...} icon needs the module registered before a screen draws it.
        Iconify.with(MaterialModule())
        // Only inflates main_activity; nothing is read from savedInstanceState here.
        setContentView(R.layout.main_activity)
    }
}
