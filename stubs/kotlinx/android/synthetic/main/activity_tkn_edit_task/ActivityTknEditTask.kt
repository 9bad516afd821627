// Stand-in for the views that the kotlin-android-extensions Gradle plugin (removed in Kotlin 1.8)
// generates for the layout activity_tkn_edit_task: each property finds its view by id in the
// activity, so EditTaskActivity.kt keeps its `kotlinx.android.synthetic` import as written.
package kotlinx.android.synthetic.main.activity_tkn_edit_task

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import obvalin.agent.sdk.R
import obvalin.plugin.MaterialEditText

/**
 * Each getter here calls findViewById again on every read, unlike the plugin, which caches each
 * view per activity after its first lookup.
 */
val Activity.llBackEditTask: LinearLayout get() = findViewById(R.id.llBackEditTask)
val Activity.tvTaskIdEditTask: TextView get() = findViewById(R.id.tvTaskIdEditTask)
val Activity.metDescriptionEditTask: MaterialEditText get() = findViewById(R.id.metDescriptionEditTask)
val Activity.metPhoneEditTask: MaterialEditText get() = findViewById(R.id.metPhoneEditTask)
val Activity.metEmailEditTask: MaterialEditText get() = findViewById(R.id.metEmailEditTask)
val Activity.metUserNameEditTask: MaterialEditText get() = findViewById(R.id.metUserNameEditTask)
val Activity.metAddressEditTask: MaterialEditText get() = findViewById(R.id.metAddressEditTask)
val Activity.metStartTimeEditTask: MaterialEditText get() = findViewById(R.id.metStartTimeEditTask)
val Activity.metEndTimeEditTask: MaterialEditText get() = findViewById(R.id.metEndTimeEditTask)
val Activity.et_templateEditTask: MaterialEditText get() = findViewById(R.id.et_templateEditTask)
val Activity.llAddressEditTask: LinearLayout get() = findViewById(R.id.llAddressEditTask)
val Activity.llStartTimeEditTask: LinearLayout get() = findViewById(R.id.llStartTimeEditTask)
val Activity.llEndTimeEditTask: LinearLayout get() = findViewById(R.id.llEndTimeEditTask)
val Activity.llCustomFieldsEditTask: LinearLayout get() = findViewById(R.id.llCustomFieldsEditTask)
val Activity.btnSaveDetailsEditTask: Button get() = findViewById(R.id.btnSaveDetailsEditTask)
