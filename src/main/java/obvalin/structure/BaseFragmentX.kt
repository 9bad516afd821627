package obvalin.structure

import androidx.fragment.app.Fragment

open class BaseFragmentX : Fragment() {

    override fun onDetach() {
        super.onDetach()

        // Clear the child fragment manager so it is not reused after detaching
        try {
            // The field is found by name through reflection; if it is missing or not accessible,
            // detaching crashes with a RuntimeException.
            val childFragmentManager = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.isAccessible = true
            childFragmentManager.set(this, null)
        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
    }

}
