package product.clicklabs.jugnoo.driver.retrofit.model

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * The tag handler for a plan's HTML text. Html styles the tags it knows itself; a tag it does not
 * know comes here and keeps its text, unstyled.
 */
class CustomTagHandler : Html.TagHandler {
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
    }
}
