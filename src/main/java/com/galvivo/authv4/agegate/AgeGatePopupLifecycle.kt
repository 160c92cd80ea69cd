/*
 * Runs a full-screen age-gate activity that asks for a birth date through the platform date picker
 * or, when a gamepad cursor is active, through an in-place numeric keypad driven by
 * AgeGateGamepadInput. State is shared with the caller through Ref holders (isShowing,
 * dateOfBirth, isBirthDateSelected), so a chosen date survives activity recreation and is
 * re-applied by refresh from onCreate and onResume. The game language fixes the field order, and
 * displayOrder, birthFieldOf and fieldView map between the three TextViews and year, month and day
 * consistently with setSelectedBirth and resizeBirthTextView. Once a date is set, the fields and
 * OK button are restyled from theme attributes, and OK or cancel finishes the activity and reports
 * through the listener on the main thread. If the activity is destroyed without finishing or
 * recreation, the popup is shown again.
 */
package com.galvivo.authv4.agegate

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.logger.LoggerImpl
import com.galvivo.service.R
import com.galvivo.service.databinding.HiveAuthv4AgegateDialogBinding
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.effect.setTouchEffect

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * An New AgeGate popup UI which is asking user's birth date and having an activity lifecycle.
 */
class AgeGatePopupLifecycle(
    private val isShowing: Ref.BooleanRef,
    private val useCloseButton: Boolean,
    private val dateOfBirth: Ref.ObjectRef<String?>,
    private val listener: AuthV4.AuthV4AgeGateListener,
    private val isBirthDateSelected: Ref.BooleanRef
) : OnActivityLifecycle() {

    /**
     * The activity hosting the popup, set in onCreate and cleared in onDestroy; dismiss, refresh
     * and the keypad callbacks reach it through null checks, so callbacks arriving after
     * destruction skip the activity work.
     */
    var launchActivity: Activity? = null

    /**
     * Inflated in onCreate; every view helper reads it, so none of them may run before onCreate on
     * this instance, and after a recreate it points at the new views.
     */
    lateinit var binding: HiveAuthv4AgegateDialogBinding

    /**
     * Cursor-mode input state, alive while the numeric keyboard is open.
     */
    var padInput: AgeGateGamepadInput? = null

    /**
     * Last field TextView given the focus highlight.
     */
    var highlightedView: AppCompatTextView? = null

    /**
     * Returns the three date TextViews in left-to-right layout order; indexes 0 to 2 line up with
     * the entries of displayOrder.
     */
    private fun birthDateViews(): List<AppCompatTextView> = listOf(
        binding.hiveAgegateBirthDateFirst,
        binding.hiveAgegateBirthDateSecond,
        binding.hiveAgegateBirthDateThird
    )

    /** Maps a birth-part [view] to the [BirthField] it currently renders, based
     * on [displayOrder] so each of the three positions keeps its own handler. */
    private fun birthFieldOf(view: View): BirthField =
        displayOrder()[birthDateViews().indexOf(view)]

    /**
     * Restyles the OK button to its filled look and attaches its click handler, but only while
     * isBirthDateSelected is true; otherwise it changes nothing. The button picked by
     * useCloseButton matches the one onCreate leaves visible, and repeated calls after each new
     * pick set the handler again.
     */
    private fun activateOKButton(activity: Activity) {

        LoggerImpl.d("[AgeGateCheck] activateOKButton")

        if (isBirthDateSelected.element) {
            val okButtonView = when(useCloseButton) {
                true -> binding.hiveAgegateV2ActiveButton
                false -> binding.hiveAgegateActiveButton
            }

            // okButtonView background 적용
            val okButtonBackgroundTypedValue= TypedValue()
            // With resolveRefs true, resolveAttribute yields the drawable resource id the current
            // theme assigns to the filled OK attribute.
            activity.theme.resolveAttribute(
                R.attr.hiveAgeGatePopupFilledOKButton,
                okButtonBackgroundTypedValue,
                true
            )
            val okButtonBackground = ContextCompat.getDrawable(
                activity,
                okButtonBackgroundTypedValue.resourceId
            )
            okButtonView.background = okButtonBackground

            // okButtonView 텍스트 컬러 적용
            val okButtonTextColorTypedValue= TypedValue()
            activity.theme.resolveAttribute(
                R.attr.hiveAgeGatePopupOKButtonFilledTextColor,
                okButtonTextColorTypedValue,
                true
            )
            val okButtonTextColor = ContextCompat.getColor(
                activity,
                okButtonTextColorTypedValue.resourceId
            )
            okButtonView.setTextColor(okButtonTextColor)

            // okButtonView 클릭 리스너 적용
            okButtonView.setTouchEffect {
                LoggerImpl.d("[AgeGateCheck] click OK button")
                val dob = dateOfBirth.element
                // Ignores a tap when no date string is stored, for example after the keypad
                // cleared the date, so the popup stays open.
                if(dob.isNullOrEmpty()) {
                    return@setTouchEffect
                }
                // A default ResultAPI is reported as the success result; dismiss passes the stored
                // date string along with it.
                dismiss(ResultAPI(), listener)
            }
        }
    }

    /**
     * Returns the OK button to its unfilled theme background and text color. It leaves the click
     * handler from activateOKButton in place; that handler returns early while dateOfBirth is null
     * or empty.
     */
    private fun deactivateOKButton(activity: Activity) {

        val okButtonView = when(useCloseButton) {
            true -> binding.hiveAgegateV2ActiveButton
            false -> binding.hiveAgegateActiveButton
        }
        // okButtonView background 적용
        val okButtonBackgroundTypedValue= TypedValue()
        activity.theme.resolveAttribute(
            R.attr.hiveAgeGatePopupOKButton,
            okButtonBackgroundTypedValue,
            true
        )
        val okButtonBackground = ContextCompat.getDrawable(
            activity,
            okButtonBackgroundTypedValue.resourceId
        )
        okButtonView.background = okButtonBackground

        // okButtonView 텍스트 컬러 적용
        val okButtonTextColorTypedValue= TypedValue()
        activity.theme.resolveAttribute(
            R.attr.hiveAgeGatePopupOKButtonTextColor,
            okButtonTextColorTypedValue,
            true
        )
        val okButtonTextColor = ContextCompat.getColor(
            activity,
            okButtonTextColorTypedValue.resourceId
        )
        okButtonView.setTextColor(okButtonTextColor)
    }

    /**
     * Finishes the activity and then calls the listener with the current dateOfBirth, both on the
     * main thread. Cancel paths set dateOfBirth to null first, so the listener receives null
     * together with the cancel result.
     */
    private fun dismiss(result: ResultAPI, listener: AuthV4.AuthV4AgeGateListener) {
        LoggerImpl.d("[AgeGateCheck] dismiss")
        // Close the popup and deliver the result on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            // If the activity was already destroyed, launchActivity is null and finish is skipped,
            // but the listener is still called.
            launchActivity?.finish()
            listener.onAgeGateResult(result, dateOfBirth.element)
        }
    }

    /**
     * The on-screen order of the three birth fields, derived from the per-locale
     * [getViewTypeYearMonthDay] layout. This is the single source of truth for
     * mapping a cursor's left-to-right field sequence onto the date TextViews,
     * so both the pointer path ([fillBirthTextView]) and the gamepad path agree
     * on which view carries which field for every locale.
     */
    private fun displayOrder(): List<BirthField> = when (getViewTypeYearMonthDay()) {
        // Example: under Type B, birthFieldOf(second view) yields DAY and fieldView(YEAR) returns
        // the third view.
        AgeGateCheck.ViewTypeYearMonthDay.Type_A_YYYY_MM_DD -> listOf(BirthField.YEAR, BirthField.MONTH, BirthField.DAY) // YYYY/MM/DD
        AgeGateCheck.ViewTypeYearMonthDay.Type_B_MM_DD_YYYY -> listOf(BirthField.MONTH, BirthField.DAY, BirthField.YEAR) // MM/DD/YYYY
        AgeGateCheck.ViewTypeYearMonthDay.Type_C_DD_MM_YYYY -> listOf(BirthField.DAY, BirthField.MONTH, BirthField.YEAR) // DD/MM/YYYY
    }

    /** The TextView that currently shows [field] for this locale. */
    private fun fieldView(field: BirthField): AppCompatTextView =
        birthDateViews()[displayOrder().indexOf(field)]

    /**
     * Once a date is selected, switches all three fields to the filled background and text color
     * and registers their tap handlers again, replacing the ones from onCreate. Does nothing while
     * no date is selected.
     */
    private fun fillBirthTextView(activity: Activity) {

        LoggerImpl.d("[AgeGateCheck] fillBirthTextView")

        if (isBirthDateSelected.element) {
            val birthDateViewList = listOf(
                binding.hiveAgegateBirthDateFirst,
                binding.hiveAgegateBirthDateSecond,
                binding.hiveAgegateBirthDateThird
            )
            birthDateViewList.forEach { birthDateView ->

                val birthBackgroundTypedValue= TypedValue()
                activity.theme.resolveAttribute(
                        R.attr.hiveAgeGatePopupFilledBirthTextView,
                        birthBackgroundTypedValue,
                    true)
                val birthViewBackground = ContextCompat.getDrawable(
                    activity,
                    birthBackgroundTypedValue.resourceId
                )
                birthDateView.background = birthViewBackground

                val birthTextColorTypedValue= TypedValue()
                activity.theme.resolveAttribute(
                    R.attr.hiveAgeGatePopupBirthFilledTextColor,
                    birthTextColorTypedValue,
                    true
                )
                val birthTextColor = ContextCompat.getColor(
                    activity,
                    birthTextColorTypedValue.resourceId
                )
                birthDateView.setTextColor(birthTextColor)

                when(ConfigurationImpl.hiveTheme) {
                    // Under the light theme the fields get a translucent white touch effect; other
                    // themes use the default effect.
                    HiveTheme.HiveLight -> birthDateView.setTouchEffect(Color.argb(117, 255, 255, 255)) {
                        LoggerImpl.d("[AgeGateCheck] click ${birthDateView.resources.getResourceEntryName(birthDateView.id)}")
                        // birthFieldOf is evaluated at tap time, so the field always follows the
                        // current locale order.
                        processBirthTextViewOnClickEvent(activity, birthFieldOf(birthDateView))
                    }
                    else -> birthDateView.setTouchEffect {
                        LoggerImpl.d("[AgeGateCheck] click ${birthDateView.resources.getResourceEntryName(birthDateView.id)}")
                        processBirthTextViewOnClickEvent(activity, birthFieldOf(birthDateView))
                    }
                }
            }
        }
    }

    /**
     * Reads the game language from Configuration on every call, so each caller sees the current
     * setting.
     */
    private fun getViewTypeYearMonthDay(): AgeGateCheck.ViewTypeYearMonthDay {

        LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay")

        // Lowercasing with the root locale keeps the comparisons below independent of the device
        // locale.
        val gameLanguage = Configuration.getGameLanguage().lowercase(Locale.ROOT)

        // Any "zh" prefix selects Type A.
        // Only the exact value "en" selects Type B, and every other value, including other en
        // variants, falls to Type C.
        return if (gameLanguage == "ko" || gameLanguage == "ja" || gameLanguage.startsWith("zh") || gameLanguage == "fr" || gameLanguage == "ar") {
            LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay, gameLanguage : ko ja zh-* fr ar")
            AgeGateCheck.ViewTypeYearMonthDay.Type_A_YYYY_MM_DD
        } else if (gameLanguage == "en") {
            LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay, gameLanguage : en")
            AgeGateCheck.ViewTypeYearMonthDay.Type_B_MM_DD_YYYY
        } else {
            LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay, gameLanguage : the other cases")
            // For example "es" or "de" lands here and shows DD/MM/YYYY.
            AgeGateCheck.ViewTypeYearMonthDay.Type_C_DD_MM_YYYY
        }
    }

    /**
     * Turns a two-digit month string into a three-letter English abbreviation, e.g. "07" becomes
     * "JUL"; any other input, such as "7" or the placeholder "MM", is returned unchanged.
     */
    private fun monthToAbbrev(value: String): String {

        return when(value) {
            "01" -> "JAN"
            "02" -> "FEB"
            "03" -> "MAR"
            "04" -> "APR"
            "05" -> "MAY"
            "06" -> "JUN"
            "07" -> "JUL"
            "08" -> "AUG"
            "09" -> "SEP"
            "10" -> "OCT"
            "11" -> "NOV"
            "12" -> "DEC"
            else -> value
        }
    }

    /**
     * Placeholder text shown in a field when the keypad reports no value for it.
     */
    private fun placeholderOf(field: BirthField): String = when (field) {
        BirthField.YEAR -> "YYYY"
        BirthField.MONTH -> "MM"
        BirthField.DAY -> "DD"
    }

    /**
     * Routes a tap on a date field: with the gamepad cursor active it tries the in-place keypad
     * first, and if the cursor is off or the keypad cannot open it falls back to the date picker.
     */
    private fun processBirthTextViewOnClickEvent(activity: Activity, field: BirthField) {

        LoggerImpl.d("[AgeGateCheck] processBirthTextViewOnClickEvent, field: $field")

        if (HiveGamepad.isCursorActive(activity.window) && startPadInput(activity, field)) {
            return
        }

        // By the time this callback runs, the picker has already stored the date in dateOfBirth;
        // here it is rendered into the three fields.
        showDatePicker(activity) {
            setSelectedBirth(it)
            // Dropping the keypad state makes the next cursor-mode edit build a new editor seeded
            // from the date just picked.
            padInput = null
            if(it != null) {
                // runOnUiThread keeps the view restyling on the main thread.
                activity.runOnUiThread {
                    fillBirthTextView(activity)
                    activateOKButton(activity)
                }
            }
        }
    }

    /**
     * Re-applies dateOfBirth to the fields and restyles them, but only while the popup is showing.
     * With no stored date, setSelectedBirth returns early and the fields keep their placeholders,
     * and the restyling calls do nothing unless isBirthDateSelected is set.
     */
    private fun refresh() {

        LoggerImpl.d("[AgeGateCheck] refresh")

        if(isShowing.element) {
            setSelectedBirth(dateOfBirth.element)
            launchActivity?.let {
                fillBirthTextView(it)
                activateOKButton(it)
            }
        }
    }

    /**
     * Gives the year field the wider weight and the other two the standard weight, with the year
     * first for Type A and last for Types B and C.
     */
    private fun resizeBirthTextView() {

        LoggerImpl.d("[AgeGateCheck] resizeBirthTextView")

        val viewTypeYearMonthDay = getViewTypeYearMonthDay()

        when(viewTypeYearMonthDay) {
            AgeGateCheck.ViewTypeYearMonthDay.Type_A_YYYY_MM_DD -> { // 00년 00월 00일
                val backgroundView1 = binding.hiveAgegateBirthDateFirst
                resizeTextView(backgroundView1, true)
                val backgroundView2 = binding.hiveAgegateBirthDateSecond
                resizeTextView(backgroundView2, false)
                val backgroundView3 = binding.hiveAgegateBirthDateThird
                resizeTextView(backgroundView3, false)
            }
            AgeGateCheck.ViewTypeYearMonthDay.Type_B_MM_DD_YYYY -> { // 00월 00일 00년
                val backgroundView1 = binding.hiveAgegateBirthDateFirst
                resizeTextView(backgroundView1, false)
                val backgroundView2 = binding.hiveAgegateBirthDateSecond
                resizeTextView(backgroundView2, false)
                val backgroundView3 = binding.hiveAgegateBirthDateThird
                resizeTextView(backgroundView3, true)
            }
            AgeGateCheck.ViewTypeYearMonthDay.Type_C_DD_MM_YYYY -> { // 00일 00월 00년
                val backgroundView1 = binding.hiveAgegateBirthDateFirst
                resizeTextView(backgroundView1, false)
                val backgroundView2 = binding.hiveAgegateBirthDateSecond
                resizeTextView(backgroundView2, false)
                val backgroundView3 = binding.hiveAgegateBirthDateThird
                resizeTextView(backgroundView3, true)
            }
        }
    }

    /**
     * Sets the view's horizontalWeight from an integer resource so the three fields share the row
     * width in proportion. The cast needs the view's parent to be a ConstraintLayout, and
     * requestLayout applies the new weight.
     */
    private fun resizeTextView(textView: AppCompatTextView, isYearText: Boolean) {
        LoggerImpl.d("[AgeGateCheck] resizeTextView")

        val resizeIntValue = when(isYearText) {
            true -> R.integer.authv4_agegate_dialog_popup_birth_year_width
            false -> R.integer.authv4_agegate_dialog_popup_birth_width
        }
        val paramsData = textView.layoutParams
        val params = paramsData as ConstraintLayout.LayoutParams
        params.horizontalWeight = binding.root.resources.getInteger(resizeIntValue).toFloat()
        textView.layoutParams = params
        textView.requestLayout()
    }

    /**
     * Splits a yyyy-MM-dd string on "-" and writes year, month and day into the fields in locale
     * order. Null input, or anything that does not split into exactly three parts, leaves the
     * fields unchanged.
     */
    private fun setSelectedBirth(birthString: String?) {

        LoggerImpl.d("[AgeGateCheck] setSelectedBirth")

        if (birthString == null) {
            return
        }

        val separatedStringList = birthString.split("-")
        if (separatedStringList.size != 3) {
            return
        }

        val viewTypeYearMonthDay = getViewTypeYearMonthDay()

        when(viewTypeYearMonthDay) {
            AgeGateCheck.ViewTypeYearMonthDay.Type_A_YYYY_MM_DD -> { // 00년 00월 00일
                binding.hiveAgegateBirthDateFirst.text = separatedStringList[0]
                // Example: "1990-07-15" shows 1990, JUL, 15 here; Type B shows JUL, 15, 1990 and
                // Type C shows 15, JUL, 1990.
                binding.hiveAgegateBirthDateSecond.text = monthToAbbrev(separatedStringList[1])
                binding.hiveAgegateBirthDateThird.text = separatedStringList[2]
            }
            AgeGateCheck.ViewTypeYearMonthDay.Type_B_MM_DD_YYYY -> { // 00월 00일 00년
                binding.hiveAgegateBirthDateFirst.text = monthToAbbrev(separatedStringList[1])
                binding.hiveAgegateBirthDateSecond.text = separatedStringList[2]
                binding.hiveAgegateBirthDateThird.text = separatedStringList[0]
            }
            AgeGateCheck.ViewTypeYearMonthDay.Type_C_DD_MM_YYYY -> { // 00일 00월 00년
                binding.hiveAgegateBirthDateFirst.text = separatedStringList[2]
                binding.hiveAgegateBirthDateSecond.text = monthToAbbrev(separatedStringList[1])
                binding.hiveAgegateBirthDateThird.text = separatedStringList[0]
            }
        }
    }

    /**
     * Opens the platform date picker limited to 1900-01-01 through today, preselecting the stored
     * date if there is one. On a pick it formats the date as yyyy-MM-dd, stores it in dateOfBirth,
     * marks the date as selected and hands the string to onPicked.
     */
    private fun showDatePicker(activity: Activity, onPicked: (String?) -> Unit) {

        LoggerImpl.d("[AgeGateCheck] showDatePicker")

        // Both screen dimensions below 450dp count as a small cover display
        fun isSmallCoverDisplay(context: Context): Boolean {
            val configuration = context.resources.configuration
            return configuration.screenWidthDp < 450 && configuration.screenHeightDp < 450
        }

        val today = Calendar.getInstance()
        // The picker starts on today; this is replaced below when a date is already stored.
        val year = today.get(Calendar.YEAR)
        val month = today.get(Calendar.MONTH)
        val date = today.get(Calendar.DATE)

        val maxDate = Calendar.getInstance()
        // Clearing the time fields puts maxDate at the start of today.
        maxDate.set(Calendar.HOUR_OF_DAY, 0)
        maxDate.set(Calendar.MINUTE, 0)
        maxDate.set(Calendar.SECOND, 0)
        maxDate.set(Calendar.MILLISECOND, 0)

        val minDate = Calendar.getInstance()
        minDate.set(Calendar.YEAR, 1900)
        // Calendar months are zero-based, so month 0 here is January.
        minDate.set(Calendar.MONTH, 0)
        minDate.set(Calendar.DATE, 1)

        // 작은 보조 화면에서는 Holo Light 다이얼로그 테마를 사용한다.
        // (메인/큰 화면은 그대로 둬서 OS/라이트 테마가 그대로 적용된다.)
        val dialogContext = if (isSmallCoverDisplay(activity)) {
            ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
        } else {
            activity
        }

        val dialog = DatePickerDialog(
            dialogContext,
            { _, pickYear, pickMonth, pickDate ->
                LoggerImpl.d("[AgeGateCheck] showDatePicker, birthDate selected")
                // Starts from now and overwrites year, month and day; the picker's month is
                // zero-based like Calendar's, so no adjustment is needed.
                val dateOfBirthCalendar = Calendar.getInstance()

                dateOfBirthCalendar.set(Calendar.YEAR, pickYear)
                dateOfBirthCalendar.set(Calendar.MONTH, pickMonth)
                dateOfBirthCalendar.set(Calendar.DATE, pickDate)

                // Locale.US keeps the output in ASCII digits and in the yyyy-MM-dd form that
                // setSelectedBirth and the parse below split on "-"; a pick of 1990, month 6, day
                // 15 becomes "1990-07-15".
                val dateOfBirthSdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)

                dateOfBirth.element = dateOfBirthSdf.format(dateOfBirthCalendar.time)

                dateOfBirth.element?.let {
                    if(it.isNotEmpty()) {
                        // The formatted string is never empty, so every pick marks the date as
                        // selected.
                        isBirthDateSelected.element = true
                    }
                }

                onPicked(dateOfBirth.element)
            },
            year,
            month,
            date
        )

        dialog.datePicker.maxDate = maxDate.timeInMillis // add max Date, which is today
        dialog.datePicker.minDate = minDate.timeInMillis // add min Date, which is 1900.1.1

        dateOfBirth.element?.let {
            try {
                val splitDate = it.split('-')

                // Converts the stored string back into picker fields: "1990-07-15" becomes
                // updateDate(1990, 6, 15). A string with fewer than three parts or non-numeric
                // text throws, is only logged, and leaves today preselected.
                val pickYear = Integer.parseInt(splitDate[0])
                val pickMonth = Integer.parseInt(splitDate[1]) - 1
                val pickDate = Integer.parseInt(splitDate[2])

                dialog.datePicker.updateDate(pickYear, pickMonth, pickDate)
            } catch (e: Exception) {
                LoggerImpl.w("[AgeGateCheck] showDatePicker, parse selected dataOfBirth exception : $e")
            }
        }

        // DatePickerDialog 는 자체 Window 를 가지므로 dialog 에 게임패드 키 매핑을 별도로 적용한다.
        HiveGamepad.applySystemUiKeyMap(dialog)
        dialog.show()
    }

    // ===== Cursor-mode in-place numeric keyboard =====

    /**
     * Opens the custom numeric keypad under cursor mode and begins editing
     * [field]. Seeds the editor lazily from [dateOfBirth], so a date picked via
     * the pointer path (touch / pre-cursor-mode) is round-tripped. Returns false
     * (no keyboard shown) if the keypad cannot be opened so the caller can
     * gracefully fall back to the system picker.
     */
    private fun startPadInput(activity: Activity, field: BirthField): Boolean {
        // Reuses the live editor if there is one; otherwise builds one for the current
        // displayOrder with a Ui bridge that writes into the bound views, seeds it from
        // dateOfBirth and stores it in padInput. The new editor is kept even if the keyboard then
        // fails to open.
        val pad = padInput ?: AgeGateGamepadInput(displayOrder(), object : AgeGateGamepadInput.Ui {
            override fun setActiveField(field: BirthField?) = highlightField(field)
            // Shows the digits typed so far in the field, without formatting.
            override fun updatePending(field: BirthField, digits: String) {
                fieldView(field).text = digits
            }
            // Shows a committed value: null restores the placeholder, a month of 7 shows as "JUL"
            // and a day of 5 as "05", and a year is shown as its plain number.
            override fun updateField(field: BirthField, value: Int?) {
                val view = fieldView(field)
                view.text = if (value == null) placeholderOf(field) else when (field) {
                    BirthField.YEAR -> value.toString()
                    BirthField.MONTH -> monthToAbbrev(String.format(Locale.US, "%02d", value))
                    BirthField.DAY -> String.format(Locale.US, "%02d", value)
                }
            }
            // Mirrors the editor's full date into the shared Refs; null means the date is
            // incomplete or cleared, which unstyles the fields and the OK button.
            override fun onDateChanged(dateYmd: String?) {
                dateOfBirth.element = dateYmd
                isBirthDateSelected.element = dateYmd != null
                launchActivity?.let {
                    if (dateYmd != null) {
                        fillBirthTextView(it)
                        activateOKButton(it)
                    } else {
                        unfillBirthTextView(it)
                        deactivateOKButton(it)
                    }
                }
            }
            override fun closeKeyboard() {
                // After destruction launchActivity is null, and a null window is passed.
                HiveGamepad.hideNumericKeyboard(launchActivity?.window)
            }
        }).also {
            it.seed(dateOfBirth.element)
            padInput = it
        }

        // startEdit runs only after the keyboard is shown, so a failed show leaves the editor
        // unstarted.
        if (!HiveGamepad.showNumericKeyboard(activity.window, pad)) {
            return false
        }
        pad.startEdit(field)
        return true
    }

    /**
     * Reverses fillBirthTextView's styling using the unfilled theme attributes; the text and tap
     * handlers are left as they are.
     */
    private fun unfillBirthTextView(activity: Activity) {
        birthDateViews().forEach { birthDateView ->

            val birthBackgroundTypedValue= TypedValue()
            activity.theme.resolveAttribute(
                    R.attr.hiveAgeGatePopupBirthTextView,
                    birthBackgroundTypedValue,
                    true)
            val birthViewBackground = ContextCompat.getDrawable(
                activity,
                birthBackgroundTypedValue.resourceId
            )
            birthDateView.background = birthViewBackground

            val birthTextColorTypedValue= TypedValue()
            activity.theme.resolveAttribute(
                R.attr.hiveAgeGatePopupBirthTextColor,
                birthTextColorTypedValue,
                true
            )
            val birthTextColor = ContextCompat.getColor(
                activity,
                birthTextColorTypedValue.resourceId
            )
            birthDateView.setTextColor(birthTextColor)
        }
    }
    // ===== OnActivityLifecycle =====

    override fun onBackPressed(): Boolean {
        LoggerImpl.d("[AgeGateCheck] onBackPressed, not support close.")
        // With close disabled the press is consumed and nothing else happens; with it enabled the
        // popup is cancelled the same way as the cancel button. True is returned in both cases.
        if (useCloseButton) { // Support close
            // Same cancel result as the cancel button; dateOfBirth is cleared so the listener
            // receives null.
            val result = ResultAPI(-6, ResultAPI.Code.AuthUserCanceled, "AgeGate Popup is canceled.")
            dateOfBirth.element = null
            dismiss(result, listener)
        }
        return true
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {

        LoggerImpl.d("[AgeGateCheck] onConfigurationChanged")

        // Change view definition
        super.onConfigurationChanged(activity, newConfig)
        // recreate destroys and rebuilds the activity, so onCreate runs again under the new
        // configuration and refresh restores the chosen date.
        activity.recreate()
    }

    /**
     * Sets up the popup on every creation or recreation: marks it showing, inflates the layout,
     * weights the date fields and fills placeholders, wires taps and buttons according to
     * useCloseButton, and finally re-applies any stored date.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        LoggerImpl.d("[AgeGateCheck] create view")

        isShowing.element = true
        launchActivity = activity

        // Create view
        binding = HiveAuthv4AgegateDialogBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)

        // lifecycle 재생성 시(회전 등) 이전 Activity 기준 상태를 버리고 새 뷰 기준으로 초기화
        padInput = null
        highlightedView = null

        resizeBirthTextView() // layout resize
        // "YYYY-MM-DD" splits into YYYY, MM and DD, and monthToAbbrev leaves "MM" unchanged, so
        // each field shows its own placeholder in locale order.
        setSelectedBirth("yyyy-MM-dd".uppercase()) // Change to default text depending on the view type

        // These tap handlers are replaced by fillBirthTextView once a date is selected.
        birthDateViews().forEach { birthDateView ->
            birthDateView.setTouchEffect {
                LoggerImpl.d("[AgeGateCheck] click ${birthDateView.resources.getResourceEntryName(birthDateView.id)}")
                processBirthTextViewOnClickEvent(activity, birthFieldOf(birthDateView))
            }
        }

        when(useCloseButton) {
            true -> {
                // With a close button the V2 OK and cancel buttons are used and the single OK
                // button is hidden.
                binding.hiveAgegateActiveButton.visibility = View.GONE
                binding.hiveAgegateV2CancelButton.setTouchEffect {
                    LoggerImpl.d("[AgeGateCheck] click Cancel button")
                    val result = ResultAPI(
                        -6,
                        ResultAPI.Code.AuthUserCanceled,
                        "AgeGate Popup is canceled."
                    )
                    dateOfBirth.element = null
                    dismiss(result, listener)
                }

                // Styles OK as filled only when a date is already selected, for example after
                // recreation.
                activateOKButton(activity)
            }
            false -> {
                // Without a close button only the single OK button remains, and onBackPressed also
                // ignores back presses.
                binding.hiveAgegateV2ActiveButton.visibility = View.GONE
                binding.hiveAgegateV2CancelButton.visibility = View.GONE

                activateOKButton(activity)
            }
        }
        // Re-apply an already chosen birth date to the new views.
        refresh()
    }

    /**
     * Clears the showing flag and the activity reference. Unless the base class reports a finish
     * or recreation, it posts AgeGateCheck.show on the main looper so the popup opens again with
     * the same close option and listener.
     */
    override fun onDestroy(activity: Activity) {

        LoggerImpl.d("[AgeGateCheck] onDestroy")

        isShowing.element = false
        launchActivity = null

        if (!isCalledFinish() && !isRecreated()) {

            // Re-create popup when view is destroyed.
            val mainLooper = Looper.getMainLooper()
            val mainHandler = Handler(mainLooper)
            mainHandler.post {
                // Posting defers the new show until this destroy callback has returned.
                AgeGateCheck.show(activity, useCloseButton, listener)
            }
        }
    }

    override fun onPause(activity: Activity) {

        LoggerImpl.d("[AgeGateCheck] onPause")
        super.onPause(activity)
    }

    override fun onRestart(activity: Activity) {

        LoggerImpl.d("[AgeGateCheck] onRestart")
        super.onRestart(activity)
    }

    override fun onResume(activity: Activity) {

        LoggerImpl.d("[AgeGateCheck] onResume")
        // refresh restores the fields from dateOfBirth each time the activity comes back to the
        // foreground.
        super.onResume(activity)
        refresh()
    }

    /** Draws a 2dp focus ring over [field]'s TextView, or clears it
     * when [field] is null. */
    private fun highlightField(field: BirthField?) {
        // Clears the previous ring first, so at most one field is highlighted.
        highlightedView?.foreground = null
        val view = field?.let { fieldView(it) }
        highlightedView = view
        if (view != null) {
            // Example: at density 3.0 the ring is 6px wide with a 24px corner radius.
            val density = view.resources.displayMetrics.density
            view.foreground = GradientDrawable().apply {
                setStroke((2 * density).toInt(), Color.parseColor("#3D6DEB"))
                cornerRadius = 8f * density
            }
        }
    }
}
