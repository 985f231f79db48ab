@file:JvmName("MainActivityKt")

package com.dorbero.alphanumericmemory

import android.app.AlertDialog
import android.content.SharedPreferences

var builderAbout: AlertDialog.Builder? = null

var builderReview: AlertDialog.Builder? = null

var builderOptions: AlertDialog.Builder? = null

var builderInput: AlertDialog.Builder? = null

/**
 * Placeholder shown when no code exists; isInputValid treats this exact text as invalid.
 */
var inputLength = "Input Length"

var codeString = ""

var editor: SharedPreferences.Editor? = null

var sharedPref: SharedPreferences? = null

var codeNumber ="5"

var backPressedTime: Long = 0
