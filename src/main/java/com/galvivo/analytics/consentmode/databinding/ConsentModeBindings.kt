/*
 * View bindings for five consent layouts. Each class looks up its child views by id from one root
 * view, once, when it is built, and keeps them as fields. inflate loads the layout through
 * inflateLayout and then calls bind, while bind alone wraps a view that was inflated elsewhere,
 * such as a recycler view row. inflateLayout always inflates without attaching and adds the view
 * to parent afterwards only when attachToParent is true and parent is not null, so parent still
 * supplies the layout params when it is given.
 */
package com.galvivo.analytics.consentmode.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.analytics.consentmode.R
import com.galvivo.ui.view.HiveAnimationButton

// View bindings of the consent layouts, written as the view-binding generator would.

private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent?.addView(it) }

/**
 * The whole consent screen: a title and close button, a scroll area holding the recycler view of
 * forms, the privacy policy text, and a sub and a main button.
 */
class HiveConsentModeBinding private constructor(val root: View) {
    val hiveConsentModeTitle: TextView = root.findViewById(R.id.hive_consent_mode_title)
    val hiveConsentModeButtonClose: HiveAnimationButton = root.findViewById(R.id.hive_consent_mode_button_close)
    val nestedScrollView: NestedScrollView = root.findViewById(R.id.nested_scroll_view)
    val hiveConsentModeRecyclerView: RecyclerView = root.findViewById(R.id.hive_consent_mode_recycler_view)
    val hiveConsentModePrivacyPolicy: TextView = root.findViewById(R.id.hive_consent_mode_privacy_policy)
    val hiveConsentModeSubButton: TextView = root.findViewById(R.id.hive_consent_mode_sub_button)
    val hiveConsentModeMainButton: TextView = root.findViewById(R.id.hive_consent_mode_main_button)

    companion object {
        // With the defaults, the view is inflated with no parent and nothing is attached; the
        // caller adds root itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.hive_consent_mode, parent, attachToParent))

        // No inflation happens here; view has to contain every id of hive_consent_mode, because
        // each field is looked up in the constructor.
        fun bind(view: View) = HiveConsentModeBinding(view)
    }
}

/**
 * One stand-alone consent row: its check icon, title and meatball icon.
 */
class HiveConsentModeFormBinding private constructor(val root: View) {
    val hiveConsentModeFormDataUsageBtnCheck: AppCompatImageView = root.findViewById(R.id.hive_consent_mode_form_data_usage_btn_check)
    val hiveConsentModeFormDataUsageTitle: TextView = root.findViewById(R.id.hive_consent_mode_form_data_usage_title)
    val hiveConsentModeFormDataUsageBtnMeatball: AppCompatImageView = root.findViewById(R.id.hive_consent_mode_form_data_usage_btn_meatball)

    companion object {
        // Rows built for a RecyclerView are usually inflated with the list as parent and
        // attachToParent false, so the adapter attaches them.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.hive_consent_mode_form, parent, attachToParent))

        fun bind(view: View) = HiveConsentModeFormBinding(view)
    }
}

/**
 * A group row: the same check, title and meatball parts as a single row, plus a nested recycler
 * view that lists the group's items.
 */
class HiveConsentModeFormGroupBinding private constructor(val root: View) {
    val hiveConsentModeFormGroupBtnCheck: AppCompatImageView = root.findViewById(R.id.hive_consent_mode_form_group_btn_check)
    val hiveConsentModeFormGroupTitle: TextView = root.findViewById(R.id.hive_consent_mode_form_group_title)
    val hiveConsentModeFormGroupBtnMeatball: AppCompatImageView = root.findViewById(R.id.hive_consent_mode_form_group_btn_meatball)
    val hiveConsentModeFormGroupRecyclerview: RecyclerView = root.findViewById(R.id.hive_consent_mode_form_group_recyclerview)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.hive_consent_mode_form_group, parent, attachToParent))

        // Expects a view whose layout has every id of hive_consent_mode_form_group.
        fun bind(view: View) = HiveConsentModeFormGroupBinding(view)
    }
}

/**
 * One item inside a group's nested list, with its own check icon, title and meatball icon.
 */
class HiveConsentModeFormGroupItemBinding private constructor(val root: View) {
    val hiveConsentModeFormGroupItemBtnCheck: AppCompatImageView = root.findViewById(R.id.hive_consent_mode_form_group_item_btn_check)
    val hiveConsentModeFormGroupItemTitle: TextView = root.findViewById(R.id.hive_consent_mode_form_group_item_title)
    val hiveConsentModeFormGroupItemBtnMeatball: AppCompatImageView = root.findViewById(R.id.hive_consent_mode_form_group_item_btn_meatball)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.hive_consent_mode_form_group_item, parent, attachToParent))

        fun bind(view: View) = HiveConsentModeFormGroupItemBinding(view)
    }
}

/**
 * The detail page of one form: a back button, a title, and the contents text inside its own scroll
 * view.
 */
class HiveConsentModeFormDetailBinding private constructor(val root: View) {
    val hiveConsentModeButtonBack: HiveAnimationButton = root.findViewById(R.id.hive_consent_mode_button_back)
    val hiveConsentModeFormDetailTitle: TextView = root.findViewById(R.id.hive_consent_mode_form_detail_title)
    val hiveConsentModeFormDetailScroll: NestedScrollView = root.findViewById(R.id.hive_consent_mode_form_detail_scroll)
    val hiveConsentModeFormDetailContents: TextView = root.findViewById(R.id.hive_consent_mode_form_detail_contents)

    companion object {
        // Inflates hive_consent_mode_form_detail the same way as the other bindings and then wraps
        // it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.hive_consent_mode_form_detail, parent, attachToParent))

        fun bind(view: View) = HiveConsentModeFormDetailBinding(view)
    }
}
