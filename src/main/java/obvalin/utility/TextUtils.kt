@file:JvmName("TextUtils")
@file:JvmMultifileClass

package obvalin.utility

import android.widget.EditText
import android.widget.TextView

//FUN: Check if an EditText is Empty
fun isEmpty(editText: EditText) = editText.text.toString().trim { it <= ' ' }.isEmpty()

//FUN: Check if a TextView is Empty
fun isEmpty(textView: TextView) = textView.text.toString().trim { it <= ' ' }.isEmpty()

//FUN: Check if a String is not Empty
fun isNotEmpty(mString: String) = !mString.trim { it <= ' ' }.isEmpty()
