/*
 * Runs a calculator screen whose expression, result and cursor live in the CalculatorManager from
 * getInstance(), not in this fragment. Each key handler copies the EditText's selectionStart into
 * calcManager.cursorPosition, calls one manager operation, and then calls updateResult.
 * updateResult redraws both views from the manager, moves the cursor by how much the shown text
 * grew or shrank, and writes that position back to the manager. That order matters: the manager
 * must get the cursor before it edits, and it must get the adjusted cursor after each redraw.
 * Other icons open the history, an info dialog, a theme color picker and the unit converter, whose
 * access is checked again on each resume.
 */
package com.pelbelor.apps.unit_converter

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.github.dhaval2404.colorpicker.MaterialColorPickerDialog
import com.github.dhaval2404.colorpicker.model.ColorShape

class CalculatorFragment : Fragment() {

    private var resultTextView: TextView?= null
    /**
     * Assigned in onViewCreated before any listener is attached, so every handler can use it
     * without a null check.
     */
    private lateinit var fullExpTextView: EditText
    /**
     * Size in sp, applied by updateTextSize after a clear or after "=" succeeds; nothing here sets
     * any other size.
     */
    private val XXLARGE_EXP_TEXT_SIZE = 32F

    /**
     * Holds the expression, result and cursor state that this fragment only mirrors into its
     * views.
     */
    private var calcManager: CalculatorManager = CalculatorManager.getInstance()
    /**
     * Built once in initializeColorPicker and shown again on each tap of the color icon.
     */
    private lateinit var mColorPicker: MaterialColorPickerDialog.Builder
    private var backspace: ImageView? = null

    private val TAG = "FirstFragment Debug"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.calculator_fragment, container, false)
    }

    /**
     * Views are looked up before the initialize calls because those listeners and the closing
     * updateResult use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        resultTextView = view.findViewById(R.id.result)
        fullExpTextView = view.findViewById(R.id.full_exp)
        fullExpTextView.setBackgroundColor(Color.TRANSPARENT)

        fullExpTextView.preventKeyboard()

        val typeface = Typeface.createFromAsset(requireActivity().assets, "fonts/VarelaRound-Regular.ttf")
        resultTextView!!.typeface = typeface
        fullExpTextView.typeface = typeface
        // Lets a result longer than the view be scrolled instead of cut off.
        resultTextView?.movementMethod = ScrollingMovementMethod()

        backspace = view.findViewById(R.id.backspace)

        // Must run after backspace is assigned above, since initializeCalcButtons dereferences it
        // with !!.
        initializeCalcButtons(view)

        initializeColorPicker(view)

        initializeHistory(view)
        initializeInfo(view)
        
        // listener for the unit converter button
        view.findViewById<ImageView>(R.id.unit_converter)
            .setOnClickListener {
                // This listener may be replaced by deployNonProVersion, which runs later from
                // onResume, so the trial check takes precedence.
                startUnitConverter()
            }
        
        //check all necessary functions when creating the view for the first time.
        updateResult()
    }

    private fun startUnitConverter() {
        val intent = Intent(requireContext(), UnitConverterActivity::class.java)
        startActivity(intent)
    }

    /**
     * Pro status is read again each time the fragment resumes, and the views are redrawn from the
     * manager, which may have changed while another screen was open.
     */
    override fun onResume() {
        super.onResume()
        applyProVersion()
        updateResult()
    }

    private fun applyProVersion() {

        if (AppSettings.getInstance().mProVersion) {
            deployProVersion()
        } else {
            deployNonProVersion()
        }
    }

    private fun deployProVersion() {
        val upgrade = requireView().findViewById<View>(R.id.upgrade)
        upgrade.visibility = View.GONE
    }

    /**
     * Shows the upgrade icon and wires it to the purchase screen.
     */
    private fun deployNonProVersion() {
        val upgrade = requireView().findViewById<ImageView>(R.id.upgrade)

        upgrade.visibility = View.VISIBLE
        upgrade.setOnClickListener {
            Utility.getInstance().startInAppPurchaseActivity(requireContext())
        }

        // once the trial period is over, the unit converter button only asks for the upgrade
        val timeDiff = Utility.getInstance()
                .daysBetweenMillis(
                        AppSettings.getInstance().mFirstLaunchDate, System.currentTimeMillis()
                )

        // Strictly greater: with a trial of 7 days, day 7 still opens the converter and only day 8
        // onward shows the upgrade message.
        if (timeDiff > Constants.TRIAL_PERIOD_IN_DAYS) {
            requireView().findViewById<ImageView>(R.id.unit_converter)
                    .setOnClickListener {
                        Utility.getInstance().snackMsg(upgrade, getString(R.string.upgrade_to_pro))
                    }
        }

    }

    private fun initializeHistory(view: View) {

        view.findViewById<ImageView>(R.id.history)
                .setOnClickListener {
                    showHistory()
                }
    }

    private fun initializeInfo(view: View) {

        view.findViewById<ImageView>(R.id.info)
                .setOnClickListener {
                    showInfo()
                }
    }

    private fun showHistory() {
        Utility.getInstance().startHistory(requireContext())
    }

    private fun showInfo() {

        // Inflated with no parent because the dialog's window hosts it.
        val infoView = LayoutInflater.from(requireActivity()).inflate(R.layout.info_fragment, null)
        val dialog = AlertDialog.Builder(requireActivity()).setView(infoView).show()

        val window = dialog.window
        // Makes the window background transparent so only the inflated layout is drawn.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        infoView.findViewById<TextView>(R.id.close).setOnClickListener { dialog.dismiss() }

        infoView.findViewById<TextView>(R.id.more_apps)
                .setOnClickListener {
                    Utility.getInstance().openLooperAppsStorePage(requireContext())
                }

        infoView.findViewById<TextView>(R.id.rate_app)
                .setOnClickListener {
                    Utility.getInstance().openCalculatorStorePage(requireContext())
                }
    }

    private fun initializeColorPicker(view: View) {

        // The picker offers the colors in R.array.colorNumberList; choosing one saves the theme
        // through Utility and recreates the activity.
        mColorPicker = MaterialColorPickerDialog.Builder(requireContext())
                .setColorShape(ColorShape.CIRCLE)
                .setColorRes(requireContext().resources.getIntArray(R.array.colorNumberList).toList())
                .setDefaultColor(R.color.looper_calculator_primary)
                .setColorListener { color, colorHex ->

                    Utility.getInstance().changeTheme(color, requireContext())
                    // Recreation rebuilds this fragment; a new instance again takes its state from
                    // CalculatorManager.getInstance().
                    requireActivity().recreate()
        }

        view.findViewById<ImageView>(R.id.choose_color)
                .setOnClickListener {
                    mColorPicker.show()
                }
    }

    private fun initializeCalcButtons(view: View) {

        initializeNumericButtons(view)
        initializeOperationButtons(view)

        backspace!!.setOnClickListener {
            onBackSpaceClicked()
        }
    }

    private fun onBackSpaceClicked() {
        // The manager deletes at its stored cursor, so it is refreshed from the field first.
        calcManager.cursorPosition = fullExpTextView.selectionStart
        calcManager.onBackSpace()
        updateResult()
    }

    private fun initializeOperationButtons(view: View) {

        // One shared listener; onOperationClicked tells the buttons apart by their label text.
        val onOperationClickListener = View.OnClickListener { button -> onOperationClicked(button) }
        view.findViewById<TextView>(R.id.plus_btn).setOnClickListener(onOperationClickListener)
        view.findViewById<TextView>(R.id.substract_btn).setOnClickListener(onOperationClickListener)
        view.findViewById<TextView>(R.id.division_btn).setOnClickListener(onOperationClickListener)
        view.findViewById<TextView>(R.id.multiple_btn).setOnClickListener(onOperationClickListener)
        view.findViewById<TextView>(R.id.equal_btn).setOnClickListener(onOperationClickListener)
        view.findViewById<TextView>(R.id.clear_btn).setOnClickListener(onOperationClickListener)
        view.findViewById<TextView>(R.id.percentage_btn).setOnClickListener(onOperationClickListener)
        view.findViewById<TextView>(R.id.dot_btn).setOnClickListener(onOperationClickListener)
        view.findViewById<TextView>(R.id.parethesis).setOnClickListener(onOperationClickListener)
    }

    private fun onOperationClicked(button: View) {

        // Every button given this listener is a TextView, so the cast holds.
        val operation = (button as TextView).text

        // Resets the expression color, which animateResultView sets to the primary color after
        // "=".
        updateColors()

        // set cursor position by getting the updated value from the Edit Text
        calcManager.cursorPosition = fullExpTextView.selectionStart

        // If the fragment is detached, context is null and every resource comparison is against
        // null, so only the "." branch can still match.
        val context = this.context
        //check which operation user has clicked and then act accordingly.
        when {
            operation.equals(context?.resources?.getString(R.string.plus)) -> calcManager.plusOp()
            operation.equals(context?.resources?.getString(R.string.substract)) -> calcManager.substractOp()
            operation.equals(context?.resources?.getString(R.string.multiple)) -> calcManager.multipleOp()
            operation.equals(context?.resources?.getString(R.string.division)) -> calcManager.divisionOp()
            operation.equals(context?.resources?.getString(R.string.parenthesis)) -> calcManager.parenthesisOp()
            operation.equals(context?.resources?.getString(R.string.percentage)) -> calcManager.percentageOp()
            operation.equals(context?.resources?.getString(R.string.clear)) -> {
                calcManager.clearOp()
                updateTextSize()
            }
            operation.equals(context?.resources?.getString(R.string.equal)) -> {
                equalOpClicked()
            }
            // Unlike the other keys, the dot is matched against a literal, not a string resource.
            operation.equals(".") -> calcManager.dotOp()
        }
        // Runs even when no branch matched, so the views are always redrawn from the manager.
        updateResult()
    }

    private fun equalOpClicked() {
        // Only a true return moves the cursor to the end, enlarges the text and plays the
        // animation.
        if (calcManager.equalOpClicked()) {
            // The result replaces the whole expression, so the cursor goes to its end.
            fullExpTextView.setSelection(fullExpTextView.text.length)
            updateTextSize()
            animateResultView()
        }
    }

    private fun animateResultView() {
        // Both y values are positions within the parent, so for example expY 100 and resY 300 give
        // a shift of -200, moving the result view up onto the expression line.
        val expY = fullExpTextView.y
        val resY = resultTextView!!.y

        val translateAnimation = TranslateAnimation(0F, 0F, 0F, expY - resY)
        translateAnimation.repeatMode = Animation.RESTART
        translateAnimation.duration = 100L
        // With fillAfter false the view does not stay at its end position; onAnimationEnd decides
        // what remains visible.
        translateAnimation.fillAfter = false


        resultTextView?.visibility = TextView.GONE
        fullExpTextView.setTextColor(Utility
                .getInstance()
                .getColorFromAttr(R.attr.looperPrimaryColor, requireActivity())
        )

        translateAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation?) {
                TODO("Not yet implemented")
            }

            // The result stays hidden until the next updateResult makes it visible again.
            override fun onAnimationEnd(animation: Animation?) {
                resultTextView?.visibility = TextView.GONE
                fullExpTextView.visibility = TextView.VISIBLE
                fullExpTextView.setTextColor(Utility
                        .getInstance()
                        .getColorFromAttr(R.attr.looperPrimaryColor, requireActivity())
                )
            }

            override fun onAnimationStart(p0: Animation?) {}
        })
        resultTextView?.startAnimation(translateAnimation)
    }

    private fun updateColors() {
        fullExpTextView.setTextColor(resources.getColor(R.color.full_exp_color))
    }

    private fun updateResult() {
        // Undoes the hiding done by animateResultView on every redraw.
        resultTextView?.visibility = TextView.VISIBLE
        fullExpTextView.requestFocus()

        // The result and the expression both get commas through the same Utility call before they
        // are shown.
        resultTextView?.text = Utility.getInstance().addCommasToExpression(calcManager.resultExp)
        val fullExp = Utility.getInstance().addCommasToExpression(calcManager.fullExp)
        // shift the cursor by the number of characters the expression grew or shrank
        val preEdit = fullExp.length - fullExpTextView.text.length

        Log.d(TAG, "fullExp ${fullExp} fullExpTextView.text ${fullExpTextView.text}")
        Log.d(TAG, "fullExp.length ${fullExp.length} fullExpTextView.text.length ${fullExpTextView.text.length}")

        Log.d(TAG, "before fullExpTextView.selectionStart ${fullExpTextView.selectionStart}")
        // Commas change the length too: with "999" shown and the cursor at 3, typing 9 yields
        // "9,999", so preEdit is 2 and the cursor moves to 5, after the new digit.
        val newSelection = (fullExpTextView.selectionStart + preEdit).coerceIn(0, fullExp.length)
        fullExpTextView.setText(Html.fromHtml(
                Utility.getInstance().colorExpression(fullExp, requireContext())
        ))

        // newSelection is kept between 0 and the new text length, as setSelection requires; when
        // "=" or C replaces the whole text, a cursor before its end would otherwise fall below 0.
        fullExpTextView.setSelection(newSelection)

        // Keeps the manager's cursor equal to the field's, because the next handler reads
        // selectionStart again anyway.
        calcManager.cursorPosition = newSelection
        Log.d(TAG, "after fullExpTextView.selectionStart ${fullExpTextView.selectionStart}")
    }

    private fun updateTextSize() {
        // Called only after a clear or a successful "=".
        fullExpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, XXLARGE_EXP_TEXT_SIZE)
    }

    private fun initializeNumericButtons(view: View) {

        // The label text is passed on unchanged, so the "00" key sends two characters in one call.
        val onNumberClickListener = View.OnClickListener { button -> onNumberClicked(button) }

        view.findViewById<TextView>(R.id.zero_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.zero_zero_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.one_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.two_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.three_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.four_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.five_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.six_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.seven_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.eight_btn).setOnClickListener(onNumberClickListener)
        view.findViewById<TextView>(R.id.nine_btn).setOnClickListener(onNumberClickListener)
    }

    /**
     * Public, unlike the other handlers, but it follows the same order: color reset, cursor sync,
     * manager call, redraw.
     */
    fun onNumberClicked(view: View) {
        updateColors()
        val number = (view as TextView).text

        // Synced before the manager inserts the digit, so the digit lands at the cursor rather
        // than at a stale position.
        calcManager.cursorPosition = fullExpTextView.selectionStart
        calcManager.onNumberClicked(number)
        updateResult()
    }
}
