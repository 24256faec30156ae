/*
 * Checks the string helpers against fixed examples: Thai ID check digits, input validators,
 * conversion between Buddhist and Gregorian dates, and number and mask formatting.
 */
package ch.peldador.lib.core.utils.extensions

import evbevo.daylyshop.utils.extensions.isPassword
import evbevo.daylyshop.utils.extensions.toAmountFormat
import evbevo.daylyshop.utils.extensions.toMaskFormat
import evbevo.daylyshop.utils.extensions.toShortFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import evbevo.daylyshop.utils.extensions.toDateFormat as toThaiDateFormat

@RunWith(RobolectricTestRunner::class)
class StringExtensionTest {

    @Test
    fun theIdNumberCheckDigit() {
        // The first twelve digits weighted 13 down to 2: 110170023070 leaves 3 (mod 11), check
        // digit 11 - 3 = 8; 110170023004 leaves 1, and 11 - 1 = 10 gives the check digit 0.
        assertTrue("1101700230708".isSSNNo())
        assertFalse("1101700230707".isSSNNo())
        assertTrue("1101700230040".isSSNNo())
        assertFalse("1101700230041".isSSNNo())
        // The digits 123456789012 weigh to 352, which leaves 0 (mod 11), so 11 - 0 = 11 gives the
        // check digit 1.
        assertTrue("1234567890121".isSSNNo())
        // Twelve digits, or digits mixed with letters, fail whatever the sum.
        assertFalse("123456789012".isSSNNo())
        assertFalse("12345678901ab".isSSNNo())
    }

    @Test
    fun emailMobilePinAmountAndPasswordChecks() {
        assertTrue("staff@dayly.example".isEmail())
        assertFalse("staff@dayly".isEmail())
        // A mobile number is ten digits starting with 0; nine digits fail, and so does a leading
        // 1.
        assertTrue("0812345678".isMobileNo())
        assertFalse("081234567".isMobileNo())
        assertFalse("1812345678".isMobileNo())
        // A PIN is exactly six digits.
        assertTrue("123456".isPin())
        assertFalse("12345".isPin())
        assertFalse("12a456".isPin())
        assertTrue("0.5".isAmount())
        assertFalse("0".isAmount())
        assertFalse("abc".isAmount())
        assertTrue("secret1".isPassword())
        assertFalse("short".isPassword())
        assertFalse("has space".isPassword())
    }

    @Test
    fun thaiAndGregorianDates() {
        // Buddhist-era years run 543 ahead, so 2567 - 543 = 2024. A year that is already Gregorian
        // passes through unchanged, and month and day come back zero-padded.
        assertEquals("2024-01-05", "2567-1-5".toDateEN())
        assertEquals("2567-01-05", "2024-1-5".toDateTH())
        assertEquals("2024-01-05", "2024-1-5".toDateEN())
        assertEquals("05/01/2024", "2024-01-05".toDateFormat("dd/MM/yyyy"))
        // With a Thai locale, the aliased toDateFormat prints the Buddhist year and the Thai month
        // abbreviation; with Locale.US it prints the Gregorian year.
        assertEquals("5 ม.ค. 2567", "2024-01-05".toThaiDateFormat("d MMM yyyy", locale = Locale("th")))
        assertEquals("5 Jan 2024", "2024-01-05".toThaiDateFormat("d MMM yyyy", locale = Locale.US))
    }

    @Test
    fun amountsAndMasks() {
        assertEquals("1,234.50", "1234.5".toCurrency())
        // Anything that does not parse as a single number, even 1.2.3 or a lone dot, comes back
        // unchanged.
        assertEquals("abc", "abc".toCurrency())
        assertEquals("1.2.3", "1.2.3".toCurrency())
        assertEquals(".", ".".toCurrency())
        assertEquals("1.2.3", "1.2.3".toAmountFormat())
        assertEquals("1,234,567", "1234567".toAmountFormat())
        assertEquals("081-234-5678", "0812345678".toMobileFormat())
        assertEquals("12345", "12345".toMobileFormat())
        // Each dash in the mask takes the next digit. The brackets leave nothing in the result,
        // while the spaces stay.
        assertEquals("1000 2000 3000 4000", "1000200030004000".toMaskFormat("[----] [----] [----] [----]"))
        assertEquals("999", "999".toShortFormat())
        // From a thousand up, the value is divided down and given a suffix, so 1500 becomes 1.5K,
        // with no decimal when the result is whole.
        assertEquals("1.5K", "1500".toShortFormat())
        assertEquals("15K", "15000".toShortFormat())
        assertEquals("2M", "2000000".toShortFormat())
    }
}
