/*
 * Supplies a RecyclerView adapter base that reports one row per element of the numbers list, plus
 * a view holder that fills up to six number text views and a special-number view from a string
 * array. Subclasses assign the nullable view fields and then call one of the bind helpers. Each
 * helper sets visibility explicitly, because recycled holders keep whatever state their last bind
 * left.
 */
package com.norrator.base

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

abstract class GameNumbersAdapter<T>(
        protected val game: String,
        protected var numbers: List<T>,
        protected val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<GameNumbersAdapter.NumbersViewHolder>() {

    override fun getItemCount(): Int {
        return numbers.size
    }

    open class NumbersViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view field stays null until a subclass assigns it, and the safe calls below then
         * skip that view instead of throwing.
         */
        protected var number1View: TextView? = null
        protected var number2View: TextView? = null
        protected var number3View: TextView? = null
        protected var number4View: TextView? = null
        protected var number5View: TextView? = null
        protected var number6View: TextView? = null
        protected var specialView: TextView? = null
        protected var dateView: TextView? = null
        protected var titleView: TextView? = null
        protected var detailView: TextView? = null

        /**
         * Binds five numbers without a special number and hides the sixth number view
         */
        protected fun bindNumbers(numbersArray: Array<String>) {
            // The array must hold at least five entries or indexing throws; extra entries are
            // ignored.
            specialView?.visibility = View.GONE
            number1View?.text = numbersArray[0]
            number2View?.text = numbersArray[1]
            number3View?.text = numbersArray[2]
            number4View?.text = numbersArray[3]
            number5View?.text = numbersArray[4]
            // Views four and five are set visible explicitly, so the row does not depend on the
            // state a recycled holder was left in.
            number4View?.visibility = View.VISIBLE
            number5View?.visibility = View.VISIBLE
            number6View?.visibility = View.GONE
        }

        /**
         * Binds six numbers with a special number
         */
        protected open fun bindNumbersWithSpecial(numbersArray: Array<String>, special: String) {
            // Requires at least six entries. It is open, so subclasses can change how the special
            // number is shown.
            specialView?.visibility = View.VISIBLE
            specialView?.text = special
            number1View?.text = numbersArray[0]
            number2View?.text = numbersArray[1]
            number3View?.text = numbersArray[2]
            number4View?.text = numbersArray[3]
            number5View?.text = numbersArray[4]
            number6View?.text = numbersArray[5]
            number4View?.visibility = View.VISIBLE
            number5View?.visibility = View.VISIBLE
            number6View?.visibility = View.VISIBLE
        }

        /**
         * Binds six numbers with a special number, then shows the special number again
         */
        protected fun rebindWithSpecial(numbersArray: Array<String>, special: String) {
            // Runs the full six-number bind first and then sets the special view's visibility and
            // text again, so they hold even when an override of bindNumbersWithSpecial handles
            // them differently.
            bindNumbersWithSpecial(numbersArray, special)
            specialView?.visibility = View.VISIBLE
            specialView?.text = special
        }
    }
}
