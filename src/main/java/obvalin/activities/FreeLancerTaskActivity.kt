/*
 * Shows the freelancer tasks open for one date, lets the user accept or decline them, and lets
 * them pick another date from a month calendar or sort the list by time or distance. Each fetch
 * stores the server's tasks in allAvailableTaskList. Every later change (push removal, accept,
 * decline, applying a sort) passes that list through updateList, which sorts a copy when saved
 * filters exist and hands the result to renderUI. Sorting choices live only as tick visibility
 * until Apply writes them into filters and storage. The calendar keeps its own month and year
 * fields, rebuilds a 42-cell grid on each month change, and reports a picked day back through
 * onDateSelected, which closes the calendar and refetches.
 */
package obvalin.activities

import android.animation.Animator
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.maps.model.LatLng

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.GregorianCalendar
import java.util.Locale

import obvalin.adapter.CalendarAdapter
import obvalin.adapter.FreelancerTaskAdapter
import obvalin.agent.sdk.R
import obvalin.appdata.AppManager
import obvalin.appdata.Constants
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring
import obvalin.listener.CalenderListener
import obvalin.listener.OnJobStatusChangedListener
import obvalin.location.LocationUtils
import obvalin.model.AppNotification
import obvalin.model.DateInfo
import obvalin.model.DateItem
import obvalin.model.DateTasks
import obvalin.model.Filters
import obvalin.model.FreeLancerTaskModel.Data
import obvalin.model.FreeLancerTaskModel.FreelancerTask
import obvalin.model.NewTask
import obvalin.plugin.MyGridView
import obvalin.retrofit2.APIError
import obvalin.retrofit2.CommonParams
import obvalin.retrofit2.CommonResponse
import obvalin.retrofit2.ResponseResolver
import obvalin.retrofit2.RestClient
import obvalin.structure.BaseActivity
import obvalin.utility.DateUtils
import obvalin.utility.NetworkUtils
import obvalin.utility.Transition
import obvalin.utility.Utils

/**
 * Acts as the activity, the click handler for every registered view, the calendar's listener and
 * the task adapter's accept/decline callback, so both adapters call back into this same instance.
 */
class FreeLancerTaskActivity : BaseActivity(), View.OnClickListener, CalenderListener,
    OnJobStatusChangedListener {

    /**
     * Root of the calendar panel; it is shown and hidden only through manageCalenderVisibility.
     */
    private lateinit var layoutCalender: View
    private var rvAvailable: RecyclerView? = null
    /**
     * selectedDate is the yyyy-MM-dd date the next fetch uses, and currentDate is the date of the
     * last fetch started, which the calendar highlights. apiGetFreelanceTaskForDate sets both to
     * the same value, so they differ only between onDateSelected and that fetch.
     */
    private var selectedDate: String? = null
    private var currentDate: String? = null
    /**
     * Cells of the calendar grid, rebuilt from scratch by renderMonthOnCalendar on every month
     * change.
     */
    private var dateInfoList: ArrayList<DateInfo>? = null
    /**
     * Unsorted tasks of the last fetch, in server order, because sorting works on copies. It is
     * first assigned in a fetch callback, so reading it before any response throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var allAvailableTaskList: ArrayList<FreelancerTask>
    private var freelancerTaskAdapter: FreelancerTaskAdapter? = null
    /**
     * Saved sorting choice; null means no sorting, and updateList then renders the raw list.
     */
    private var filters: Filters? = null
    private var calendarAdapter: CalendarAdapter? = null
    /**
     * Year and zero-based month (Calendar.JANUARY is 0) shown on the calendar; both start at 0
     * until renderCurrentMonth sets them.
     */
    private var year: Int = 0
    private var month: Int = 0

    //..............................Code to Load Data............................................//

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tkn_freelance_task)
        // Views are looked up first, then extras supply the starting date and saved filters, which
        // setSortingUI reflects on the views. The calendar is prepared before the first fetch,
        // which shows a loader and falls back to today when no date was passed.
        initView()
        getBundleExtras()
        setString()
        setOnclickListener()
        initCalendar()
        apiGetFreelanceTaskForDate(selectedDate, true)
    }

    private fun getBundleExtras() {
        val intent = intent
        val bundle = intent.extras
        selectedDate = bundle?.getString("selected_date")
        // Filters are read through Dependencies, where saveFilters writes them, not from the
        // intent.
        filters = Dependencies.getFreeLanceFilters(this)
        setSortingUI()
    }

    /**
     * Empty, so calendar task updates change nothing on this screen.
     */
    override fun updateCalender(dateTasks: DateTasks) {}

    override fun onDateSelected(date: String) {
        // The picked date is parsed and reformatted to yyyy-MM-dd, the form sent as job_date.
        // Clicking the close view runs the llCloseCalender branch while selectedDate already
        // differs from currentDate, so the grid is refreshed before the new fetch sets both dates
        // equal.
        val selectedate = DateUtils.getInstance().getDate(date, this)
        selectedDate = DateUtils.getInstance().getFormattedDate(selectedate, "yyyy-MM-dd")
        findViewById<LinearLayout>(R.id.llCloseCalender).performClick()
        apiGetFreelanceTaskForDate(selectedDate, true)
    }

    private fun setString() {
        // The header reads the translated word for available, followed by the app's term for tasks
        // in camel case.
        findViewById<TextView>(R.id.tvFreeLancerHeader).text = (Restring.getString(this, R.string.available)
                + " " + Utils.toCamelCase(getAppManager().callTaskas(this)))

        findViewById<TextView>(R.id.tvTodayDate).text =
            DateUtils.getInstance().getTodaysDate("dd", Dependencies.getLocale(this))
        // The filter title is built as the filter word, the task term in upper case, then the word
        // for by.
        findViewById<TextView>(R.id.tvFilterTaskBy).text = (Restring.getString(this, R.string.filter_text) + " " + getAppManager().callTaskas(
            this
        ).uppercase(Locale.getDefault()) + " "
                + Restring.getString(this, R.string.by_text))
    }

    private fun setOnclickListener() {
        // Each view listed here is dispatched through onClick by its id.
        Utils.setOnClickListener(
            this, findViewById<LinearLayout>(R.id.llBack),
            findViewById<LinearLayout>(R.id.llDate),
            findViewById<LinearLayout>(R.id.llCloseCalender),
            findViewById<RelativeLayout>(R.id.btnNext),
            findViewById<RelativeLayout>(R.id.btnPrevious),
            findViewById<LinearLayout>(R.id.llFilterIcon),
            findViewById<LinearLayout>(R.id.llCloseFilters),
            findViewById<LinearLayout>(R.id.rlSortingTime),
            findViewById<LinearLayout>(R.id.rlSortingDistance),
            findViewById<Button>(R.id.btnApplyFilter),
            findViewById<RelativeLayout>(R.id.rlClearSorting),
            findViewById<LinearLayout>(R.id.llToday)
        )
        // Both the list and the empty state can be pulled to refresh. Each pull refetches the
        // current date without the loading dialog, and both fetch callbacks stop both spinners.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_freelance).setOnRefreshListener { apiGetFreelanceTaskForDate(selectedDate, false) }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNoTask).setOnRefreshListener { apiGetFreelanceTaskForDate(selectedDate, false) }
    }


    private fun initView() {
        layoutCalender = findViewById(R.id.layout_calendar_view)
        rvAvailable = findViewById(R.id.rvAvailable)
        rvAvailable!!.layoutManager = LinearLayoutManager(this)

        findViewById<RelativeLayout>(R.id.rlCalenderButtons).visibility = View.GONE
    }

    private fun apiGetFreelanceTaskForDate(date: String?, isShowLoading: Boolean) {
        currentDate = if (date == null) DateUtils.getInstance().todaysDate else date
        // A null date becomes the part of todaysDate before its first space, which is the date
        // without its time. Any other date is used as given.
        currentDate = if (date != null) date else DateUtils.getInstance().todaysDate.split(" ".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        // Both date fields now match, so the calendar highlights the date being fetched and the
        // header shows it.
        selectedDate = currentDate
        setDateText(selectedDate)
        // The request carries the access token and the date as job_date.
        val commonParams = CommonParams.Builder()
            .add("access_token", Dependencies.getAccessToken(this))
            .add("job_date", selectedDate).build()
        RestClient.getApiInterface(this).getFreelancerJobForDate(commonParams.map)
            .enqueue(object : ResponseResolver<CommonResponse<*>>(
                this,
                isShowLoading,
                true
            ) {
                override fun success(commonResponse: CommonResponse<*>) {
                    val data: Data = commonResponse.toResponseModel(Data::class.java) as Data
                    // A fresh list replaces the old one, so tasks from the previous date never mix
                    // in before updateList sorts a copy of it.
                    allAvailableTaskList = ArrayList()
                    allAvailableTaskList.addAll(data.freelancerTasks)
                    updateList(allAvailableTaskList)
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_freelance).isRefreshing = false
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNoTask).isRefreshing = false
                }

                // On failure the list is emptied, so the empty-state view appears instead of tasks
                // from an earlier date.
                override fun failure(error: APIError<*>) {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_freelance).isRefreshing = false
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNoTask).isRefreshing  = false
                    allAvailableTaskList = ArrayList()
                    updateList(allAvailableTaskList)
                }
            })
    }


    /**
     * Reacts to a task push on the UI thread, since view work follows. Flag 25 refetches with the
     * loader shown, a push carrying job ids removes only the matching task locally, and any other
     * push refetches silently. Example: flag 3 with job_ids [42] removes the task whose first
     * pickup or first delivery has job_id "42".
     */
    fun managePush(appNotification: AppNotification) {
        runOnUiThread {
            if (appNotification.flag == 25) {
                apiGetFreelanceTaskForDate(selectedDate, true)
            } else {
                if ( appNotification.job_ids != null &&  appNotification.job_ids.isNotEmpty())
                    findAndDeleteTask(appNotification)
                else
                    apiGetFreelanceTaskForDate(selectedDate, false)
            }
        }
    }

    /**
     * Only the push's first id is compared, as a string, against each task's first pickup or first
     * delivery. A task that has both is removed if either one matches.
     */
    private fun findAndDeleteTask(appNotification: AppNotification) {
        // Walk backwards so removing an entry keeps the remaining indices valid
        for (i in allAvailableTaskList.size - 1 downTo 0) {
            val task = allAvailableTaskList[i]
            if (task.isPickUpOnly) {
                if ((task.pickups[0] as NewTask).job_id == appNotification.job_ids[0].toString())
                    allAvailableTaskList.removeAt(i)
            } else if (task.isDeliveryOnly) {
                if ((task.deliveries[0] as NewTask).job_id == appNotification.job_ids[0].toString())
                    allAvailableTaskList.removeAt(i)
            } else {
                if ((task.pickups[0] as NewTask).job_id == appNotification.job_ids[0].toString())
                    allAvailableTaskList.removeAt(i)
                else if ((task.deliveries[0] as NewTask).job_id == appNotification.job_ids[0].toString())
                    allAvailableTaskList.removeAt(i)
            }
            // The shown list is rebuilt after each task is checked, through the same sorting path
            // a fetch uses.
            updateList(allAvailableTaskList)
        }
    }

    /**
     * Accepts the task on the server with status ACCEPTED and freelancer_task 1, an empty reason
     * and custom fields, and latitude and longitude from LocationUtils.
     */
    private fun apiChangeJobStatus(task: NewTask?, position: Int) {
        val commonParams = CommonParams.Builder()
            .add("access_token", Dependencies.getAccessToken(this))
            .add("job_status", Constants.TaskStatus.ACCEPTED.value)
            .add("job_id", task?.job_id)
            .add("reason", "")
            .add("custom_fields", "")
            .add("lat", LocationUtils.getLATITUDE(this))
            .add("version", "v2")
            .add("lng", LocationUtils.getLONGITUDE(this))
            .add("freelancer_task", 1).build()
        val apiInterface = RestClient.getApiInterface(this)
        apiInterface.changeJobStatus(commonParams.map).enqueue(
            object : ResponseResolver<CommonResponse<*>>(
                this,
                true,
                true
            ) {
                override fun success(commonResponse: CommonResponse<*>) {
                    // Success removes the accepted task locally instead of
                    // refetching. A failure leaves the list as it was
                    removeTask(task)
                    updateList(allAvailableTaskList)
                }

                override fun failure(error: APIError<*>) {}
            }
        )
    }

    // Adapter positions refer to the displayed, possibly sorted list, so the task is matched by
    // job id in the unsorted list
    private fun removeTask(task: NewTask?) {
        val index = allAvailableTaskList.indexOfFirst { freelancerTask ->
            freelancerTask.pickups?.any { it.job_id == task?.job_id } == true
                    || freelancerTask.deliveries?.any { it.job_id == task?.job_id } == true
        }
        // A task with no matching job id leaves the list unchanged, and only the first match is
        // removed.
        if (index >= 0) allAvailableTaskList.removeAt(index)
    }

    /**
     * Sorting applies whenever saved filters exist, even ones holding DEFAULT, in which case
     * filterTaskBySorting renders the list as is. The parameter shadows the field, so callers pass
     * the list to show.
     */
    internal fun updateList(allAvailableTaskList: ArrayList<FreelancerTask>) {
        if (filters != null)
            filterTaskBySorting(allAvailableTaskList)
        else
            renderUI(allAvailableTaskList)
    }

    /**
     * Declines the task on the server, sending its job id and pickup/delivery relationship.
     * Success removes it locally just as acceptance does, and failure leaves the list alone.
     */
    private fun apiDeclineJob(task: NewTask?, position: Int) {
        val commonParams = CommonParams.Builder()
            .add("access_token", Dependencies.getAccessToken(this))
            .add("job_id", task?.job_id)
            .add("pickup_delivery_relationship", task?.pickup_delivery_relationship)
            .build()
        val apiInterface = RestClient.getApiInterface(this)
        apiInterface.declineFreelancerJob(commonParams.map).enqueue(
            object : ResponseResolver<CommonResponse<*>>(
                this,
                true,
                true
            ) {
                override fun success(commonResponse: CommonResponse<*>) {
                    removeTask(task)
                    updateList(allAvailableTaskList)
                }

                override fun failure(error: APIError<*>) {

                }
            }
        )
    }

    override fun isDateSelected(dateItem: DateItem): Boolean {
        // Midnight is appended because getDate expects a date-time. A cell matches when its day,
        // month and year all equal currentDate's; Calendar.MONTH is zero-based, so the cell's
        // month must use that numbering, e.g. March is 2.
        val selectedate = DateUtils.getInstance().getDate(currentDate + " 00:00:00", this)
        val cal = Calendar.getInstance()
        cal.time = selectedate
        return (dateItem.day == cal.get(Calendar.DAY_OF_MONTH)
                && dateItem.month == cal.get(Calendar.MONTH)
                && dateItem.year == cal.get(Calendar.YEAR))
    }

    /**
     * Always reports RESULT_OK and leaves through Transition.exit instead of the default back
     * handling.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        Transition.exit(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBack -> onBackPressed()
            R.id.llDate -> {
                // Opening the calendar needs a connection; when offline, a snackbar explains this
                // and the calendar stays closed.
                if (!NetworkUtils.isDeviceOnline(this)) {
                    Utils.snackBar(
                            this,
                        Restring.getString(this, R.string.not_connected_to_internet_text),
                        0
                    )
                    return
                }
                // The flag is the visibility being left, so false opens the calendar.
                manageCalenderVisibility(false)

            }
            R.id.llCloseCalender -> {
                // The grid is redrawn only when selectedDate differs from currentDate, which is
                // the case when onDateSelected triggers this click.
                if (selectedDate != null && currentDate != selectedDate) {
                    calendarAdapter?.notifyDataSetChanged()
                }
                manageCalenderVisibility(true)
            }

            R.id.btnNext -> renderNextMonth()

            R.id.btnPrevious -> renderPreviousMonth()

            // Opening the panel hides Apply until a sort row is changed, since setFilterUI shows
            // it again.
            R.id.llFilterIcon -> {
                showFiltersLayout(true)
                findViewById<Button>(R.id.btnApplyFilter).visibility = View.GONE
            }

            // Closing without Apply discards unsaved tick changes by reloading the saved filters
            // and redrawing the ticks from them.
            R.id.llCloseFilters -> {
                filters = Dependencies.getFreeLanceFilters(this)
                setSortingUI()
                showFiltersLayout(false)
            }
            R.id.rlSortingTime -> {
                // filters is replaced with a fresh Filters. The tap toggles the time tick (a
                // visible tick is hidden, a hidden one is shown) while the distance tick is always
                // hidden, so at most one sort is ticked. Nothing is stored until Apply.
                filters = Filters()
                AppManager.getInstance().logFirebaseEvent("filter_sorting_time")
                findViewById<ImageView>(R.id.imgTickDistance).visibility = View.INVISIBLE
                setFilterUI(
                        findViewById<ImageView>(R.id.imgSortingTime).visibility != View.VISIBLE,
                    findViewById(R.id.imgSortingTime), findViewById(R.id.tvSortingTime), null
                )
                checkForClearSortingButton()
            }
            R.id.rlSortingDistance -> {
                // Mirrors the time row: the time tick is hidden and the distance tick is toggled.
                filters = Filters()
                AppManager.getInstance().logFirebaseEvent("filter_sorting_distance")
                findViewById<ImageView>(R.id.imgSortingTime).visibility = View.INVISIBLE
                setFilterUI(
                        findViewById<ImageView>(R.id.imgTickDistance).visibility != View.VISIBLE,
                    findViewById(R.id.imgTickDistance), findViewById(R.id.tvSortingDistance), null
                )
                checkForClearSortingButton()
            }
            R.id.btnApplyFilter -> {
                // The ticks are written to filters and storage before the list is re-sorted with
                // them.
                saveFilters()
                showFiltersLayout(false)
                if (allAvailableTaskList == null)
                    allAvailableTaskList = ArrayList()
                updateList(allAvailableTaskList)
            }

            R.id.rlClearSorting -> {
                // Clearing stores DEFAULT right away, without Apply, and redraws both ticks as
                // unselected.
                findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.GONE
                if (filters != null) {
                    filters?.setTaskSorting(Constants.TaskSortingFilter.DEFAULT.code)
                    setSortingUI()
                    saveFilters()
                }
                setApplyButtonVisibility()
            }

            R.id.llToday -> {
                // Closes the calendar and fetches today, since a null date means today in
                // apiGetFreelanceTaskForDate.
                manageCalenderVisibility(true)
                apiGetFreelanceTaskForDate(null, true)
                if (calendarAdapter != null)
                    calendarAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Hides Apply only when none of the four clear rows is showing; otherwise Apply keeps its
     * current visibility.
     */
    private fun setApplyButtonVisibility() {
        if (findViewById<RelativeLayout>(R.id.rlClearKeyword).visibility == View.GONE
            && findViewById<RelativeLayout>(R.id.rlClearStatus).visibility == View.GONE
            && findViewById<RelativeLayout>(R.id.rlClearSorting).visibility == View.GONE
            && findViewById<RelativeLayout>(R.id.rlClearTemplate).visibility == View.GONE
        ) {
            findViewById<Button>(R.id.btnApplyFilter).visibility = View.GONE
        }
    }

    /**
     * Redraws the two sort rows from the saved filters: the saved sort gets its tick and bold
     * text, the clear row shows, and the filter icon is marked as applied. DEFAULT or null filters
     * clear both ticks, and an unknown code leaves the views untouched. Every branch except the
     * unknown code calls setFilterUI, which makes Apply visible.
     */
    private fun setSortingUI() {
        if (filters != null) {
            when (Constants.TaskSortingFilter.getTaskFilterByCode(filters!!.taskSorting)) {
                Constants.TaskSortingFilter.TIME -> {
                    setFilterUI(
                        false,
                        findViewById(R.id.imgTickDistance),
                        findViewById(R.id.tvSortingDistance),
                        null
                    )
                    setFilterUI(
                        true,
                        findViewById(R.id.imgSortingTime),
                        findViewById(R.id.tvSortingTime),
                        null
                    )
                    findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.VISIBLE
                    toggleFilter(true)
                }

                Constants.TaskSortingFilter.DISTANCE -> {
                    setFilterUI(
                        true,
                        findViewById(R.id.imgTickDistance),
                        findViewById(R.id.tvSortingDistance),
                        null
                    )
                    setFilterUI(
                        false,
                        findViewById(R.id.imgSortingTime),
                        findViewById(R.id.tvSortingTime),
                        null
                    )
                    findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.VISIBLE
                    toggleFilter(true)
                }

                Constants.TaskSortingFilter.DEFAULT -> {
                    setFilterUI(
                        false,
                        findViewById(R.id.imgTickDistance),
                        findViewById(R.id.tvSortingDistance),
                        null
                    )
                    setFilterUI(
                        false,
                        findViewById(R.id.imgSortingTime),
                        findViewById(R.id.tvSortingTime),
                        null
                    )
                    findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.GONE
                    toggleFilter(false)
                }

                else -> {
                }
            }
        } else {
            setFilterUI(
                false,
                findViewById(R.id.imgTickDistance),
                findViewById(R.id.tvSortingDistance),
                null
            )
            setFilterUI(
                false,
                findViewById(R.id.imgSortingTime),
                findViewById(R.id.tvSortingTime),
                null
            )
            findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.GONE
            toggleFilter(false)
        }
    }

    /**
     * The clear row follows the ticks: it is visible when either sort is ticked.
     */
    private fun checkForClearSortingButton() {
        val isAnySortingSelected =
            (isChecked(findViewById(R.id.imgTickDistance)) || isChecked(
                findViewById(R.id.imgSortingTime)
            ))
        findViewById<RelativeLayout>(R.id.rlClearSorting).visibility =
            if (isAnySortingSelected) View.VISIBLE else View.GONE
    }


    /**
     * Marks one option row as selected or not, through its tick and text style, and shows Apply.
     * tvCount is optional, and every call in this class passes null.
     */
    private fun setFilterUI(
        isSelect: Boolean,
        imgTick: ImageView,
        tvStatus: TextView,
        tvCount: TextView?
    ) {
        imgTick.visibility = if (isSelect) View.VISIBLE else View.INVISIBLE
        TextViewCompat.setTextAppearance(
            tvStatus,
            if (isSelect) R.style.CustomTextAppearance_SemiBold else R.style.CustomTextAppearance_Light
        )
        if (tvCount != null) {
            TextViewCompat.setTextAppearance(
                tvCount,
                if (isSelect) R.style.CustomTextAppearance_SemiBold else R.style.CustomTextAppearance_Light
            )
        }
        findViewById<Button>(R.id.btnApplyFilter).visibility = View.VISIBLE
    }

    /**
     * Works on a copy, so allAvailableTaskList keeps the server order and its indices. TIME and
     * DISTANCE sort the copy when it holds more than one task and otherwise render it directly;
     * both mark the filter as applied. DEFAULT or an unknown code render the original list with
     * the filter icon cleared. Example: with one task and TIME, the copy is rendered unsorted.
     */
    private fun filterTaskBySorting(taskToBeSorted: ArrayList<FreelancerTask>) {
        // filters is non-null here because updateList calls this only when it is set.
        val taskSortingFilter = Constants.TaskSortingFilter.getTaskFilterByCode(filters!!.taskSorting)
        val filterList = ArrayList<FreelancerTask>()
        filterList.addAll(taskToBeSorted)
        if (taskSortingFilter != null) {
            when (taskSortingFilter) {
                Constants.TaskSortingFilter.TIME -> {
                    if (taskToBeSorted.size > 1) {
                        sortTasksAccordingToTime(filterList)
                    } else {
                        renderUI(filterList)
                    }
                    toggleFilter(true)
                    return
                }

                Constants.TaskSortingFilter.DISTANCE -> {
                    if (taskToBeSorted.size > 1) {
                        sortTasksAccordingToDistance(filterList)
                    } else {
                        renderUI(filterList)
                    }
                    toggleFilter(true)
                    return
                }

                else -> {
                }
            }
        }
        toggleFilter(false)
        renderUI(taskToBeSorted)
    }


    /**
     * Empty input shows the no-task view and pulses it only when it was hidden, so repeated empty
     * renders don't replay the animation. Otherwise the list is shown; the adapter is created on
     * first use and afterwards only given new lists.
     */
    private fun renderUI(timeSortedTasksList: ArrayList<FreelancerTask>) {
        if (Utils.isEmpty(timeSortedTasksList)) {
            if (findViewById<FrameLayout>(R.id.frameNoTask).visibility != View.VISIBLE) {
                findViewById<FrameLayout>(R.id.frameNoTask).visibility = View.VISIBLE
                YoYo.with(Techniques.Pulse).duration(300).playOn(findViewById(R.id.frameNoTask))
            }
            rvAvailable!!.visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.frameNoTask).visibility = View.GONE
            rvAvailable!!.visibility = View.VISIBLE
            if (freelancerTaskAdapter != null) {
                freelancerTaskAdapter!!.updateList(timeSortedTasksList)
            } else {
                freelancerTaskAdapter = FreelancerTaskAdapter(this, this, timeSortedTasksList)
                rvAvailable!!.adapter = freelancerTaskAdapter
            }
        }
    }

    //..............................Code for Sorting By TIME...............................................//

    private fun sortTasksAccordingToTime(freelancerTaskList: ArrayList<FreelancerTask>) {
        // Each task first stores its sort time: the pickup time for pickup-only and combined
        // tasks, and the delivery time for delivery-only ones.
        for (freelancetask in freelancerTaskList) {
            val timeOfTask: String
            if (freelancetask.isPickUpOnly) {
                timeOfTask = (freelancetask.pickups[0] as NewTask).job_pickup_datetime
            } else if (freelancetask.isDeliveryOnly) {
                timeOfTask = (freelancetask.deliveries[0] as NewTask).job_delivery_datetime
            } else {
                timeOfTask = (freelancetask.pickups[0] as NewTask).job_pickup_datetime
            }
            freelancetask.setTimeForSorting(timeOfTask)
        }
        // Times are parsed with the app's date-time pattern in English, so English month and day
        // names in the pattern are read independently of the device locale.
        val simpleDateFormat = SimpleDateFormat(
            Dependencies.getDateAndTimeFormat(
                this
            ), Locale.ENGLISH
        )
        // Sorts in ascending order, earliest first. A time that fails to parse makes that pair
        // compare as equal instead of stopping the sort.
        Collections.sort(freelancerTaskList,
            Comparator { freelancertask2, freelancertask1 ->
                try {
                    return@Comparator simpleDateFormat.parse(
                        freelancertask2.getTimeForSorting(
                            this
                        )!!
                    ).compareTo(
                        simpleDateFormat.parse(
                            freelancertask1.getTimeForSorting(
                                    this
                            )!!
                        )
                    )
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                0
            })
        renderUI(freelancerTaskList)
    }


    //..............................Code for Sorting By DISTANCE...............................................//
    private fun sortTasksAccordingToDistance(freelanceTask: ArrayList<FreelancerTask>) {
        // Orders tasks nearest-first by repeated selection: each pass scans the remaining tasks,
        // moves the closest one to the result and removes it from the source, so n tasks take n
        // passes over a shrinking list.
        var distanceSortedTasks: ArrayList<FreelancerTask>
        for (freelance in freelanceTask) {
            var latLng: LatLng? = null
            // Pickup-only and combined tasks are placed at their first pickup and delivery-only
            // tasks at their first delivery. A task with none of the three flags gets a null
            // location.
            if (freelance.isPickUpOnly) {
                latLng = (freelance.pickups[0] as NewTask).latLng
            } else if (freelance.isDeliveryOnly) {
                latLng = (freelance.deliveries[0] as NewTask).latLng
            } else if (freelance.isPickupAndDelivery) {
                latLng = (freelance.pickups[0] as NewTask).latLng
            }
            freelance.distanceOfTaskFromUser = latLng
        }

        val sourceTasks = ArrayList<FreelancerTask>()
        sourceTasks.addAll(freelanceTask)
        distanceSortedTasks = ArrayList()
        var distance: Int
        val userCurrentLocation = LocationUtils.getLastLocation(this)
        var currentSourceLength: Int
        var leastDistance: Int
        currentSourceLength = sourceTasks.size
        // currentSourceLength is refreshed at the start of each pass, so the condition sees the
        // size from before that pass's removal. Trace with 2 tasks: the first pass sees 2 and
        // removes one, the next sees 1 and removes the last, and the check 1 > 1 then ends the
        // loop with all tasks moved.
        while (currentSourceLength > 1) {
            leastDistance = -1
            var toBeInserted: FreelancerTask? = null
            currentSourceLength = sourceTasks.size
            for (i in 0 until currentSourceLength) {
                val task = sourceTasks[i]
                val taskLocation = LocationUtils.toLocation(task.distanceOfTaskFromUser)
                distance = userCurrentLocation.distanceTo(taskLocation).toInt()
                // -1 marks that no distance has been seen yet; with <=, ties go to the later task
                // in the scan.
                if (leastDistance == -1 || distance <= leastDistance) {
                    leastDistance = distance
                    toBeInserted = task
                }
            }
            toBeInserted?.let {
                distanceSortedTasks.add(toBeInserted!!)
                sourceTasks.remove(toBeInserted)
            }
        }
        renderUI(distanceSortedTasks)
    }

    /**
     * Switches the filter icon and the empty-state picture and texts between "no results for the
     * filters" and "no tasks for the day". In English the message is built from the task term in
     * lower case plus the plural suffix string; other languages use one fixed translated message.
     */
    private fun toggleFilter(isFilterApplied: Boolean) {
        findViewById<ImageView>(R.id.imgFilterIcon).setImageResource(if (isFilterApplied) R.drawable.filter_applied_white else R.drawable.ic_combined_shape)
        findViewById<ImageView>(R.id.imgSunFace).setBackgroundResource(if (isFilterApplied) R.drawable.ic_sad_face else R.drawable.ic_sun)
        findViewById<TextView>(R.id.tvAllClear).text =
            (Restring.getString(this, if (isFilterApplied) R.string.no_result_found else R.string.all_clear))


        val callTask = if (isFilterApplied) {
            if (getAppManager().isEnglishLanguage(this))
                Restring.getString(this, R.string.looks_like_there_are_no) + " " + getAppManager().callTaskas(
                    this
                ).lowercase(Locale.getDefault()) + Restring.getString(this, R.string.s_word).lowercase(Locale.getDefault()) + " " + Restring.getString(this, R.string.for_the_filters_applied)
            else
                Restring.getString(this, R.string.no_task_after_filter)
        } else {
            if (getAppManager().isEnglishLanguage(this))
                Restring.getString(this, R.string.looks_like_you_have_no) + " " + getAppManager().callTaskas(
                    this
                ).lowercase(Locale.getDefault()) + Restring.getString(this, R.string.s_word).lowercase(Locale.getDefault()) + " " + Restring.getString(this, R.string.for_this_day)
            else
                Restring.getString(this, R.string.no_task_message)
        }

        findViewById<TextView>(R.id.tvNoTaskMessage).text = callTask
    }

    /**
     * Showing collapses the status, template and search sections so only the sorting section stays
     * open. Visibility is switched at animation start when showing and at animation end when
     * hiding, so the panel stays visible while it slides out.
     */
    private fun showFiltersLayout(isShow: Boolean) {
        if (isShow) {
            findViewById<LinearLayout>(R.id.llStatusBar).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlStatusArrow).rotation = 180f
            findViewById<View>(R.id.vSorting).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSortingArrow).rotation = 180f
            findViewById<View>(R.id.vStatus).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTemplateParent).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlTemplateArrow).rotation = 180f
            findViewById<LinearLayout>(R.id.llSearchFilter).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTemplateHeader).visibility = View.GONE
        }

        YoYo.with(if (isShow) Techniques.BounceInDown else Techniques.SlideOutUp).duration(600)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    if (isShow) findViewById<View>(R.id.vFreelancerFilter).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: Animator) {
                    if (!isShow) findViewById<View>(R.id.vFreelancerFilter).visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            }).playOn(findViewById(R.id.vFreelancerFilter))
    }


    /**
     * Reads the sort choice from tick visibility: distance wins if ticked, otherwise time. With
     * neither ticked, the code already in filters is kept. The result is then stored where
     * getFreeLanceFilters reads it.
     */
    private fun saveFilters() {
        if (filters == null) filters = Filters()
        if (isChecked(findViewById(R.id.imgTickDistance))) {
            if (filters != null) filters!!.setTaskSorting(Constants.TaskSortingFilter.DISTANCE.code)
        } else if (isChecked(
                findViewById(R.id.imgSortingTime)
            )
        ) {
            if (filters != null) filters!!.setTaskSorting(Constants.TaskSortingFilter.TIME.code)
        }
        Dependencies.saveFreelanceFilters(this, filters)
    }

    /**
     * A tick counts as checked only when VISIBLE; INVISIBLE and GONE both read as unchecked.
     */
    private fun isChecked(imgTickAssign: ImageView): Boolean {
        return imgTickAssign.visibility == View.VISIBLE
    }

    /**
     * Opening redraws the grid, then drops the calendar in with a fading overlay. Closing slides
     * it up and hides both views only when the animation ends. Both the open and the close events
     * are logged when their animation ends.
     */
    private fun manageCalenderVisibility(isCalenderVisible: Boolean) {
        if (!isCalenderVisible) {
            renderAndFetch()
            YoYo.with(Techniques.BounceInDown).duration(500)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        layoutCalender.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivCalendarOverlay).visibility = View.VISIBLE
                        YoYo.with(Techniques.FadeIn).duration(550)
                            .playOn(findViewById(R.id.ivCalendarOverlay))
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        AppManager.getInstance().logFirebaseEvent("open_calendar")
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationRepeat(animator: Animator) {}
                }).playOn(layoutCalender)
        } else {
            YoYo.with(Techniques.SlideOutUp).duration(300)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        YoYo.with(Techniques.FadeOut).duration(350)
                            .playOn(findViewById(R.id.ivCalendarOverlay))
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        layoutCalender.visibility = View.GONE
                        findViewById<ImageView>(R.id.ivCalendarOverlay).visibility = View.GONE
                        AppManager.getInstance().logFirebaseEvent("close_calendar")
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationRepeat(animator: Animator) {}
                }).playOn(layoutCalender)
        }
    }


    //..............................Code for Calendar..........................................//
    private fun renderAndFetch() {
        // Redraws the title and grid for the month and year fields. The pending and total counters
        // are reset to 0, and nothing here fills them.
        setMonthYear()
        findViewById<TextView>(R.id.tvPendingTasksValue).text = "0"
        findViewById<TextView>(R.id.tvTotalTasksValue).text = "0"
        renderMonthOnCalendar()
    }

    private fun setMonthYear() {
        // GregorianCalendar takes the zero-based month, so month 11 gives the first day of
        // December; the title uses the device locale.
        val intendedDate = GregorianCalendar(this.year, this.month, 1).time
        val monthYear = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(
            intendedDate
        )
        findViewById<TextView>(R.id.tvMonthYear).text = monthYear
    }


    private fun initCalendar() {
        findViewById<TextView>(R.id.tvMonthYear).setOnClickListener(this)
        renderCurrentMonth()
    }

    /**
     * The fields start at 0, so the first call fills them. Later calls return early when the
     * current month is already shown, which skips the rebuild.
     */
    private fun renderCurrentMonth() {
        val currentMonth = DateUtils.getInstance().currentMonth
        val currentYear = DateUtils.getInstance().currentYear
        if (this.month == currentMonth && this.year == currentYear)
            return
        this.month = currentMonth
        this.year = currentYear
        renderAndFetch()
    }

    private fun renderNextMonth() {
        AppManager.getInstance().logFirebaseEvent("task_calendar_view_change_month")
        // December is 11, so the next month wraps to 0 and the year goes up by one.
        if (this.month == Calendar.DECEMBER) {
            this.month = 0
            this.year++
        } else {
            this.month++
        }
        renderAndFetch()
    }

    private fun renderPreviousMonth() {
        AppManager.getInstance().logFirebaseEvent("task_calendar_view_change_month")
        // January (0) wraps back to December (11) of the previous year.
        if (this.month == Calendar.JANUARY) {
            this.month = Calendar.DECEMBER
            this.year--
        } else {
            this.month--
        }
        renderAndFetch()
    }

    /**
     * Builds the 42 cells (six weeks, Sunday first) for the shown month: the month's own days,
     * then leading cells from the previous month, then trailing cells numbered from 1.
     */
    private fun renderMonthOnCalendar() {
        dateInfoList = ArrayList()
        val datesList = DateUtils.getInstance().getAllDatesInMonth(month, year)
        val day = Calendar.SUNDAY
        val firstDayOfWeek =
            DateUtils.getInstance().get(
                GregorianCalendar(
                    datesList[0].year, datesList[0].month, datesList[0].day
                ), Calendar.DAY_OF_WEEK
            )
        val daysInLastMonth: Int
        // The previous month's length gives the leading day numbers; January looks back to
        // December of the year before.
        if (month == Calendar.JANUARY)
            daysInLastMonth =
                DateUtils.getInstance().getDaysCount(Calendar.DECEMBER, year - 1)
        else
            daysInLastMonth =
                DateUtils.getInstance().getDaysCount(month - 1, year)
        for (date in datesList) {
            val dateInfo = DateInfo()
            dateInfo.dateItem = date
            dateInfoList!!.add(dateInfo)
        }
        // Calendar.SUNDAY is 1, so a month starting on Wednesday (4) needs 3 leading cells. Each
        // is inserted at the front while counting down, so after a 31-day month they read 29, 30,
        // 31.
        val leftUnused = firstDayOfWeek - day
        for (i in 0 until leftUnused) {
            val dateItem = DateItem.create(daysInLastMonth - i)
            val dateInfo = DateInfo()
            dateInfo.dateItem = dateItem
            dateInfo.setIsExtra(true)
            dateInfoList!!.add(0, dateInfo)
        }
        // Fill the grid up to six full weeks
        val rightUnused = 42 - dateInfoList!!.size
        // E.g. a 30-day month starting on Wednesday has 33 cells, so 9 trailing cells numbered 1
        // to 9 are added. The trailing items are also appended to datesList.
        for (i in 1..rightUnused) {
            val dateItem = DateItem.create(i)
            val dateInfo = DateInfo()
            dateInfo.dateItem = dateItem
            dateInfo.setIsExtra(true)
            dateInfoList!!.add(dateInfo)
            datesList.add(DateItem.create(i))
        }
        invokeAdapter()
    }

    /**
     * A new adapter is built on every redraw, with this activity as its listener for selection
     * checks and picks.
     */
    private fun invokeAdapter() {
        val listener: CalenderListener = this
        calendarAdapter = CalendarAdapter(listener, dateInfoList!!)
        findViewById<MyGridView>(R.id.gvCalendar).adapter = calendarAdapter
    }

    //..............................Calendar Code End..........................................//

    private fun setDateText(date: String?) {
        // Midnight is appended so the yyyy-MM-dd date parses as a date-time. The header shows the
        // month name and day in the app's locale.
        val titleDate =
            DateUtils.getInstance().parseDateAs(date + " 00:00:00", "MMMM dd", Dependencies.getLocale(this), this)
        findViewById<TextView>(R.id.tvDate).text = titleDate
    }

    /**
     * Adapter callback: accepting changes the job status and declining calls the decline endpoint.
     * Both remove the task locally on success.
     */
    override fun changeJobStatus(isAccept: Boolean, task: NewTask?, position: Int) {
        if (isAccept)
            apiChangeJobStatus(task, position)
        else
            apiDeclineJob(task, position)
    }
}
