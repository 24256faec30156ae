/*
 * Checks that the custom button, edit text and text view build their icon drawables from icon
 * names given in their attributes, and take the font named by fontFamily.
 */
package ch.peldador.lib.core.utils.widget

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import ch.peldador.lib.core.utils.extensions.toPx
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.MaterialModule
import evbevo.daylyshop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Registers the Material icon font so that md- icon names resolve.
        Iconify.with(MaterialModule())
    }

    /**
     * Reads the private icon field of an IconDrawable by reflection; its string is the icon's enum
     * name, so md-check reads as md_check.
     */
    private fun icon(drawable: Drawable?): String =
        IconDrawable::class.java.getDeclaredField("icon").apply { isAccessible = true }.get(drawable).toString()

    /**
     * Builds an AttributeSet from pairs of attribute id and value, as a layout would hand it to
     * the widget.
     */
    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    @Test
    fun theButtonDrawsItsIconsInItsFont() {
        val button = MyButton(context, attrs(R.attr.iconLeft to "md-check", android.R.attr.fontFamily to "@font/font_noto_bold"))
        assertEquals("md_check", icon(button.compoundDrawables[0]))
        // There is no right icon attribute, so there is no drawable on the right.
        assertNull(button.compoundDrawables[2])
        assertEquals(ResourcesCompat.getFont(context, R.font.font_noto_bold), button.typeface)
        // The left icon is 24dp wide, also once a new text colour has rebuilt it.
        assertEquals(24.toPx(context), button.compoundDrawables[0].bounds.width())
        button.setTextColor(Color.RED)
        assertEquals(24.toPx(context), button.compoundDrawables[0].bounds.width())
    }

    @Test
    fun theEditTextSwitchesItsRightIconWithValidity() {
        val field = MyEditText(context, attrs(R.attr.etIconLeft to "md-lock"))
        assertEquals("md_lock", icon(field.compoundDrawables[0]))
        field.setValidIcon(true)
        assertEquals("md_check", icon(field.compoundDrawables[2]))
        // When invalid, the right side shows the keyboard icon while the left icon stays.
        field.setValidIcon(false)
        assertEquals("md_keyboard", icon(field.compoundDrawables[2]))
        assertEquals("md_lock", icon(field.compoundDrawables[0]))
    }

    @Test
    fun theTextViewDrawsItsIconsInItsFont() {
        val text = MyTextView(context, attrs(android.R.attr.fontFamily to "@font/font_noto_bold"))
        text.text = "{md-check} ok"
        // The {md-check} markup is replaced by the icon, so the text differs from what was set.
        assertNotEquals("{md-check} ok", text.text.toString())
        assertEquals(ResourcesCompat.getFont(context, R.font.font_noto_bold), text.typeface)
        // A default typeface here would mean fontFamily was ignored.
        assertNotEquals(Typeface.DEFAULT, text.typeface)
    }
}
