package com.galvivo.authv4.agegate

/** A part of the birth date the age gate asks for. */
enum class BirthField { YEAR, MONTH, DAY }
