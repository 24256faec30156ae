package evbevo.daylyshop.view.ui

import com.google.gson.Gson
import evbevo.daylyshop.Host
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProcessFragmentTest {

    @Before
    fun setUp() = Host.reset()

    @Test
    fun withNoSessionTheSplashLoadsTheConfigAndOpensTheWelcomeScreen() {
        val activity = Host.launch().get()
        activity.waitFor(R.id.authFragment)
        val config = Gson().fromJson(
            Cookie.getInstance(RuntimeEnvironment.getApplication()).get(Cookie.CONFIG_MODEL), ConfigModel::class.java
        )
        assertEquals("https://backoffice.backend.example/register", config.backOfficeRegisterLink)
        assertTrue(config.serverTime > 0)
    }
}
