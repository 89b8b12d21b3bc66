/*
 * Converts a number between two units of one category, typed on an in-app keypad instead of the
 * system keyboard. onCreate restores the saved settings and theme, loads the conversion tables and
 * then wires the category row, keypad, unit spinners, input fields and colour picker. Every edit
 * (key press, backspace, clear, spinner change) ends in updateResult, which parses the focused
 * field, converts it in the direction set by mCurrentFocus and rewrites both fields.
 * mCurrentFocus, mFromUnit and mToUnit are shared by all these paths. Settings are saved in
 * onPause, and a theme change is picked up in onResume.
 */
package com.pelbelor.apps.unit_converter

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.github.dhaval2404.colorpicker.MaterialColorPickerDialog
import com.github.dhaval2404.colorpicker.model.ColorShape
import java.util.LinkedList
import java.util.Locale

class UnitConverterActivity : AppCompatActivity() {

    /**
     * Level passed to ConversionTables when fetching both the category list and the unit lists, so
     * the two stay consistent.
     */
    private val UNITS_LEVEL = 1
    private var TAG = "Unit Converter Debug"
    /**
     * Which field the user is editing. It decides which text updateResult parses and whether the
     * conversion runs from→to or to→from.
     */
    private lateinit var mCurrentFocus: CURRENT_FOCUS
    private lateinit var mFromInput:EditText
    private lateinit var mToInput:EditText
    private lateinit var mCategoriesLayout:LinearLayout
    /**
     * Both units start as the first unit of the first category and are replaced once the spinners
     * report a selection.
     */
    private lateinit var mFromUnit:UnitData
    private lateinit var mToUnit:UnitData
    private lateinit var mColorPicker: MaterialColorPickerDialog.Builder

    /**
     * Theme in force when this activity was created. onResume compares it with the stored theme to
     * detect a change made elsewhere.
     */
    private lateinit var currentTheme:String

    enum class CURRENT_FOCUS {
        FROM, TO
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings must be restored before mTheme is read and before setContentView, so the stored
        // theme is applied to the inflated layout.
        AppSettings.getInstance().restoreUserSettings(this)
        AppSettings.getInstance().mCurrentPage = AppSettings.FOCUSED_PAGE.UNIT_CONVERTER
        currentTheme = AppSettings.getInstance().mTheme

        Utility.getInstance().setAppTheme(this, currentTheme)

        setContentView(R.layout.unit_converter_fragment)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        //making status bar the same color as the background
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.design_default_color_background)

        // Tables must be loaded before initConvertCategories and initSpinners, which read
        // categories and units from them.
        ConversionTables.getInstance().initTables(this)

        initConvertCategories()
        initKeyboardButtons()
        // The spinner listeners read mFromInput, mToInput and mCurrentFocus, which are only
        // assigned further down. This works because Spinner reports its initial selection on a
        // later layout pass, not when the adapter is set.
        initSpinners()
        initInputs()
        initializeColorPicker()

        findViewById<ImageView>(R.id.back).setOnClickListener {
            this.onBackPressed()
        }

        findViewById<ImageView>(R.id.calculator).setOnClickListener {
            Utility.getInstance().startCalculator(this)
        }

        findViewById<ImageView>(R.id.history).setOnClickListener {
            Utility.getInstance().startHistory(this)
        }


        //set up at the beginning so user start direct typing
        mFromInput.requestFocus()
        mCurrentFocus = CURRENT_FOCUS.FROM
    }

    /**
     * Inflates one clickable row per category, labelled with the capitalised category name.
     * Indexing element 0 assumes the list holds at least one category with at least one unit.
     */
    private fun initConvertCategories() {
        mCategoriesLayout = findViewById(R.id.convert_category_layout)
        var categoryList = ConversionTables.getInstance().getCategoryList(UNITS_LEVEL)
        for (categoryItem in categoryList) {
            var categoryView = layoutInflater.inflate(R.layout.category_item, null) as LinearLayout
            var categoryText = categoryView.findViewById<TextView>(R.id.text_unit)
            categoryText.text = categoryItem.name.capitalize(Locale.getDefault())
            // The click handler reads the label back rather than capturing categoryItem.
            // onCategoryClicked therefore depends on the label lowercasing back to the stored
            // name.
            categoryView.setOnClickListener {
                var tempTextView = categoryView.findViewById<View>(R.id.text_unit)
                onCategoryClicked(tempTextView)
            }
            categoryText.addGenericCircleRipple()
            mCategoriesLayout.addView(categoryView)
        }
        mFromUnit = categoryList[0].units[0]
        mToUnit = categoryList[0].units[0]
    }

    /**
     * Recovers the category from the label it was given: a name such as "length" shows as "Length"
     * and is lowercased back to "length" for getCategoryByString. Rebuilding the spinners then
     * resets both selections, and their listeners update mFromUnit and mToUnit.
     */
    private fun onCategoryClicked(categoryTextView: View) {
        var currentCategory = categoryTextView.findViewById<TextView>(R.id.text_unit).text.toString().toLowerCase(Locale.getDefault())
        AppSettings.getInstance().mCurrentCategory =  ConversionTables.getInstance().getCategoryByString(currentCategory)
        initSpinners()
    }

    /**
     * Digit, dot and equal keys share one listener that acts on the button's own text. Arrows,
     * clear and backspace each have a dedicated handler.
     */
    private fun initKeyboardButtons() {
        var keyboardClickListener = View.OnClickListener {
            onNumberClicked(it)
        }
        findViewById<TextView>(R.id.zero_btn).setOnClickListener(keyboardClickListener)
        findViewById<TextView>(R.id.equal_btn).setOnClickListener(keyboardClickListener)

        findViewById<TextView>(R.id.one_btn).setOnClickListener(keyboardClickListener)
        findViewById<TextView>(R.id.two_btn).setOnClickListener(keyboardClickListener)
        findViewById<TextView>(R.id.three_btn).setOnClickListener(keyboardClickListener)
        findViewById<TextView>(R.id.four_btn).setOnClickListener(keyboardClickListener)
        findViewById<TextView>(R.id.five_btn).setOnClickListener(keyboardClickListener)
        findViewById<TextView>(R.id.six_btn).setOnClickListener(keyboardClickListener)
        findViewById<TextView>(R.id.seven_btn).setOnClickListener(keyboardClickListener)
        findViewById<TextView>(R.id.eight_btn).setOnClickListener(keyboardClickListener)
        findViewById<TextView>(R.id.nine_btn).setOnClickListener(keyboardClickListener)


        findViewById<ImageView>(R.id.left_arrow).setOnClickListener {
            onLeftArrowClicked()
        }
        findViewById<ImageView>(R.id.right_arrow).setOnClickListener {
            onRightArrowClicked()
        }

        findViewById<TextView>(R.id.clear_btn).setOnClickListener {
            onClearClicked()
        }
        findViewById<ImageView>(R.id.backspace).setOnClickListener {
            onBackspaceClicked()
        }

        findViewById<TextView>(R.id.dot_btn).setOnClickListener(keyboardClickListener)
    }

    /**
     * Deletes the character before the cursor in the focused field. When that character is a
     * thousands separator, the digit before it goes too. Example: "1,234" with the cursor at 2
     * gives "234" and cursor 0. updateResult then reformats the text, which may insert separators
     * again.
     */
    private fun onBackspaceClicked() {
        val currentFromExp = mFromInput.text.toString()
        val currentToExp = mToInput.text.toString()
        if (mCurrentFocus == CURRENT_FOCUS.FROM) {
            Log.d("Debug", "currentFromExp = " + currentFromExp
                    + " " + "mFromInput.selectionStart= " + mFromInput.selectionStart
                    + "mFromInput.text.length= " + mFromInput.text.length)
            // Nothing to delete on an empty field or with the cursor at the start.
            if (currentFromExp.isEmpty()) return
            if (mFromInput.selectionStart == 0) {
                return
            }
            // a thousands separator is removed together with the digit before it
            var removeCount = if (currentFromExp[mFromInput.selectionStart -1] == Constants.comma) 2 else 1
            Log.d("Debug", "removeCount " + removeCount
                    + " currentFromExp "+ currentFromExp + " mFromInput.selectionStart " + mFromInput.selectionStart )
            val after =  currentFromExp.substring(0, mFromInput.selectionStart -removeCount) +
                    currentFromExp.substring(mFromInput.selectionStart, mFromInput.text.length)
            Log.d("Debug", "after currentFromExp " + after)
            updateFrom(mFromInput.selectionStart -removeCount, after)
        } else {
            // In TO focus the cursor position passed on is ignored, because updateResult always
            // puts the cursor at the end of the to-field.
            if (currentToExp.isEmpty()) return
            if (mToInput.selectionStart == 0) {
                return
            }
            var removeCount = if (currentToExp[mToInput.selectionStart -1] == Constants.comma) 2 else 1
            val after =  currentToExp.substring(0, mToInput.selectionStart -removeCount) +
                    currentToExp.substring(mToInput.selectionStart, mToInput.text.length)
            updateTo(mToInput.selectionStart -removeCount, after)
        }
    }

    /**
     * Arrows only switch the edited field and move its cursor to the end. No value is recomputed.
     */
    private fun onRightArrowClicked() {
        mToInput.requestFocus()
        mCurrentFocus = CURRENT_FOCUS.TO
        mToInput.setSelection(mToInput.length())
    }

    private fun onLeftArrowClicked() {
        mFromInput.requestFocus()
        mCurrentFocus = CURRENT_FOCUS.FROM
        mFromInput.setSelection(mFromInput.length())
    }

    /**
     * Inserts the pressed key's text at the cursor of the focused field and recomputes. Example:
     * "12" with the cursor at 1 and key "5" gives "152" with the cursor at 2.
     */
    fun onNumberClicked(buttonView: View) {
        var clickedBtn = (buttonView as TextView).text
        //avoid multiple dots in one number
        val currentFromExp = mFromInput.text.toString()
        val currentToExp = mToInput.text.toString()


        // A dot is refused on an empty field, so a number never starts with it, and refused when
        // the field already has one.
        if (clickedBtn ==  CalculatorManager.getInstance().DOT_CHAR.toString()) {
            if (mCurrentFocus == CURRENT_FOCUS.FROM && currentFromExp.isEmpty()) {
                return
            }
            if (mCurrentFocus == CURRENT_FOCUS.TO && currentToExp.isEmpty()) {
                return
            }

            if (mCurrentFocus == CURRENT_FOCUS.FROM && currentFromExp.contains(CalculatorManager.getInstance().DOT_CHAR)) {
                return
            }
            if (mCurrentFocus == CURRENT_FOCUS.TO && currentToExp.contains(CalculatorManager.getInstance().DOT_CHAR)) {
                return
            }
        }
        // Equal records the pair in history, then recomputes from the focused field without
        // inserting anything.
        if (clickedBtn ==  CalculatorManager.getInstance().EQUAL_CHAR.toString()) {
            equal()
            updateResult(getCurrentFocusExp())
            return
        }

        var finalExp =
                if (mCurrentFocus == CURRENT_FOCUS.FROM) {
                    mFromInput.text.toString().addCharAtPosition(mFromInput.selectionStart, clickedBtn)
                } else {
                    mToInput.text.toString().addCharAtPosition(mToInput.selectionStart, clickedBtn)
                }
        var cursorPos  = if (mCurrentFocus == CURRENT_FOCUS.FROM) {
            mFromInput.selectionStart + 1
        } else {
            mToInput.selectionStart + 1
        }
        updateResult(finalExp, cursorPos)
    }

    /**
     * Raw text of the focused field, separators included. updateResult strips them before parsing.
     */
    private fun getCurrentFocusExp():String {
       return if (mCurrentFocus == CURRENT_FOCUS.FROM) {
            mFromInput.text.toString()
        } else {
            mToInput.text.toString()
        }
    }

    /**
     * Saves a history entry only when both fields hold text. Each value is tagged as
     * "<value>(<unit name>)".
     */
    private fun equal() {
        var currentFromVal = mFromInput.text.toString()
        var currentToVal = mToInput.text.toString()

        //empty expressions
        if (currentFromVal.isEmpty() || currentToVal.isEmpty()) {
            return
        }

        currentFromVal = "$currentFromVal(${mFromUnit.name})"
        currentToVal = "$currentToVal(${mToUnit.name})"

        AppSettings.getInstance().saveHistoryExp(currentFromVal, currentToVal)
    }

    /**
     * updateFrom and updateTo behave the same. Which field is rewritten depends on mCurrentFocus,
     * not on which of them is called.
     */
    private fun updateFrom(cursorPos: Int, exp: String) {
        updateResult(exp,cursorPos)
    }

    private fun updateTo(cursorPos: Int, exp: String) {
        updateResult(exp,cursorPos)
    }

    /**
     * Binds the two fields and keeps the system keyboard hidden, so input only arrives through the
     * keypad.
     */
    private fun initInputs() {
        mFromInput = findViewById(R.id.from_input)
        mToInput = findViewById(R.id.to_input)

        // Focus is recorded on ACTION_DOWN, and the event is still passed to the view's own
        // handler so tapping continues to place the cursor.
        mFromInput.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN){
                mCurrentFocus = CURRENT_FOCUS.FROM
            }
            v?.onTouchEvent(event) ?: true // call native handler
        }
        mToInput.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN){
                mCurrentFocus = CURRENT_FOCUS.TO
            }
            v?.onTouchEvent(event) ?: true // call native handler
        }

        //prevent showing system keyboard
        mFromInput.preventKeyboard()
        mToInput.preventKeyboard()
    }

    /**
     * Rebuilds the unit spinners for the current category and refreshes the category highlight.
     */
    private fun initSpinners() {
        prepareUnitsAdapters()

        updateCategoriesViews()
    }

    /**
     * Both spinners share one adapter built from unitsList. The listeners index the same list, so
     * a spinner position maps to the unit shown at that position.
     */
    private fun prepareUnitsAdapters() {
        var unitsList = ConversionTables.getInstance().getUnitsList(AppSettings.getInstance().mCurrentCategory, UNITS_LEVEL)

        val fromSpinner = findViewById<Spinner>(R.id.from_spinner)
        val toSpinner = findViewById<Spinner>(R.id.to_spinner)
        val spinnerAdapter = generateAdapter(unitsList)

        initSpinnerFrom(fromSpinner, unitsList)
        initSpinnerTo(toSpinner, unitsList)

        fromSpinner.adapter = spinnerAdapter
        toSpinner.adapter = spinnerAdapter
    }

    /**
     * Picking a to-unit reconverts the focused field's text with the new unit.
     */
    private fun initSpinnerTo(toSpinner: Spinner, unitsList:LinkedList<UnitData>) {
        toSpinner.onItemSelectedListener = object:
                AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                mToUnit = unitsList[position]
                updateResult(getCurrentFocusExp())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Picking a from-unit reconverts the focused field's text with the new unit.
     */
    private fun initSpinnerFrom(fromSpinner: Spinner, unitsList: LinkedList<UnitData>) {
        fromSpinner.onItemSelectedListener = object:
                AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                mFromUnit = unitsList[position]
                updateResult(getCurrentFocusExp())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Labels each unit as its capitalised name followed by the symbol in parentheses, in the same
     * order as unitsList.
     */
    private fun generateAdapter(unitsList: LinkedList<UnitData>): ArrayAdapter<String>
    {
        val unitsListsStrings = LinkedList<String>()
        for (unitItem in unitsList) {
            unitsListsStrings.add(unitItem.name.capitalize(Locale.getDefault()) + "(" + unitItem.symbol + ")")
        }
        val adapter = ArrayAdapter<String>(this,
                R.layout.spinner_item__layout, unitsListsStrings)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout)
        return adapter
    }

    /**
     * Highlights the row whose lowercased label equals the current category's name and gives every
     * other row the plain ripple.
     */
    private fun updateCategoriesViews() {
        for (i in 0 until mCategoriesLayout.childCount){
            var categoryText = mCategoriesLayout.getChildAt(i).findViewById<TextView>(R.id.text_unit)
            var currentCategory =  categoryText.text.toString().toLowerCase(Locale.getDefault())
            if (currentCategory == AppSettings.getInstance().mCurrentCategory.name) {
                categoryText.addGenericCircleSelectedRipple()
            } else {
                categoryText.addGenericCircleRipple()
            }
        }
    }

    /**
     * Scrolling is posted so it runs after layout, when view.left holds its final value.
     */
    private fun focusOnView(view: View) {
        val scrollView = findViewById<HorizontalScrollView>(R.id.category_scrollview)
        val scrollToVal = view.left
        scrollView.post(Runnable { scrollView.scrollTo(scrollToVal - 1, 0) })
    }


    /**
     * Persists settings whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AppSettings.getInstance().saveUserSettings(this)
    }

    /**
     * Runs on every return to the screen. It recreates the activity when the stored theme differs
     * from the one applied in onCreate, and re-marks this page as focused.
     */
    override fun onResume() {
        super.onResume()
        applyProVersion()
        updateCategoriesViews()
        var newTheme = AppSettings.getInstance().mTheme
        if (currentTheme != newTheme) {
            recreate()
        }
        AppSettings.getInstance().mCurrentPage = AppSettings.FOCUSED_PAGE.UNIT_CONVERTER
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }
    /**
     * An empty expression makes updateResult clear both fields.
     */
    fun onClearClicked() {
        updateFrom(0, "")
        updateTo(0, "")
    }


    /**
     * Strips separators, parses the focused text and converts it in the direction of focus: FROM
     * converts mFromUnit→mToUnit, TO converts mToUnit→mFromUnit. The typed text is reformatted in
     * its own field, and the result is formatted into the other. Example: "1,250" is parsed as
     * 1250.0.
     */
    fun updateResult(exp:String, cursorPos: Int = -1) {
        // Empty input clears both fields without parsing.
        if (exp == "") {
            mToInput.setText("")
            mFromInput.setText("")
            return
        }
        // A lone dot, left when backspace takes the digit before it, counts as 0.
        var dataVal = exp.replace(Constants.comma.toString(), "").toDoubleOrNull() ?: 0.0
        if (mCurrentFocus == CURRENT_FOCUS.FROM) {
            var convertResult = ConversionTables.getInstance().convert(dataVal, mFromUnit, mToUnit)
            mFromInput.setText(Utility.getInstance().formatStringAsNumber(exp))
            mToInput.setText(Utility.getInstance().formatNumber(convertResult))
            updateCursorPosition(cursorPos, exp, mFromInput)
        } else {
            var convertResult = ConversionTables.getInstance().convert(dataVal, mToUnit, mFromUnit)
            mToInput.setText(Utility.getInstance().formatStringAsNumber(exp))
            mFromInput.setText(Utility.getInstance().formatNumber(convertResult))
            updateCursorPosition(-1, exp, mToInput)
        }

    }

    /**
     * Puts the cursor at the end when cursorPos is -1. Otherwise it shifts the cursor by the
     * length change caused by reformatting. Example: "1234" with the cursor at 4 becomes "1,234"
     * (length 5), so the cursor moves to 5.
     */
    private fun updateCursorPosition(cursorPos: Int, currentExp: String, input: EditText) {
        if (cursorPos == -1) {
            input.setSelection(input.text.length)
        } else {
            var commaChange = (input.text.length - currentExp.length)
            input.setSelection(cursorPos + commaChange)
        }

    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * In the free version, the upgrade icon opens the purchase screen. During the trial a snackbar
     * shows the remaining days, computed as the trial length minus the days since first launch.
     */
    private fun applyProVersion() {
        if (AppSettings.getInstance().mProVersion) {
            findViewById<View>(R.id.upgrade).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.upgrade).setOnClickListener {
                Utility.getInstance().startInAppPurchaseActivity(this)
            }
            var daysFromFirstLaunch = Utility.getInstance().daysBetweenMillis(AppSettings.getInstance().mFirstLaunchDate, System.currentTimeMillis())
            Log.d("Debug", "daysFromFirstLaunch " + daysFromFirstLaunch)
            if (daysFromFirstLaunch < Constants.TRIAL_PERIOD_IN_DAYS) {
                var msg = (Constants.TRIAL_PERIOD_IN_DAYS-daysFromFirstLaunch).toString() + " " + getString(R.string.trial_period)
                Utility.getInstance().snackMsg(mToInput, msg)
            }
        }
    }

    /**
     * Choosing a colour changes the theme and starts a new converter screen so the new colours are
     * applied.
     */
    private fun initializeColorPicker() {
        mColorPicker = MaterialColorPickerDialog
                .Builder(this)
                .setColorShape(ColorShape.CIRCLE)
                .setColorRes(resources.getIntArray(R.array.colorNumberList).toList())
                .setDefaultColor(R.color.looper_calculator_primary)
                .setColorListener { color, colorHex ->
                    Utility.getInstance().changeTheme(color, this)
                    Utility.getInstance().startUnitConverter(this)
                }
        findViewById<ImageView>(R.id.choose_color).setOnClickListener {
            mColorPicker.show()
        }
    }
}
