/*
 * Logging helpers that output only while PRINT is true, which it is for debug builds or version
 * names containing "debug". i and e write to Android's Log; v, w and d print to standard output
 * and ignore their tag.
 */
@file:JvmName("Log")
@file:JvmMultifileClass

package obvalin.utility

import android.util.Log
import java.io.File

/**
 * Logging utility methods
 */

val PRINT: Boolean get() = BuildConfig.DEBUG || BuildConfig.VERSION_NAME.contains("debug")

fun i(tag: String, message: String?) {
    if (PRINT)
        // toString turns a null message into the text "null" instead of failing.
        Log.i(tag, message.toString())
}

fun e(tag: String, message: String?) {
    if (PRINT)
        Log.e(tag, message.toString())
}

fun v(tag: String, message: String?) {
    if (PRINT)
        println(message)
}

fun w(tag: String, message: String?) {
    if (PRINT)
        println(message)
}

fun d(tag: String, message: String) {
    if (PRINT)
        println(message)
}

val appDirectory get(): File = File("")

fun getPathLogFile(filePrefix: String): File = File("")
