/*
 * Provides a RecyclerView adapter for the sub items of one consent form group; each row has a
 * check button, a title and a meatball button. The owner feeds it through updateItems with the
 * items, the parent group's position and whether the group is enabled, and every row is then
 * rebound. Taps are forwarded to the listener as the parent position plus the row position. Check
 * and title both call onCheckSubItem, and the meatball calls onDetailSubItem. While the group is
 * disabled, taps are ignored and rows are drawn dimmed. The adapter never changes an item's
 * isChecked itself; it only draws it.
 */
package com.galvivo.analytics.consentmode.ui

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.analytics.consentmode.R
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormGroupItemBinding
import com.galvivo.analytics.consentmode.ui.model.ConsentFormUiModel

internal class ConsentModeFormGroupSubItemsUi(
    private val listener: ConsentModeFormUi.OnItemClickedListener? = null,
) : RecyclerView.Adapter<ConsentModeFormGroupSubItemsUi.ItemHolder>() {

    /**
     * Starts empty, so the list shows no rows until updateItems is called.
     */
    private var items: List<ConsentFormUiModel.Item> = mutableListOf()
    /**
     * Position of the owning group in the outer form list. It is sent back with every click so the
     * listener can tell which group the sub item belongs to.
     */
    private var parentPosition: Int = 0
    /**
     * Starts false, so all taps are ignored until updateItems enables the group.
     */
    private var isEnabled: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = HiveConsentModeFormGroupItemBinding.inflate(layoutInflater, parent, false)

        return ItemHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A full notifyDataSetChanged is needed because parentPosition and isEnabled affect every row,
     * even when the item list itself is unchanged.
     */
    fun updateItems(newItems: List<ConsentFormUiModel.Item>, parentPosition: Int, isEnabled: Boolean) {
        this.items = newItems
        this.parentPosition = parentPosition
        this.isEnabled = isEnabled
        notifyDataSetChanged()
    }

    /**
     * Declared inner so the click handlers read the adapter's current isEnabled, parentPosition
     * and listener at tap time, not values captured when the row was bound.
     */
    inner class ItemHolder(
        private val binding: HiveConsentModeFormGroupItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Click listeners are set once per holder here, not in bind. A recycled holder keeps a
         * single listener and finds its row through absoluteAdapterPosition at tap time.
         */
        init {
            binding.hiveConsentModeFormGroupItemBtnCheck.setOnClickListener {
                if (!this@ConsentModeFormGroupSubItemsUi.isEnabled) {
                    return@setOnClickListener
                }
                // NO_POSITION means the holder is not currently tied to an adapter row, for
                // example after a data change before the next layout; such taps are dropped.
                absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { pos ->
                    listener?.onCheckSubItem(parentPosition, pos)
                }
            }
            // Tapping the title acts exactly like the check button and sends the same
            // onCheckSubItem call.
            binding.hiveConsentModeFormGroupItemTitle.setOnClickListener {
                if (!this@ConsentModeFormGroupSubItemsUi.isEnabled) {
                    return@setOnClickListener
                }
                absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { pos ->
                    listener?.onCheckSubItem(parentPosition, pos)
                }
            }
            binding.hiveConsentModeFormGroupItemBtnMeatball.setOnClickListener {
                if (!this@ConsentModeFormGroupSubItemsUi.isEnabled) {
                    return@setOnClickListener
                }
                absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { pos ->
                    listener?.onDetailSubItem(parentPosition, pos)
                }
            }
        }

        fun bind(item: ConsentFormUiModel.Item) {
            binding.hiveConsentModeFormGroupItemTitle.text = item.title

            // isEnabled here is the adapter-wide field, not an item property, so all rows share
            // one enabled state.
            updateUiState(item.isChecked, isEnabled)
        }

        private fun updateUiState(isChecked: Boolean, isEnabled: Boolean) {
            // Disabled rows drop all three views to 0.6 alpha, and the meatball icon also switches
            // to its disabled drawable.
            val alpha = if (isEnabled) 1.0f else 0.6f
            binding.hiveConsentModeFormGroupItemBtnCheck.alpha = alpha
            binding.hiveConsentModeFormGroupItemTitle.alpha = alpha
            binding.hiveConsentModeFormGroupItemBtnMeatball.alpha = alpha
            if (isEnabled) {
                setDrawable(
                    binding.hiveConsentModeFormGroupItemBtnMeatball,
                    R.attr.hiveConsentModeButtonMeatball
                )
            } else {
                setDrawable(
                    binding.hiveConsentModeFormGroupItemBtnMeatball,
                    R.attr.hiveConsentModeButtonMeatballDisable
                )
            }
            if (isChecked) {
                setDrawable(
                    binding.hiveConsentModeFormGroupItemBtnCheck,
                    R.attr.hiveConsentModeButtonCheckOn
                )
            } else {
                setDrawable(
                    binding.hiveConsentModeFormGroupItemBtnCheck,
                    R.attr.hiveConsentModeButtonCheckOff
                )
            }
        }

        /**
         * Resolves a theme attribute to a drawable resource id so the icons follow the hosting
         * theme. Passing true makes resolveAttribute follow references through to the final
         * resource.
         */
        private fun setDrawable(button: AppCompatImageView, attr: Int) {
            val context = button.context
            val typedValue = TypedValue()
            context.theme.resolveAttribute(attr, typedValue, true)
            button.setImageDrawable(ContextCompat.getDrawable(context, typedValue.resourceId))
        }
    }
}
