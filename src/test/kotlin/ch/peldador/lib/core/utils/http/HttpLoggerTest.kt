/*
 * Checks that HttpLogger pretty-prints JSON lines, passes other lines through unchanged, and logs
 * unparsable JSON as an error, all under the OkHttp tag.
 */
package ch.peldador.lib.core.utils.http

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HttpLoggerTest {

    private fun logged(message: String): ShadowLog.LogItem {
        // Clearing first lets single() require that exactly this one message was logged.
        ShadowLog.clear()
        HttpLogger().log(message)
        return ShadowLog.getLogsForTag("OkHttp").single()
    }

    @Test
    fun prettyPrintsJsonLinesAndLeavesTheRest() {
        assertEquals("{\n  \"code\": \"A\",\n  \"n\": 1\n}", logged("""{"code":"A","n":1}""").msg)
        assertEquals("--> GET v2/config", logged("--> GET v2/config").msg)
        logged("{not json").let {
            assertEquals(Log.ERROR, it.type)
            assertEquals(true, it.msg.startsWith("JsonSyntaxException:"))
        }
    }
}
