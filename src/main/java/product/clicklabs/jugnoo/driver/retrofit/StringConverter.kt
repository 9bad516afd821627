/*
 * Adapts the older Retrofit Converter interface so response bodies come back as plain text.
 * fromBody reads the whole input through fromStream and ignores the requested type. toBody returns
 * null, so this converter produces no request bodies.
 */
package product.clicklabs.jugnoo.driver.retrofit

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Type

import retrofit.converter.ConversionException
import retrofit.converter.Converter
import retrofit.mime.TypedInput
import retrofit.mime.TypedOutput

class StringConverter : Converter {

    @Throws(ConversionException::class)
    override fun fromBody(typedInput: TypedInput, type: Type): Any? {
        var text: String? = null
        // An IOException while reading is printed and swallowed, so the caller gets null instead
        // of an exception.
        try {
            text = fromStream(typedInput.`in`())
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return text
    }

    override fun toBody(o: Any): TypedOutput? {
        return null
    }

    companion object {
        // Reads the whole stream, ending every line with the platform line separator
        @Throws(IOException::class)
        fun fromStream(`in`: InputStream): String {
            // Decodes with the platform default charset. For example, body "a\nb" comes back as
            // "a\nb\n" where the separator is "\n".
            val reader = BufferedReader(InputStreamReader(`in`))
            val out = StringBuilder()
            val newLine = System.getProperty("line.separator")

            reader.lineSequence().forEach {
                out.append(it).append(newLine)
            }

            return out.toString()
        }
    }
}
