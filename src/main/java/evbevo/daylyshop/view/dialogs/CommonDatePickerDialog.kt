/*
 * Shows a bottom-sheet date picker that displays Buddhist-era years and hands the chosen Gregorian
 * date back to the caller as a JsonObject. Before the view is created, the caller sets title, may
 * preselect a date with setSelect and may set a lower bound with setMinDate, then registers the
 * result callback with onPositiveClick. onCreateView switches the process default locale to Thai
 * and onDestroy puts the saved one back, so the switch lasts as long as the dialog. The picker's
 * listener keeps mYear, mMonth and mDay in Gregorian, 1-based form, and the confirm and "all"
 * buttons turn them into the result.
 */
package evbevo.daylyshop.view.dialogs

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.NumberPicker

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import ch.peldador.lib.core.utils.extensions.toPx
import ch.peldador.lib.core.utils.widget.MyButton
import ch.peldador.lib.core.utils.widget.MyTextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import evbevo.daylyshop.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

@SuppressLint("ValidFragment")
class CommonDatePickerDialog : BottomSheetDialogFragment() {
    /**
     * Receives the result and must be registered before either result button is tapped, or reading
     * the lateinit field throws.
     */
    private lateinit var onPositiveClick: (JsonObject) -> Unit
    var title = ""
    var list = JsonArray()

    /**
     * An mYear of 0 means nothing was preselected, and initInstance then fills all three fields
     * from today's date; mMonth runs from 1 to 12.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 1

    /**
     * Lower bound in picker milliseconds, already shifted by 543 years; 0 sets no lower bound.
     */
    var minDate: Long = 0
    /**
     * Captured again in onCreateView just before the switch to Thai, so onDestroy restores the
     * locale in effect at that moment.
     */
    private var defaultLocale = Locale.getDefault()

    companion object {
        val Tag: String = CommonDatePickerDialog::class.java.simpleName
        // Keys of the result object; both result buttons fill all five.
        val DATE_DISPLAY = "dateDisplay"
        val DATE = "date"
        val YEAR = "year"
        val MONTH = "month"
        val DAY = "day"

        fun newInstance(): CommonDatePickerDialog {
            val f = CommonDatePickerDialog()
            f.arguments = Bundle()
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        defaultLocale = Locale.getDefault()
        val locale = Locale("th")
        Locale.setDefault(locale)

        return inflater.inflate(R.layout.common_date_picker_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initInstance(view)
    }

    private fun initInstance(view: View) {
        // Elevation is 2 dp, converted to pixels for this device.
        ViewCompat.setElevation(requireView().findViewById<Toolbar>(R.id.toolbar), 2F.toPx(view.context))

        requireView().findViewById<DatePicker>(R.id.datePicker).apply {
            setDividerColor(this)
        }

        requireView().findViewById<MyTextView>(R.id.tvTitleToolbar).text = title

        if (mYear == 0) {
            val calendar = Calendar.getInstance()
            mYear = calendar[Calendar.YEAR]
            mMonth = calendar[Calendar.MONTH] + 1
            mDay = calendar[Calendar.DAY_OF_MONTH]
        }

        val maxDate = Calendar.getInstance()

        // The picker shows Thai Buddhist-era years, 543 ahead of the Gregorian year
        maxDate[Calendar.YEAR] = maxDate[Calendar.YEAR] + 543

        requireView().findViewById<DatePicker>(R.id.datePicker).maxDate = maxDate.timeInMillis
        // Only a positive minDate is applied, so the default 0 leaves the platform's own minimum
        // in place.
        if (minDate > 0) {
            requireView().findViewById<DatePicker>(R.id.datePicker).minDate = minDate
        }

        // The picker works in Buddhist-era years and 0-based months, so values are shifted in and
        // back out: mYear + 543 going in, year - 543 and month + 1 coming out. Leap years do not
        // shift with the year, so the day is kept within the real month: 29 February 2568 gives
        // 28 February 2025.
        requireView().findViewById<DatePicker>(R.id.datePicker).init(mYear + 543, mMonth - 1, mDay
        ) { view, year, monthOfYear, dayOfMonth ->
            mYear = year - 543
            mMonth = monthOfYear + 1
            mDay = minOf(dayOfMonth, GregorianCalendar(mYear, monthOfYear, 1).getActualMaximum(Calendar.DAY_OF_MONTH))
        }

        requireView().findViewById<MyTextView>(R.id.btBack).setOnClickListener {
            dismiss()
        }

        // Example: 5 March 2025 gives dateDisplay "05/03/2025", date "2025-03-05", and year, month
        // and day as the numbers 2025, 3 and 5. The sheet is dismissed before the callback runs.
        requireView().findViewById<MyButton>(R.id.btConfirm).setOnClickListener {
            dismiss()
            onPositiveClick(JsonObject().apply {
                addProperty(DATE_DISPLAY, "${paddingZero(mDay)}/${paddingZero(mMonth)}/$mYear")
                addProperty(DATE, "$mYear-${paddingZero(mMonth)}-${paddingZero(mDay)}")
                addProperty(YEAR, mYear)
                addProperty(MONTH, mMonth)
                addProperty(DAY, mDay)
            })
        }

        // Sends the string "all" in every field instead of a date, so the caller can recognise
        // this choice from any key.
        requireView().findViewById<MyTextView>(R.id.btAll).setOnClickListener {
            dismiss()
            onPositiveClick(JsonObject().apply {
                addProperty(DATE_DISPLAY, "all")
                addProperty(DATE, "all")
                addProperty(YEAR, "all")
                addProperty(MONTH, "all")
                addProperty(DAY, "all")
            })
        }
    }

    /**
     * Left-pads to two digits: 5 gives "05", and 12 stays "12".
     */
    fun paddingZero(num: Int) : String {
        return if (num > 9) {
            "$num"
        } else {
            "0$num"
        }
    }

    /**
     * Restores the locale saved in onCreateView; without this the Thai default would stay in force
     * for the rest of the process.
     */
    override fun onDestroy() {
        Locale.setDefault(defaultLocale)
        super.onDestroy()
    }

    fun onPositiveClick(code: (JsonObject) -> Unit) {
        onPositiveClick = code
    }

    /**
     * Expects a Gregorian yyyy-MM-dd string and shifts it into the Buddhist-era range the picker
     * uses, so "2025-01-10" is stored as the time of 10 January 2568. Input that does not parse
     * makes SimpleDateFormat.parse throw.
     */
    fun setMinDate(dateStr: String) {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date = sdf.parse(dateStr)

        val calendarMinDate = Calendar.getInstance()
        calendarMinDate.time = date
        calendarMinDate.set(Calendar.YEAR, calendarMinDate[Calendar.YEAR] + 543)
        minDate = calendarMinDate.timeInMillis
    }

    /**
     * Takes a Gregorian year and a 1-based month, the same form initInstance and the listener use;
     * a year of 0 counts as no preselection.
     */
    fun setSelect(year: Int, month: Int, day: Int) {
        mYear = year
        mMonth = month
        mDay = day
    }

    /**
     * The DatePicker's day, month and year NumberPickers are not reachable through its API, so
     * their ids are looked up by name in the platform's resources.
     */
    private fun setDividerColor(picker: DatePicker) {
        val system = Resources.getSystem()
        val dayPickerId = system.getIdentifier("day", "id", "android")
        val monthPickerId = system.getIdentifier("month", "id", "android")
        val yearPickerId = system.getIdentifier("year", "id", "android")

        val dayPicker = picker.findViewById(dayPickerId) as NumberPicker
        val monthPicker = picker.findViewById(monthPickerId) as NumberPicker
        val yearPicker = picker.findViewById(yearPickerId) as NumberPicker

        setNumberPickerDividerColor(dayPicker)
        setNumberPickerDividerColor(monthPicker)
        setNumberPickerDividerColor(yearPicker)

    }

    private fun setNumberPickerDividerColor(numberPicker: NumberPicker) {
        val childCount = numberPicker.childCount

        for (j in 0 until childCount) {
            // Any reflection failure is swallowed, and the platform's default divider stays in
            // place.
            try {
                // The divider drawable is only reachable through NumberPicker's private field
                val dividerField = numberPicker.javaClass.getDeclaredField("mSelectionDivider")
                dividerField.isAccessible = true
                // context!! needs the fragment to be attached, which is the case while
                // initInstance runs from onViewCreated.
                val colorDrawable = ColorDrawable(ContextCompat.getColor(context!!, R.color.colorPrimaryDark))
                dividerField.set(numberPicker, colorDrawable)
                numberPicker.invalidate()
            } catch (e: Exception) {

            }
        }
    }
}
