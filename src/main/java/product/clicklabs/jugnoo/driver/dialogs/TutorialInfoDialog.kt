package product.clicklabs.jugnoo.driver.dialogs

import android.app.Activity
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import product.clicklabs.jugnoo.driver.datastructure.PagerInfo

/** The tutorials pager (showAddToll) near a place: the server's pages fetched off the main thread. */
object TutorialInfoDialog {

    fun getTutorialsApiAsync(latLng: LatLng): Deferred<List<PagerInfo>?> =
        GlobalScope.async(Dispatchers.IO) { fetchTutorialsData(latLng) }

    /** Fetches the pages and shows them over the activity (for Java callers). */
    @JvmStatic
    fun show(activity: Activity, latLng: LatLng) {
        GlobalScope.launch(Dispatchers.Main) { showAddToll(activity, latLng) }
    }
}
