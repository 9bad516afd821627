/*
 * Lets the user edit an existing task and save it to the server. onCreate loads the task named by
 * the "job_id" extra, fills the edit texts, shows the start and/or end time rows for the task
 * type, and renders custom field views when the task has custom fields and the user may update
 * them. Picking a time goes date picker, then time picker. isStartDate decides whether the result
 * lands in the start or end variables and in the task's pickup or delivery datetime. Results from
 * the address picker, checklist and subtask screens, and from ZXing scans, are merged back into
 * the task's custom field list and views. Saving validates, builds a parameter map with
 * getCommonBuilder, sends it through editTask, updates the local Realm copy on success and exits
 * with RESULT_OK.
 */
package obvalin.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

import kotlinx.android.synthetic.main.activity_tkn_edit_task.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import obvalin.activities.addNewTask.GetAddress
import obvalin.agent.sdk.R
import obvalin.appdata.AccessControl
import obvalin.appdata.AppManager
import obvalin.appdata.Codes
import obvalin.appdata.Constants.TaskType
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring
import obvalin.customview.CustomFieldAudioView
import obvalin.customview.CustomFieldCalendarView
import obvalin.customview.CustomFieldCheckBox
import obvalin.customview.CustomFieldCheckList
import obvalin.customview.CustomFieldConditionalView
import obvalin.customview.CustomFieldDocumentView
import obvalin.customview.CustomFieldDropDownView
import obvalin.customview.CustomFieldImageView
import obvalin.customview.CustomFieldTextView
import obvalin.customview.CustomFieldVerifyBarcodeView
import obvalin.database.RealmOperations
import obvalin.dialog.OptionsDialog
import obvalin.fragment.picker.DatePickerFragment
import obvalin.fragment.picker.TimePickerFragment
import obvalin.listener.CustomViewListener
import obvalin.model.BodyList
import obvalin.model.CustomField
import obvalin.model.CustomFieldTableValue
import obvalin.model.Task
import obvalin.model.subtask.Body
import obvalin.model.subtask.Head
import obvalin.model.subtask.TableData
import obvalin.retrofit2.APIError
import obvalin.retrofit2.CommonResponse
import obvalin.retrofit2.ResponseResolver
import obvalin.retrofit2.RestClient
import obvalin.structure.BaseActivity
import obvalin.utility.DateUtils
import obvalin.utility.NetworkUtils
import obvalin.utility.Transition
import obvalin.utility.Utils

import java.util.Calendar
import java.util.Locale

/**
 * The activity is its own listener for clicks, date and time picks, media playback completion and
 * custom field view callbacks, so every result comes back into this one instance and its shared
 * fields.
 */
class EditTaskActivity : BaseActivity(),
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, MediaPlayer.OnCompletionListener,
        CustomViewListener {

    /**
     * The minute fields start at -1 while the hour fields start at 0. showTimePicker presets a
     * time only when both hour and minute are above zero, so until a time is picked, and again for
     * any picked time with hour or minute 0, the time picker opens on its own defaults.
     */
    private var minute = -1
    private var endMinute = -1
    /**
     * Starts as the task's own start value from getBundleData. After a pick it holds a "yyyy-MM-dd
     * HH:mm:ss" string from setDateTimeText. isValidDateAndTime parses it with DateUtils.getDate.
     */
    private var startDate = ""
    /**
     * The end counterpart of startDate, filled from getEndDateTime and then by end-time picks.
     */
    private var endDate = ""
    /**
     * Assigned in getBundleData during onCreate, and read by nearly every other method, so none of
     * them may run before onCreate has reached getBundleData.
     */
    private lateinit var currentTask: Task
    /**
     * Set only from an OPEN_GET_ADDRESS_ACTIVITY result. When it is non-null it is also copied
     * onto currentTask.latLng, which getCommonBuilder reads.
     */
    private var latlng: LatLng? = null
    private var isAddressUpdated = false
    //////////////Date and Time Variables//////////////
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0
    private var hour: Int = 0
    /**
     * End date components, with the same zero-based month and the same zero meaning "not picked".
     */
    private var endYear: Int = 0
    private var endMonth: Int = 0
    private var endDay: Int = 0
    private var endHour: Int = 0
    ///////////Date and Time Variables Ended/////////////
    private var isStartDate: Boolean = false
    private var mLocale: Locale? = null
    /**
     * Becomes true only in onTimeSet. Until the user picks a time, isValidDateAndTime returns true
     * without comparing anything, so a task whose stored times are already past can still be saved
     * unchanged.
     */
    private var performValidation: Boolean = false
    private var templatesArray: Array<String>? = null
    private var customFieldTable: CustomField? = null
    private var returnFromSubTask = false
    /**
     * Nothing in this class reassigns it, so both the scan result branch of onActivityResult and
     * the manual entry path of scanBarcodePopup send barcodes to the barcode text view.
     */
    private var barcodeRequestCode = Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE
    private val TAG = CreateTaskActivity::class.java.name
    private var taskDeleted = false
    /**
     * Index of the custom field whose view a callback targets. When parentItemPosition and
     * childItemPosition are both -1 it indexes the top-level custom field list. Otherwise it
     * indexes the items of the conditional child at those positions.
     */
    private var customFieldImageViewPosition: Int = 0
    /**
     * Positions of the conditional parent field and its child item, or -1 when the target is a
     * top-level field. They are set together by setConditionalItemPosition and reset together by
     * setCustomFieldPosition.
     */
    private var parentItemPosition: Int = -1
    private var childItemPosition: Int = -1

    override fun increaseHitCount(message: String, uniqueId: String, fieldType: Int) {
        TODO("not implemented")
    }

    override fun decreaseHitCount(uniqueId: String) {
        TODO("not implemented")
    }


    /**
     * Order matters: the locale must be set before any picked time is formatted, and getBundleData
     * must run before showEditDetailsUI and applyAccessControl because both read currentTask.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tkn_edit_task)
        setOnClickListeners()
        mLocale = Dependencies.getLocale(this)
        getBundleData()
        showEditDetailsUI()
        applyAccessControl()
    }

    /**
     * Shows the template id of the first custom field. Custom field views are rendered only when
     * the user also has permission to update custom fields, so without that permission the custom
     * field area stays empty.
     */
    private fun applyAccessControl() {
        if (currentTask.hasCustomFields()) {
            this.et_templateEditTask.setText(currentTask.fields!!.custom_field[0]?.template_id)
        }

        if (currentTask.hasCustomFields())
                if (AccessControl.isUpdateCustomField(this)) {
            showCustomField()
        }
    }


    /**
     * Registers this activity as the click handler for the back button, the save button, and the
     * address, start time and end time rows and fields. onClick tells them apart by view id.
     */
    private fun setOnClickListeners() {
        Utils.setOnClickListener(this, llBackEditTask, btnSaveDetailsEditTask, metAddressEditTask, llAddressEditTask, llStartTimeEditTask, metStartTimeEditTask,
                llEndTimeEditTask, metEndTimeEditTask)
    }

    /**
     * The task comes from AppManager by the "job_id" extra. The start and end strings captured
     * here stay in use for validation unless the user picks new times.
     */
    private fun getBundleData() {
        val job_id = intent.getStringExtra("job_id")
        currentTask = AppManager.getInstance().getCurrentTask(this, job_id)
        startDate = currentTask.getStartDateTime(this)
        endDate = currentTask.getEndDateTime(this)
    }

    //Show CustomFieldOf current task
    private fun showCustomField() {
        // Clears earlier views first so that calling this again does not add duplicate field
        // views.
        this.llCustomFieldsEditTask.removeAllViews()
        val customFieldsArrayList = currentTask.fields!!.custom_field

        // Views are added in the order of the task's custom_field list, which is also the order
        // used for position-based lookups such as getCustomFieldChecklist.
        for (i in customFieldsArrayList) {
            Log.e(TAG, i.toString())
            var customFieldView: View? = null
            // Hidden fields get no view. Shown fields of an unknown data_type also get no view and
            // have required set to "0", which getCustomFieldJSONArray sends as 0.
            if (i.isShow) {
                when (i.data_type) {
                    "Text", "Number", "Email", "Telephone", "URL", "Barcode" -> customFieldView = CustomFieldTextView(this).render(i)
                    "Dropdown" -> customFieldView = CustomFieldDropDownView(this).render(i)
                    "Date-Time", "Datetime-Future", "Datetime-Past", "Date", "Date-Past", "Date-Future", "Date-Today" -> customFieldView = CustomFieldCalendarView(this).render(i)
                    "Checklist", "Table" -> customFieldView = CustomFieldCheckList(this).render(i)
                    "Image" -> customFieldView = CustomFieldImageView(this).render(i)
                    "Document", "DocumentWithExpiry" -> customFieldView = CustomFieldDocumentView(this).render(i)
                    "Conditional-Dropdown", "Conditional-Checkbox" -> customFieldView = CustomFieldConditionalView(this).render(i)
                    "Audio" -> customFieldView = CustomFieldAudioView(this).render(i)
                    "BarcodeVerification" -> customFieldView = CustomFieldVerifyBarcodeView(this).render(i)
                    "Checkbox" -> customFieldView = CustomFieldCheckBox(this).render(i)
                    else -> i.required = "0"
                }
            }
            // customFieldView is still null for hidden fields and unknown data types, so nothing
            // is added for them.
            if (customFieldView != null)
                llCustomFieldsEditTask.addView(customFieldView)
        }
    }

    /**
     * Fills the edit texts from the task and sets the button text, title and time rows for each
     * task type. APPOINTMENT and MOBILE_WORKFORCE show both time rows. PICK_UP hides the end row.
     * DELIVERY hides the start row and shows only the end row labelled deliver_before. Any other
     * type keeps the layout's own visibility and labels.
     */
    private fun showEditDetailsUI() {
        metDescriptionEditTask.setText(currentTask.job_description)
        Utils.blockCharacter(metDescriptionEditTask)
        // The start field is filled for every task type, including DELIVERY, where its row is then
        // hidden.
        metStartTimeEditTask.setText(currentTask.getStartDateTime(this))
        metPhoneEditTask.setText(currentTask.phoneNumber)
        metEmailEditTask.setText(currentTask.customer_email)
        metUserNameEditTask.setText(currentTask.customerName)
        metAddressEditTask.setText(currentTask.jobAddress)
        when (currentTask.taskType.value) {
            TaskType.APPOINTMENT.value -> {
                btnSaveDetailsEditTask.setText(Restring.getString(this, R.string.save_appointment))
                llEndTimeEditTask.visibility = View.VISIBLE
                metEndTimeEditTask.setText(currentTask.getEndDateTime(this))
                tvTaskIdEditTask.text = getString(R.string.edit_appointment)
                metStartTimeEditTask.setFloatingLabelText(getString(R.string.start_time))
                metEndTimeEditTask.setFloatingLabelText(getString(R.string.end_time))
            }
            TaskType.MOBILE_WORKFORCE.value -> {
                btnSaveDetailsEditTask.text = getString(R.string.save_fos)
                llEndTimeEditTask.visibility = View.VISIBLE
                metEndTimeEditTask.setText(currentTask.getEndDateTime(this))
                tvTaskIdEditTask.text = getString(R.string.edit_field_workforce)
                metStartTimeEditTask.setFloatingLabelText(getString(R.string.start_time))
                metEndTimeEditTask.setFloatingLabelText(getString(R.string.end_time))
            }
            TaskType.PICK_UP.value -> {
                btnSaveDetailsEditTask.setText(Restring.getString(this, R.string.save_pickup_point))
                llEndTimeEditTask.visibility = View.GONE
                tvTaskIdEditTask.text = getString(R.string.edit_pick_up)
                metStartTimeEditTask.setFloatingLabelText(getString(R.string.pickup_before))
            }
            TaskType.DELIVERY.value -> {
                btnSaveDetailsEditTask.setText(Restring.getString(this, R.string.save_delivery_point))
                llEndTimeEditTask.visibility = View.VISIBLE
                llStartTimeEditTask.visibility = View.GONE
                tvTaskIdEditTask.text = getString(R.string.edit_delivery)
                metEndTimeEditTask.setFloatingLabelText(getString(R.string.deliver_before))
                metEndTimeEditTask.setText(currentTask.getEndDateTime(this))


            }
        }
    }

    /**
     * Only RESULT_OK results are handled. A cancelled or failed result of any request code is
     * dropped here and not passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val extras = data?.extras
            val result: IntentResult?
            val customFieldArrayList: ArrayList<CustomField>
            when (requestCode) {
                Codes.Request.OPEN_CHECKLIST_ACTIVITY -> {
                    // The checklist screen returns the edited CustomField as a parcelable extra
                    // keyed by the class name. It is matched to the list entry with the same
                    // label.
                    val extraCustomField: CustomField? = data?.getParcelableExtra<CustomField>(CustomField::class.java.name)
                    Log.e(TAG, "CustomField Received: " + extraCustomField)
                    customFieldArrayList = currentTask.fields!!.custom_field
                    for (position in customFieldArrayList.indices) {
                        val customField = customFieldArrayList[position]
                        if (customField.label == extraCustomField?.label) {
                            try {
                                // The list entry's listener is moved onto the returned object,
                                // which is asked to reflect itself before it replaces the entry.
                                // If extraCustomField is null, the !! below throws, the catch
                                // keeps the old entry, and the loop still breaks.
                                extraCustomField?.listener=customField.listener
                                extraCustomField?.listener?.reflect(extraCustomField)
                                customFieldArrayList[position] = extraCustomField!!
                                Log.e(TAG, "CustomField Changed")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // Only the first field with a matching label is replaced, so with
                            // duplicate labels the later ones keep their old values.
                            break
                        }
                    }
                    // The checklist view is found by customFieldImageViewPosition in the top-level
                    // list. It is given the returned field even when no label matched.
                    val cfChecklist = getCustomFieldChecklist()
                    cfChecklist?.updateCustomField(extraCustomField)
                }
                Codes.Request.OPEN_GET_ADDRESS_ACTIVITY -> {
                    // The address text is set from the result. The task's coordinates change only
                    // when the result also carries a LatLng.
                    metAddressEditTask.setText(extras?.getString("selected_address"))
                    latlng = extras?.getParcelable("selected_latlng")
                    isAddressUpdated = true
                    if (latlng != null) {
                        currentTask.latLng = latlng
                    }
                }
                Codes.Request.OPEN_SUBTASK_ACTIVITY -> {
                    // Set even when no field comes back. Together with a non-null customFieldTable
                    // it makes getCommonBuilder send fleet_data.
                    returnFromSubTask = true
                    val childCustomField = data?.getParcelableExtra<CustomField>(CustomField::class.java.name)
                    if (childCustomField != null) {
                        Log.e(TAG, "CustomField Received: " + childCustomField)
                        customFieldArrayList = currentTask.fields!!.custom_field
                        for (position in customFieldArrayList.indices) {
                            val customField = customFieldArrayList[position]
                            if (customField.label == childCustomField.label) {
                                childCustomField.listener=customField.listener
                                // Same merge as the checklist branch. Here the listener is called
                                // directly and no exception is caught.
                                childCustomField.listener.reflect(childCustomField)
                                customFieldArrayList[position] = childCustomField
                                Log.e(TAG, "CustomField Changed")
                                break
                            }
                        }
                    }
                    val cfChecklist = getCustomFieldChecklist()
                    cfChecklist?.updateCustomField(childCustomField)
                }
                else -> {
                    // Request codes other than OPEN_CHECKLIST_ACTIVITY, OPEN_GET_ADDRESS_ACTIVITY
                    // and OPEN_SUBTASK_ACTIVITY are tried as a ZXing scan result. A null result
                    // means this was not a scan, and it is passed to super. A scan with no
                    // contents is ignored.
                    result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                    if (result != null) {
                        val strContents = result.contents
                        if (strContents != null) {
                            // OPEN_SCANNER_CUSTOMFIELD_BARCODE routes scanned text to the barcode
                            // text view at the stored position.
                            when (barcodeRequestCode) {
                                Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE -> {
                                    val cfBarcode = getCustomFieldBarcode()
                                    cfBarcode?.addBarcode(strContents)
                                }
                            }
                        }
                    } else {
                        super.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        }
    }

    /**
     * Conditions are tested in order, and only the first matching view id acts.
     */
    override fun onClick(view: View?) {
        when {
            view?.id == R.id.et_templateEditTask -> {
                val searchTemplate = Intent(this, SearchTemplateActivity::class.java).putExtra("templates_array", templatesArray)
                this.startActivityForResult(searchTemplate, Codes.Request.OPEN_SEARCH_TEMPLATE_ACTIVITY)
            }
            view?.id == R.id.llBackEditTask -> Transition.exit(this)
            // The date check runs first and short-circuits, so details errors are shown only after
            // the times pass. apiEditJob runs only when both checks return true.
            view?.id == R.id.btnSaveDetailsEditTask -> if (isValidDateAndTime() && isValidDetails()) {
                apiEditJob()
            }
            view?.id == R.id.llAddressEditTask || view?.id == R.id.metAddressEditTask -> {
                val fleetInfo = appManager.fleetInfo
                val map = fleetInfo.map
                // Without a map configuration or a Google key the address picker is not opened,
                // and a snackbar explains why.
                if (map == null || Utils.isEmpty(map.googleKey)) {
                    Utils.snackBar(this, getString(R.string.google_map_key_is_empty))
                    return
                }
                val bundle = Bundle()
                // latlng is set only by an OPEN_GET_ADDRESS_ACTIVITY result, so earlier
                // coordinates are passed to the picker only after an address was picked on this
                // screen.
                if (latlng != null) {
                    bundle.putDouble("obvalin_latitude", latlng!!.latitude)
                    bundle.putDouble("obvalin_longitude", latlng!!.longitude)
                }
                bundle.putString("address", Utils.get(metAddressEditTask))
                // The address type tells the picker which kind of address is being edited:
                // "pickup" for PICK_UP, "delivery" for DELIVERY and "address" for every other
                // type.
                val taskType1 = currentTask.taskType?.value
                if (taskType1 == TaskType.PICK_UP.value) {
                    bundle.putString("address_type", "pickup")
                } else if (taskType1 == TaskType.DELIVERY.value) {
                    bundle.putString("address_type", "delivery")
                } else {
                    bundle.putString("address_type", "address")
                }
                Transition.transitForResult(this, GetAddress::class.java, Codes.Request.OPEN_GET_ADDRESS_ACTIVITY, bundle)
            }
            view?.id == R.id.metStartTimeEditTask ||
                    view?.id == R.id.llStartTimeEditTask -> {
                // The start and end branches differ only in this flag, which every later date and
                // time callback reads.
                isStartDate = true
                openDatePicker()
            }
            view?.id == R.id.llEndTimeEditTask || view?.id == R.id.metEndTimeEditTask -> {
                isStartDate = false
                openDatePicker()
            }
        }
    }

    /**
     * Opens a date picker whose minimum date is now, so past dates cannot be picked. It presets
     * the date last picked on this screen for the same side (start or end). Before any pick, the
     * picker opens on its own default date.
     */
    private fun openDatePicker() {
        val datePickerFragment = DatePickerFragment()
        datePickerFragment.setListener(this)
        datePickerFragment.setMinDate(System.currentTimeMillis())
        if (isStartDate) {
            if (year > 0 && day > 0) {
                datePickerFragment.setDay(day)
                datePickerFragment.setMonth(month)
                datePickerFragment.setYear(year)
            }
        } else {
            if (endYear > 0 && endDay > 0) {
                datePickerFragment.setDay(endDay)
                datePickerFragment.setMonth(endMonth)
                datePickerFragment.setYear(endYear)
            }
        }
        datePickerFragment.show(supportFragmentManager, TAG)
    }

    /**
     * Builds the parameter map for editTask. Text values are read from the edit texts, and times
     * and coordinates from currentTask, which the pickers and the address result have already
     * updated. Keys for address, contact and time depend on the task type, and types outside the
     * four handled ones get none of them.
     */
    private fun getCommonBuilder(): HashMap<String, Any> {
        val commonParams = HashMap<String, Any>()
        commonParams["access_token"] = Dependencies.getAccessToken(this)
        commonParams["job_description"] = Utils.get(metDescriptionEditTask)
        commonParams["fleet_id"] = Dependencies.getFleetId(this)
        commonParams["job_id"] = Utils.toInt(currentTask.job_id)
        commonParams["has_pickup"] = currentTask.hasPickup()
        commonParams["has_delivery"] = currentTask.hasDelivery()
        // Formatted with Locale.ENGLISH, so the digits and separators are ASCII whatever the
        // user's locale is.
        commonParams["current_date"] = Utils.getConvertedDate(Locale.ENGLISH, Calendar.getInstance().time, "yyyy-MM-dd HH:mm:ss")
        commonParams["pickup_delivery_relationship"] = currentTask.pickupDeliveryRelationship
        // Sends the negation of Dependencies.getTimeZoneInMinutes(). A return value of 330 goes
        // out as -330.
        commonParams["timezone"] = -Dependencies.getTimeZoneInMinutes()
        commonParams["job_status"] = Utils.toInt(currentTask.jobStatus)
        commonParams["job_type"] = currentTask.jobType
        commonParams["order_id"] = Utils.assign(currentTask.order_id)
        // This replaces the Dependencies value put above, so the request carries the task's own
        // fleet_id converted to int.
        commonParams["fleet_id"] = Utils.toInt( currentTask.fleet_id)
        // fleet_data is sent only after an OPEN_SUBTASK_ACTIVITY result has set
        // returnFromSubTask and customFieldTable is non-null.
        if (returnFromSubTask && customFieldTable != null)
            commonParams["fleet_data"] = getCustomFieldJSONArray(currentTask.fields!!.custom_field)

        // meta-data
        val metaData = JSONObject()
        // meta_data always carries an empty "extras" object. "items" is the serialized custom
        // field array, or an empty string when the task has no custom field list. The whole object
        // is sent only when the user may update custom fields.
        metaData.put("extras", JSONObject())
        if (currentTask.fields?.custom_field != null) {
            metaData.put("items", getCustomFieldJSONArray(currentTask.fields?.custom_field))
        } else {
            metaData.put("items", "")
        }
        if (AccessControl.isUpdateCustomField(this))
            commonParams["meta_data"] = metaData

        //Tags
        if (currentTask.tags != null)
            commonParams["tags"] = currentTask.tags!!
        else
            commonParams["tags"] = ""
        // PICK_UP uses the job_pickup_* keys. DELIVERY, APPOINTMENT and MOBILE_WORKFORCE use the
        // customer_* keys plus their datetimes. Coordinates are added only when the task has a
        // latLng.
        when (currentTask.taskType) {
            TaskType.PICK_UP -> {
                if (currentTask.latLng != null) {
                    commonParams["job_pickup_latitude"] = currentTask.latLng!!.latitude
                    commonParams["job_pickup_longitude"] = currentTask.latLng!!.longitude
                }
                commonParams["job_pickup_address"] = Utils.get(this.metAddressEditTask)
                commonParams["job_pickup_phone"] = Utils.get(this.metPhoneEditTask)
                commonParams["job_pickup_email"] = Utils.get(this.metEmailEditTask)
                commonParams["job_pickup_name"] = Utils.get(this.metUserNameEditTask)
                // jobPickupDatetime holds the start time picked in setDateTimeText, or the task's
                // stored value when none was picked.
                commonParams["job_pickup_datetime"] = currentTask.jobPickupDatetime

            }
            TaskType.DELIVERY -> {
                if (currentTask.latLng != null) {
                    commonParams["latitude"] = currentTask.latLng!!.latitude
                    commonParams["longitude"] = currentTask.latLng!!.longitude
                }
                commonParams["customer_address"] = Utils.get(this.metAddressEditTask)
                commonParams["customer_phone"] = Utils.get(this.metPhoneEditTask)
                commonParams["customer_email"] = Utils.get(this.metEmailEditTask)
                commonParams["customer_username"] = Utils.get(this.metUserNameEditTask)
                commonParams["job_delivery_datetime"] = currentTask.jobDeliverDatetime
            }
            TaskType.APPOINTMENT, TaskType.MOBILE_WORKFORCE -> {
                if (currentTask.latLng != null) {
                    commonParams["latitude"] = currentTask.latLng!!.latitude
                    commonParams["longitude"] = currentTask.latLng!!.longitude
                }
                commonParams["customer_address"] = Utils.get(this.metAddressEditTask)
                commonParams["customer_phone"] = Utils.get(this.metPhoneEditTask)
                commonParams["customer_email"] = Utils.get(this.metEmailEditTask)
                commonParams["customer_username"] = Utils.get(this.metUserNameEditTask)
                commonParams["job_pickup_datetime"] = currentTask.jobPickupDatetime
                commonParams["job_delivery_datetime"] = currentTask.jobDeliverDatetime
            }
            else -> {
            }
        }

        return commonParams
    }

    /**
     * Turns custom fields into the JSON array the server takes. Every item gets the common keys,
     * then extra keys for its data_type. Conditional fields call this method again for each
     * child's items. A null list gives an empty array. A JSONException stops the loop and returns
     * the items added so far.
     */
    private fun getCustomFieldJSONArray(selectedCustomFieldItems: ArrayList<CustomField>?): JSONArray {
        val itemsArray = JSONArray()
        if (selectedCustomFieldItems != null) {
            try {
                for (customFieldItem in selectedCustomFieldItems) {
                    val customItemObj = JSONObject()
                    customItemObj.put("input", customFieldItem.input)
                    customItemObj.put("label", customFieldItem.label)
                    customItemObj.put("data_type", customFieldItem.data_type)
                    customItemObj.put("app_side", customFieldItem.app_sideString)
                    // required is sent as an int, so "1" becomes 1, and a field given "0" by
                    // showCustomField becomes 0.
                    customItemObj.put("required", Utils.toInt(customFieldItem.required))
                    customItemObj.put("value", customFieldItem.value)
                    customItemObj.put("template_id", customFieldItem.template_id)
                    customItemObj.put("display_name", customFieldItem.displayName)
                    customItemObj.put("appCheck", customFieldItem.appCheck)
                    // The boolean before_start flag is sent as 1 or 0.
                    customItemObj.put("before_start", if (customFieldItem.isBeforeStart) 1 else 0)

                    when (customFieldItem.data_type) {
                        "Table" -> {
                            try {
                                var data = Utils.assign(customFieldItem.fleet_data, customFieldItem.data)
                                data = data.replace("\\\\", "")
                                        .replace("\\\\", "")
                                val gson = Gson()
                                // The table's JSON is parsed into TableData with Gson. A parse
                                // failure or a null result throws into the catch below, so the
                                // item keeps only its common keys.
                                val objTest = gson.fromJson<TableData>(data, TableData::class.java)
                                val mObj = JSONObject()
                                val mHeadArray = JSONArray()
                                val mBodyArray = JSONArray()
                                val mSubHeadArray = JSONArray()
                                // Each head column gives one head object with its flags as ints,
                                // and one subHead object with an empty "val" and the same id and
                                // label.
                                for (headPos in objTest.head.indices) {
                                    val head = objTest.head[headPos] as Head
                                    val mHeadObj = JSONObject()
                                    mHeadObj.put("label", head.label)
                                    mHeadObj.put("display_name", head.displayName)
                                    mHeadObj.put("type", head.type)
                                    mHeadObj.put("arth", head.arth)
                                    // A null id, show, app_side or required throws here. The item
                                    // is still added to the items array, but only with the plain
                                    // keys put at the top of the loop.
                                    mHeadObj.put("id", head.id!!.toInt())
                                    mHeadObj.put("show", head.show!!.toInt())
                                    mHeadObj.put("app_side", head.app_side!!.toInt())
                                    mHeadObj.put("required", head.required!!.toInt())
                                    mHeadArray.put(mHeadObj)

                                    val mSubHeadObj = JSONObject()
                                    mSubHeadObj.put("val", "")
                                    mSubHeadObj.put("id", head.id!!.toInt())
                                    mSubHeadObj.put("head", head.label)
                                    mSubHeadArray.put(mSubHeadObj)
                                }
                                // Each body row becomes a JSON array of cell objects, and the rows
                                // keep their order in the body array.
                                for (i in objTest.body.indices) {
                                    val listBody = objTest.body[i] as BodyList

                                    val jsonArray = JSONArray()
                                    for (j in listBody.indices) {
                                        val jsonObject = JSONObject()
                                        val body = listBody[j] as Body
                                        jsonObject.put("id", body.id!!.toInt())
                                        jsonObject.put("head", body.head)
                                        val head = objTest.head[j] as Head
                                        // Body cells are matched to head columns by index j. A row
                                        // with more cells than there are heads throws here, and
                                        // the table's catch below then drops the rebuilt table for this
                                        // item.
                                        if (head.type == "location" && body.getVal() != null && body.getVal().toString().isNotEmpty()) {
                                            jsonObject.put("loc", body.loc)
                                            // the location value is either a JSON string or an already parsed map
                                            var customFieldTableValue: CustomFieldTableValue?
                                            try {
                                                // A value that is already a parsed map has a
                                                // toString that is not valid JSON. The
                                                // JsonSyntaxException path then casts it and reads
                                                // the "add", "lat" and "lng" keys directly.
                                                customFieldTableValue = Gson().fromJson(body.getVal().toString(), CustomFieldTableValue::class.java)
                                            } catch (e: JsonSyntaxException) {
                                                val linkedTreeMap = body.getVal() as LinkedTreeMap<String, Any>
                                                customFieldTableValue = CustomFieldTableValue(linkedTreeMap["add"]!!.toString(),
                                                        linkedTreeMap["lat"], linkedTreeMap["lng"])
                                            }
                                            val jsonValueObject = JSONObject()
                                            jsonValueObject.put("add", customFieldTableValue!!.add)
                                            jsonValueObject.put("lat", customFieldTableValue.lat)
                                            jsonValueObject.put("lng", customFieldTableValue.lng)
                                            jsonObject.put("val", jsonValueObject)
                                        } else if (head.type == "status" && body.getVal().toString().isNotEmpty()) {
                                            val str = body.getVal().toString()
                                            val intVal = Math.floor(str.toDouble()).toInt()
                                            jsonObject.put("val", intVal)
                                        } else {
                                            jsonObject.put("val", body.getVal())
                                        }
                                        jsonArray.put(jsonObject)

                                    }
                                    mBodyArray.put(jsonArray)
                                }
                                mObj.put("head", mHeadArray)
                                // "other" is always sent as an empty array.
                                mObj.put("other", JSONArray())
                                mObj.put("body", mBodyArray)
                                mObj.put("subHead", mSubHeadArray)
                                // The same rebuilt object is written to input, data and
                                // fleet_data. This replaces the raw input put at the top of the loop.
                                customItemObj.put("input", mObj)
                                customItemObj.put("data", mObj)
                                customItemObj.put("fleet_data", mObj)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        "Checklist" -> {
                            // Checklist items send data and fleet_data unchanged, without
                            // rebuilding them the way tables are rebuilt.
                            customItemObj.put("data", customFieldItem.data)
                            customItemObj.put("fleet_data", customFieldItem.fleet_data)
                        }
                        "Dropdown" -> {
                            // Dropdown items always send show_dropdown true and list every option
                            // as an id and value pair.
                            customItemObj.put("show_dropdown", true)
                            customItemObj.put("input", customFieldItem.input)
                            customItemObj.put("data", customFieldItem.data)
                            customItemObj.put("fleet_data", customFieldItem.fleet_data)
                            val dropdownArray = JSONArray()
                            for (i in customFieldItem.dropdown.indices) {
                                val dropdown = customFieldItem.dropdown[i]
                                val dropdownObject = JSONObject()
                                dropdownObject.put("id", dropdown.id)
                                dropdownObject.put("value", dropdown.value)
                                dropdownArray.put(dropdownObject)
                            }
                            customItemObj.put("dropdown", dropdownArray)
                        }
                        "Conditional-Checkbox", "Conditional-Dropdown" -> {
                            customItemObj.put("data", customFieldItem.data)
                            customItemObj.put("fleet_data", customFieldItem.fleet_data)
                            // Child data is added only when childItemList has data. Each child is
                            // written twice: with its serialized items into child_items, and as an
                            // id and value pair into either "dropdown" or "checkbox", chosen by
                            // data_type.
                            if (Utils.hasData(customFieldItem.childItemList)) {
                                val childItems = JSONArray()
                                val childItemParentData = JSONArray()
                                val childList = customFieldItem.childItemList
                                for (i in childList.indices) {
                                    val childItemObj = JSONObject()
                                    val childItemParentDataItem = JSONObject()
                                    val child = childList[i]
                                    childItemObj.put("id", child.id)
                                    childItemObj.put("value", child.value)
                                    childItemObj.put("items", getCustomFieldJSONArray(child.items))
                                    childItemParentDataItem.put("id", child.id)
                                    childItemParentDataItem.put("value", child.value)
                                    childItemParentData.put(childItemParentDataItem)
                                    childItems.put(childItemObj)
                                }
                                if (customFieldItem.data_type == "Conditional-Dropdown") {
                                    customItemObj.put("dropdown", childItemParentData)
                                } else {
                                    customItemObj.put("checkbox", childItemParentData)
                                }
                                customItemObj.put("child_items", childItems)
                            }
                        }
                        "Date", "Date-Future", "Datetime-Past", "Datetime-Future", "Date-Today", "Date-Past", "Date-Time" -> {
                            customItemObj.put("input", customFieldItem.input)
                            // Date fields leave out data and fleet_data when they are empty or
                            // equal the zero datetime string "0000-00-00 00:00:00", compared
                            // ignoring case, so the server gets no key instead of that
                            // placeholder.
                            if (!Utils.isEmpty(customFieldItem.data) && !"0000-00-00 00:00:00".equals(customFieldItem.data, ignoreCase = true)) {
                                customItemObj.put("data", Utils.assign(customFieldItem.data))
                            }
                            if (!Utils.isEmpty(customFieldItem.fleet_data) && !"0000-00-00 00:00:00".equals(customFieldItem.fleet_data, ignoreCase = true)) {
                                customItemObj.put("fleet_data", Utils.assign(customFieldItem.fleet_data))
                            }
                        }
                        else -> {
                            // Every other data type sends input, and sends data and fleet_data
                            // through Utils.assign.
                            customItemObj.put("input", customFieldItem.input)
                            customItemObj.put("data", Utils.assign(customFieldItem.data))
                            customItemObj.put("fleet_data", Utils.assign(customFieldItem.fleet_data))
                        }
                    }
                    itemsArray.put(customItemObj)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return itemsArray
    }

    /**
     * Stops with a snackbar when the device is offline. Otherwise the request map is built only at
     * this point, so it reflects the fields as they are at save time.
     */
    private fun apiEditJob() {
        if (!NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this, R.string.not_connected_to_internet_text)
            return
        }
        RestClient.getApiInterface(this).editTask(getCommonBuilder()).enqueue(object : ResponseResolver<CommonResponse<*>>(this, true, true) {
            override fun success(commonResponse: CommonResponse<*>) {
                Utils.snackBar(this@EditTaskActivity, commonResponse.message, 1)
                // The Realm copy is replaced with the in-memory task, which carries any picked
                // times and coordinates. RESULT_OK is set before leaving so the caller can
                // refresh.
                RealmOperations.updateTaskIfExist(this@EditTaskActivity, currentTask)
                this@EditTaskActivity.setResult(Activity.RESULT_OK)
                this@EditTaskActivity.onBackPressed()
            }

            // On failure the error is only logged, and the screen stays open with the user's
            // edits.
            override fun failure(error: APIError<*>) {
                Log.d("error", error.message)
            }
        })
    }

    /**
     * Back, including the back button in the layout and the exit after a successful save or a
     * deleted task, leaves through Transition.exit.
     */
    override fun onBackPressed() {
        Transition.exit(this)
    }

    /**
     * The phone number is stripped of everything except digits and dots before it is checked, so
     * "+1 (555) 010-0000" becomes "15550100000". If nothing is left after stripping, the phone is
     * not validated. An exception thrown by the check counts as invalid. Email is checked only
     * when it is non-empty, and the address is always required.
     */
    private fun isValidDetails(): Boolean {
        if (Utils.get(metPhoneEditTask).replace("[^\\d.]".toRegex(), "")
                .isNotEmpty()) {
            var isValid = false
            try {
                isValid = Utils.isValidPhoneNumber(Utils.get(metPhoneEditTask)
                        .replace("[^\\d.]".toRegex(), ""))
            } catch (e: Exception) {
                Log.e("TAG", "Validating Phone Number: $e")
            }

            if (!isValid) {
                Utils.setErrorOn(metPhoneEditTask, Restring.getString(this, R.string.invalid_phone_number))
                metPhoneEditTask.requestFocus()
                return false
            }
        }
        if (metEmailEditTask.text.toString().isNotEmpty())
            if (!Utils.isEmailValid(metEmailEditTask.text.toString())) {
                metEmailEditTask.error = Restring.getString(this, R.string.invalid_email)
                metEmailEditTask.requestFocus()
                return false
            }
        if (metAddressEditTask.text.toString().isEmpty()) {
            metAddressEditTask.error = Restring.getString(this, R.string.required)
            metAddressEditTask.requestFocus()
            return false
        }

        return true
    }

    //Date Set Called
    override fun onDateSet(datePicker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        setDateVariables(year, monthOfYear, dayOfMonth)
        if (datePicker!!.isShown) {
            showTimePicker()
        }
    }

    //Show Time Picker
    private fun showTimePicker() {
        val dialogFragment = TimePickerFragment()
        dialogFragment.setIs24Format(Dependencies.is24HourFormat(this))
        dialogFragment.setListener(this)
        if (isStartDate) {
            if (hour > 0 && minute > 0) {
                dialogFragment.setHour(hour)
                dialogFragment.setMinute(minute)
            }
        } else {
            if (endHour > 0 && endMinute > 0) {
                dialogFragment.setHour(endHour)
                dialogFragment.setMinute(endMinute)
            }
        }
        dialogFragment.show(supportFragmentManager, TAG)
    }

    //Set Date Variable
    private fun setDateVariables(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        if (isStartDate) {
            this.year = year
            this.month = monthOfYear
            this.day = dayOfMonth
        } else {
            this.endYear = year
            this.endMonth = monthOfYear
            this.endDay = dayOfMonth
        }
    }

    //Called after Time Picker is set
    override fun onTimeSet(timePicker: TimePicker?, hour: Int, minute: Int) {
        performValidation = true
        val calendar = Calendar.getInstance()
        Log.i("Year", "==" + year + "===" + calendar.get(Calendar.YEAR))
        Log.i("month", "==" + month + "===" + calendar.get(Calendar.MONTH))
        Log.i("day", "==" + day + "===" + calendar.get(Calendar.DAY_OF_MONTH))
        Log.i("hour", "==" + hour + "===" + calendar.get(Calendar.HOUR))
        Log.i("minute", "==" + minute + "===" + calendar.get(Calendar.MINUTE))
        setTimeVariables(hour, minute)
        setDateTimeText()
    }

    private fun setTimeVariables(hour: Int, minute: Int) {
        if (isStartDate) {
            this.hour = hour
            this.minute = minute
        } else {
            this.endHour = hour
            this.endMinute = minute
        }
    }

    /**
     * Calendar.set with these five values keeps the current seconds, so a pick of 14:05 made when
     * the clock shows 37 seconds is stored as "...14:05:37". The start side writes the task's
     * jobPickupDatetime and the end side its delivery datetime. Each field then shows the value in
     * the user's own date and time format.
     */
    private fun setDateTimeText() {
        val calendar = Calendar.getInstance()
        if (isStartDate) {
            calendar.set(year, month, day, hour, minute)
            startDate = DateUtils.getInstance().getFormattedDate(calendar.time, "yyyy-MM-dd HH:mm:ss")
            currentTask.jobPickupDatetime = startDate
            metStartTimeEditTask.setText(DateUtils.getInstance().parseDateAs(startDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale))

        } else {
            calendar.set(endYear, endMonth, endDay, endHour, endMinute)
            endDate = DateUtils.getInstance().getFormattedDate(calendar.time, "yyyy-MM-dd HH:mm:ss")
            currentTask.setJobDeliveryDatetime(endDate)
            metEndTimeEditTask.setText(DateUtils.getInstance().parseDateAs(endDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale))
        }
    }

    /**
     * For APPOINTMENT and MOBILE_WORKFORCE it fails when the end is in the past or the start is
     * not before the end. With start 10:00 and end 09:00 it shows invalid_end_date. With start
     * 08:00 and end 09:00 when the clock is already past 09:00 it shows start_time_shuld_be. Other
     * types check only the side picked last against now. Before any time pick, nothing is checked.
     */
    private fun isValidDateAndTime(): Boolean {
        var isValid = true
        val startTime = DateUtils.getInstance().getDate(startDate, this)
        val endTime = DateUtils.getInstance().getDate(endDate, this)
        if (currentTask.taskType.value == TaskType.APPOINTMENT.value || currentTask.taskType.value == TaskType.MOBILE_WORKFORCE.value) {
            if (performValidation) {
                if (endTime.time < System.currentTimeMillis() || startTime >= endTime) {
                    if (startTime < endTime) {
                        Utils.snackBar(this, Restring.getString(this, R.string.start_time_shuld_be), metStartTimeEditTask, 2)
                    } else {
                        Utils.snackBar(this, Restring.getString(this, R.string.invalid_end_date), metStartTimeEditTask, 2)
                    }
                    isValid = false
                }
            }
        } else {
            if (performValidation) {
                if (isStartDate) {
                    if (startTime.time < System.currentTimeMillis()) {
                        Utils.snackBar(this, Restring.getString(this, R.string.pickup_time_should_be), metStartTimeEditTask, 2)
                        isValid = false
                    }
                } else {
                    if (endTime.time < System.currentTimeMillis()) {
                        Utils.snackBar(this, Restring.getString(this, R.string.delivery_time_should_be), metEndTimeEditTask, 2)
                        isValid = false
                    }
                }
            }
        }
        return isValid
    }

    /**
     * A top-level field is targeted, so the conditional positions are reset to -1 and the lookups
     * below go to the top-level list.
     */
    override fun setCustomFieldPosition(position: Int) {
        this.parentItemPosition = -1
        this.childItemPosition = -1
        this.customFieldImageViewPosition = position
    }

    /**
     * Targets an item inside the conditional child at parentPosition and childPosition of a
     * top-level field.
     */
    override fun setConditionalItemPosition(parentPosition: Int, childPosition: Int, itemPosition: Int) {
        this.parentItemPosition = parentPosition
        this.childItemPosition = childPosition
        this.customFieldImageViewPosition = itemPosition
    }

    /**
     * Stops every top-level audio field that is playing, so that a field about to start playing is
     * the only one sounding. Conditional child items are not visited.
     */
    override fun stopPlayer() {
        if (currentTask.fields != null) {
            val customFieldsList = currentTask.fields!!.custom_field
            if (customFieldsList == null || customFieldsList.isEmpty()) return
            for (customFieldView in customFieldsList) {
                val customView = customFieldView.view
                if (customView is CustomFieldAudioView) {
                    val audioPlayer = customView.audioPlayer
                    if (audioPlayer.isAudioPlaying) {
                        customView.stopAudioPlayer(true)
                    }
                }
            }
        }
    }

    /**
     * Finds the view at the stored position, in a conditional child's items when both parent and
     * child positions are set and in the top-level list otherwise. It returns null when the list
     * is empty, the index is out of range or the view is not an audio view.
     */
    private fun getCustomFieldAudioView(): CustomFieldAudioView? {
        var customFieldView: Any? = null
        val customFieldsList = currentTask.fields?.custom_field

        if (customFieldsList == null || customFieldsList.isEmpty()) return null
        if (parentItemPosition != -1 && childItemPosition != -1) {
            val parentCustomField = currentTask.fields!!.custom_field[parentItemPosition]
            val childCustomField = parentCustomField.childItemList[childItemPosition]
            if (parentItemPosition < customFieldsList.size && childItemPosition < parentCustomField.childItemList.size && customFieldImageViewPosition < childCustomField.items.size)
                customFieldView = childCustomField.items[customFieldImageViewPosition].view
        } else if (customFieldImageViewPosition < customFieldsList.size) {
            customFieldView = customFieldsList[customFieldImageViewPosition].view
        }
        return customFieldView as? CustomFieldAudioView
    }

    /**
     * A deleted task also closes the editor with RESULT_OK, so the caller refreshes as it does
     * after a save.
     */
    override fun onTaskDeleted(message: String) {
        taskDeleted = true
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    /**
     * Returns the same Task instance this screen edits, so changes made through it show up in what
     * getCommonBuilder sends.
     */
    override fun getCurrentTask(): Task {
        return currentTask
    }

    override fun setBarcodeRequestCode(barcodeRequestCode: Int) {
    }

    override fun setBarcodeView(view: View) {
    }

    /**
     * The positive button starts a ZXing scan, whose result comes back through the else branch of
     * onActivityResult. The negative button opens the soft keyboard and lets the barcode view at
     * the stored position take a typed value.
     */
    override fun scanBarcodePopup(message: String) {
        appManager.logFirebaseEvent("barcode_add")
        OptionsDialog.Builder(this)
                .message(message)
                .positiveButton(R.string.scan)
                .negativeButton(R.string.manually)
                .listener(object : OptionsDialog.Listener {
                    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                        appManager.logFirebaseEvent("barcode_add_scan")
                        val integrator = IntentIntegrator(this@EditTaskActivity)
                        integrator.setOrientationLocked(false)
                        integrator.initiateScan()
                    }

                    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {
                        appManager.logFirebaseEvent("barcode_add_manual")
                        if (barcodeRequestCode == Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE) {
                            Utils.showSoftKeyboard(this@EditTaskActivity)
                            val cfBarcode = getCustomFieldBarcode()
                            cfBarcode?.addBarcodeManually()
                        }
                    }
                }).build().show()
    }

    /**
     * Uses the same position lookup as getCustomFieldAudioView, returning the target view when it
     * is a CustomFieldTextView and null otherwise.
     */
    private fun getCustomFieldBarcode(): CustomFieldTextView? {
        var customFieldView: Any? = null
        val customFieldsList = currentTask.fields!!.custom_field

        if (customFieldsList == null || customFieldsList.isEmpty()) return null
        if (parentItemPosition != -1 && childItemPosition != -1) {
            val parentCustomField = currentTask.fields!!.custom_field[parentItemPosition]
            val childCustomField = parentCustomField.childItemList[childItemPosition]
            if (parentItemPosition < customFieldsList.size && childItemPosition < parentCustomField.childItemList.size && customFieldImageViewPosition < childCustomField.items.size)
                customFieldView = childCustomField.items[customFieldImageViewPosition].view
        } else if (customFieldImageViewPosition < customFieldsList.size) {
            customFieldView = customFieldsList[customFieldImageViewPosition].view
        }
        return customFieldView as? CustomFieldTextView
    }

    /**
     * Looks only in the top-level list, because checklist and table results are merged at top
     * level in onActivityResult.
     */
    private fun getCustomFieldChecklist(): CustomFieldCheckList? {
        var customFieldView: Any? = null
        val customFieldsList = currentTask.fields?.custom_field

        if (customFieldsList == null || customFieldsList.isEmpty()) return null
        if (customFieldImageViewPosition < customFieldsList.size) {
            customFieldView = customFieldsList[customFieldImageViewPosition].view
        }
        return customFieldView as? CustomFieldCheckList
    }

    override fun openAddCaptionsActivity(image: String, requestCode: Int) {
    }

    override fun deleteCustomFieldImage(position: Int) {
    }

    override fun deleteCustomFieldDocument(position: Int) {
    }

    override fun deleteConditionalCustomFieldDocument(parentPosition: Int, childPosition: Int, itemPosition: Int, position: Int) {
    }

    override fun deleteConditionalCustomFieldImage(parentPosition: Int, childPosition: Int, itemPosition: Int, position: Int) {
    }

    /**
     * When playback finishes, the audio view at the stored position is stopped so that its
     * controls reset.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        getCustomFieldAudioView()?.stopAudioPlayer(true)
    }

}
