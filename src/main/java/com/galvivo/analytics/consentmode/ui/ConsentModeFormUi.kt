/*
 * Displays a consent form list read from consentModeUi.consentModeUiModel.formList, choosing
 * between a single-item row and a group row that hosts a nested list of sub-items. Each row's
 * check button, title and detail button pass the row's current adapter position to the optional
 * listener, but only while the row's bound form is enabled. The adapter never edits the list
 * itself, so a toggle shows up only after the model is updated and the adapter is notified. Group
 * rows hand their sub-items, position and checked state to a nested adapter that shares the same
 * listener. Icons are resolved from theme attributes, so they follow the current theme.
 */
package com.galvivo.analytics.consentmode.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.analytics.consentmode.R
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormBinding
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormGroupBinding
import com.galvivo.analytics.consentmode.ui.model.ConsentFormUiModel
import com.galvivo.ui.effect.setTouchEffect

/**
 * A RecyclerView adapter that displays a list of consent forms (items and groups).
 * It supports checking/unchecking items and navigating to detail pages.
 *
 * @property consentModeUi The data source for the consent mode list.
 * @property listener Callback for user interactions (click, detail).
 */
internal class ConsentModeFormUi(
    private val consentModeUi: ConsentModeUi,
    private val listener: OnItemClickedListener? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types for different form list items.
     */
    object ViewType {
        /**
         * getItemViewType returns this for Item entries, and onCreateViewHolder treats every value
         * other than this one as a group.
         */
        const val ITEM = 0
        const val GROUP = 1
    }

    /**
     * Determines the view type based on the item at the given position.
     */
    override fun getItemViewType(position: Int): Int = when (
        consentModeUi.consentModeUiModel.formList[position]
    ) {
        is ConsentFormUiModel.Item -> ViewType.ITEM
        is ConsentFormUiModel.Group -> ViewType.GROUP
    }

    /**
     * Inflates the appropriate layout for the view holder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder = when (viewType) {
        // Parent is passed only for layout params and attachToParent is false, because
        // RecyclerView attaches holder views itself.
        ViewType.ITEM -> {
            val binding = HiveConsentModeFormBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            ItemHolder(binding)
        }
        else -> {
            // Reached for GROUP and for any unknown type, so a new view type must be given its own
            // branch before this one.
            val binding = HiveConsentModeFormGroupBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            GroupHolder(binding)
        }
    }

    /**
     * Binds data to the view holder.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) = when (holder) {
        is ItemHolder -> holder.bind(
            consentModeUi.consentModeUiModel.formList[position] as ConsentFormUiModel.Item,
            position,
        )
        is GroupHolder -> holder.bind(
            consentModeUi.consentModeUiModel.formList[position] as ConsentFormUiModel.Group,
            position,
        )
        else -> Unit
    }

    /**
     * Returns the total number of form items.
     */
    override fun getItemCount(): Int = consentModeUi.consentModeUiModel.formList.size

    /**
     * Sets a drawable on an ImageView resolved from a theme attribute.
     */
    @SuppressLint("RestrictedApi")
    private fun setDrawable(
        view: AppCompatImageView,
        attrResId: Int,
    ) {
        // resolveRefs is true, so resourceId holds the drawable that the theme attribute finally
        // points to, not an intermediate reference.
        val attrTypedValue =
            TypedValue().apply {
                view.context.theme.resolveAttribute(attrResId, this, true)
            }
        // The lookup goes through the view's own context, so a themed wrapper around that context
        // decides which drawable is chosen.
        val icon = ContextCompat.getDrawable(view.context, attrTypedValue.resourceId)
        view.setImageDrawable(icon)
    }

    /**
     * Callback interface for RecyclerView interactions.
     */
    interface OnItemClickedListener {
        /**
         * Position is the row's absolute adapter position in formList, read at click time.
         */
        fun onCheck(position: Int)
        /**
         * parentPosition is the group's position that GroupHolder.bind passed to the nested
         * adapter.
         */
        fun onCheckSubItem(parentPosition: Int, position: Int)
        fun onDetail(position: Int)
        fun onDetailSubItem(parentPosition: Int, position: Int)
    }

    /**
     * ViewHolder for a standard consent item.
     */
    internal inner class ItemHolder(
        private val binding: HiveConsentModeFormBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Mirrors the bound form's isEnabled so the click handlers below can ignore taps on
         * disabled rows; it is true until the first bind.
         */
        private var isEnabled = true

        init {
            // Toggle status
            binding.hiveConsentModeFormDataUsageBtnCheck.setOnClickListener {
                // The position is read when the click happens instead of being captured in bind,
                // so it stays correct after the row moves; NO_POSITION, seen while the row is
                // being removed or laid out, is dropped.
                if (isEnabled) absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                    listener?.onCheck(it)
                }
            }

            // Toggle status by title click
            binding.hiveConsentModeFormDataUsageTitle.setOnClickListener {
                // Clicking the title performs the same check action as the button, so the whole
                // label works as a toggle.
                if (isEnabled) absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                    listener?.onCheck(it)
                }
            }

            // Show details
            binding.hiveConsentModeFormDataUsageBtnMeatball.setTouchEffect(
                color = Color.argb(117, 255, 255, 255),
            ) {
                // Same enabled and position guard as the check button, but it routes to onDetail;
                // the touch effect uses a translucent white highlight.
                if (isEnabled) absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                    listener?.onDetail(it)
                }
            }
        }

        /**
         * Binds consent item data to views.
         */
        fun bind(form: ConsentFormUiModel.Item, position: Int) {
            binding.hiveConsentModeFormDataUsageTitle.text = form.title
            // Stored before updateUiState so that the handlers and the visuals agree on the same
            // flag after each rebind.
            isEnabled = form.isEnabled
            updateUiState(form.isChecked, form.isEnabled)
        }

        /**
         * Dims all three controls together when disabled, for example 0.6 alpha for a disabled
         * item and 1.0 once it is enabled again.
         */
        @SuppressLint("RestrictedApi")
        private fun updateUiState(isChecked: Boolean, isEnabled: Boolean) {
            val alpha = if (isEnabled) 1f else 0.6f
            binding.hiveConsentModeFormDataUsageBtnCheck.alpha = alpha
            binding.hiveConsentModeFormDataUsageTitle.alpha = alpha
            binding.hiveConsentModeFormDataUsageBtnMeatball.alpha = alpha

            // The detail icon switches to its disabled variant, while the button stays clickable
            // at the view level and only the isEnabled guard blocks the callback.
            if (isEnabled) {
                setDrawable(
                    binding.hiveConsentModeFormDataUsageBtnMeatball,
                    R.attr.hiveConsentModeButtonMeatball,
                )
            } else {
                setDrawable(
                    binding.hiveConsentModeFormDataUsageBtnMeatball,
                    R.attr.hiveConsentModeButtonMeatballDisable,
                )
            }

            // The check icon depends only on isChecked, so a disabled but checked item still shows
            // the on icon, just dimmed.
            if (isChecked) {
                setDrawable(
                    binding.hiveConsentModeFormDataUsageBtnCheck,
                    R.attr.hiveConsentModeButtonCheckOn,
                )
            } else {
                setDrawable(
                    binding.hiveConsentModeFormDataUsageBtnCheck,
                    R.attr.hiveConsentModeButtonCheckOff,
                )
            }
        }
    }

    /**
     * ViewHolder for a group of consent items.
     */
    internal inner class GroupHolder(
        private val binding: HiveConsentModeFormGroupBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Plays the same role as ItemHolder.isEnabled and is rewritten on every bind.
         */
        var isEnabled = true
        /**
         * Created once per holder and reused across binds, so recycling a group row swaps the
         * sub-items instead of building a new adapter.
         */
        private val subItemsUi: ConsentModeFormGroupSubItemsUi = ConsentModeFormGroupSubItemsUi(listener)

        init {
            // Toggle status
            binding.hiveConsentModeFormGroupBtnCheck.setOnClickListener {
                // Group toggles report the group's own position through onCheck, the same callback
                // that items use.
                if (isEnabled) absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                    listener?.onCheck(it)
                }
            }

            // Toggle status by title click
            binding.hiveConsentModeFormGroupTitle.setOnClickListener {
                if (isEnabled) absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                    listener?.onCheck(it)
                }
            }

            // Show details
            binding.hiveConsentModeFormGroupBtnMeatball.setTouchEffect {
                // No color is given, so the touch effect uses its default highlight here, unlike
                // the item row.
                if (isEnabled) absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                    listener?.onDetail(it)
                }
            }

            // Setup nested RecyclerView for sub-items
            binding.hiveConsentModeFormGroupRecyclerview.adapter = subItemsUi
            // Tells the nested RecyclerView that adapter changes do not alter its own size.
            binding.hiveConsentModeFormGroupRecyclerview.setHasFixedSize(true)
            // Each nested list gets its own vertical LinearLayoutManager, because a layout manager
            // cannot be shared between RecyclerViews.
            binding.hiveConsentModeFormGroupRecyclerview.layoutManager =
                LinearLayoutManager(binding.hiveConsentModeFormGroupRecyclerview.context)
        }

        /**
         * Binds group item data to views and updates its sub-items.
         */
        fun bind(form: ConsentFormUiModel.Group, position: Int) {
            binding.hiveConsentModeFormGroupTitle.text = form.title
            isEnabled = form.isEnabled
            updateUiState(form.isChecked, form.isEnabled)
            // Sub-items receive the group's isChecked as their enabled flag, not its isEnabled;
            // for example, an enabled but unchecked group passes isEnabled = false to its
            // children.
            subItemsUi.updateItems(
                newItems = form.subItems,
                parentPosition = position,
                isEnabled = form.isChecked,
            )
        }

        @SuppressLint("RestrictedApi")
        private fun updateUiState(isChecked: Boolean, isEnabled: Boolean) {
            // Applies the same alpha and icon rules as ItemHolder.updateUiState, to the group's
            // controls.
            val alpha = if (isEnabled) 1f else 0.6f
            binding.hiveConsentModeFormGroupBtnCheck.alpha = alpha
            binding.hiveConsentModeFormGroupTitle.alpha = alpha
            binding.hiveConsentModeFormGroupBtnMeatball.alpha = alpha

            if (isEnabled) {
                setDrawable(
                    binding.hiveConsentModeFormGroupBtnMeatball,
                    R.attr.hiveConsentModeButtonMeatball,
                )
            } else {
                setDrawable(
                    binding.hiveConsentModeFormGroupBtnMeatball,
                    R.attr.hiveConsentModeButtonMeatballDisable,
                )
            }

            // Like items, the check icon follows only isChecked, independent of whether the group
            // is enabled.
            if (isChecked) {
                setDrawable(
                    binding.hiveConsentModeFormGroupBtnCheck,
                    R.attr.hiveConsentModeButtonCheckOn,
                )
            } else {
                setDrawable(
                    binding.hiveConsentModeFormGroupBtnCheck,
                    R.attr.hiveConsentModeButtonCheckOff,
                )
            }
        }
    }
}
