package net.quaritor.mobicontrol.util

import java.io.ByteArrayInputStream
import java.io.IOException
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException

/**
 * The private constructor prevents instances, so isWellFormed is called through the companion.
 */
class XmlValidator private constructor() {

    companion object {

        /**
         * Verify that XML is valid.
         *
         * @param xmlDocument - xml document as a String
         * @return if xml is valid the method returns `true` otherwise `false`.
         */
        @Throws(IOException::class, ParserConfigurationException::class)
        fun isWellFormed(xmlDocument: String): Boolean {
            try {
                val factory = DocumentBuilderFactory.newInstance()
                // Keep external entities and DTDs from being loaded while parsing
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
                } catch (e: ParserConfigurationException) {
                    // The parser does not support these features
                }
                // Entity references stay unexpanded in the parsed tree.
                factory.isExpandEntityReferences = false
                val builder = factory.newDocumentBuilder()
                // Kotlin's toByteArray encodes the string as UTF-8.
                val byteArray = xmlDocument.toByteArray()
                builder.parse(ByteArrayInputStream(byteArray))
                // This checks well-formedness only, since the factory does no schema or DTD
                // validation by default.
                return true
            } catch (exception: SAXException) {
                return false
            }

        }
    }
}
