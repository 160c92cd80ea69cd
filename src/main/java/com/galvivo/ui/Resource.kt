package com.galvivo.ui

import android.content.Context
import com.galvivo.core.HiveCoreInitializer

/**
 * Looks resources up by name at run time, in the package of the given context. A name that is not
 * found gives 0 (or null for a string).
 */
object Resource {

    private fun id(context: Context, name: String?, type: String): Int =
        if (name.isNullOrEmpty()) 0 else context.resources.getIdentifier(name, type, context.packageName)

    fun getString(name: String): String? = getString(HiveCoreInitializer.initContext, name)

    fun getString(context: Context, name: String): String? =
        id(context, name, "string").takeIf { it != 0 }?.let { context.getString(it) }

    fun getViewId(context: Context, name: String): Int = id(context, name, "id")

    fun getLayoutId(context: Context, name: String): Int = id(context, name, "layout")

    fun getDrawableId(context: Context, name: String): Int = id(context, name, "drawable")

    /** A hive style is the style resource "HiveStyle.<name>"; an unknown or null name gives the empty base "HiveStyle". */
    fun getHiveStyleId(context: Context, name: String?): Int =
        id(context, "HiveStyle.$name", "style").takeIf { name != null && it != 0 } ?: R.style.HiveStyle
}
