package product.clicklabs.jugnoo.driver.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DbUtils {

    /**
     * Runs the given body in a coroutine off the calling thread.
     */
    fun executeInBackground(body: () -> Unit) {
        // Each call makes a fresh scope, so nothing cancels this work afterwards.
        CoroutineScope(Dispatchers.IO).launch {
            body()
        }
    }
}
