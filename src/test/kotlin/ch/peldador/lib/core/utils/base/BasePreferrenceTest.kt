/*
 * Checks that BasePreferrence stores secure strings and JSON in the shared preferences file named
 * secure without the plain text showing, and reads them back unchanged.
 */
package ch.peldador.lib.core.utils.base

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BasePreferrenceTest {

    private val context = RuntimeEnvironment.getApplication()
    private val preferences = BasePreferrence(context, "secure")
    /**
     * Reads the raw stored string straight from that file; the !! fails the test when nothing was
     * written under key.
     */
    private fun stored(key: String) = context.getSharedPreferences("secure", Context.MODE_PRIVATE).getString(key, null)!!

    @Test
    fun aSecureValueIsKeptEncryptedAndReadBackTheSame() {
        preferences.putSecure("token", "ค่าลับ-123")
        assertFalse(stored("token").contains("ค่าลับ"))
        assertEquals("ค่าลับ-123", preferences.getSecure("token"))
        // A key that was never written reads back as an empty string.
        assertEquals("", preferences.getSecure("missing"))
    }

    @Test
    fun aSecureJsonIsKeptEncryptedAndReadBackTheSame() {
        val json = JsonObject().apply { addProperty("sessionToken", "abc") }
        preferences.putSecureJson("auth", json)
        assertFalse(stored("auth").contains("sessionToken"))
        assertEquals(json, preferences.getSecureJson("auth", JsonObject()))
        // For a missing key, getSecureJson returns the default passed in.
        assertEquals(JsonPrimitive("none"), preferences.getSecureJson("missing", JsonPrimitive("none")))
    }
}
