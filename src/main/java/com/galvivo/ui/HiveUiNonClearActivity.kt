package com.galvivo.ui

/**
 * The host for screens that ask for a background that is not cleared
 * (the not-clear-background extra); declared in the manifest with its own theme.
 */
class HiveUiNonClearActivity : HiveUiActivity()
