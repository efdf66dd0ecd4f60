/*
 * Reads one custom data value from an XML file: the configuration gives the file path and, under
 * parameter XP, an XPath expression. The file is parsed again on every read, with external
 * entities and external DTD loading turned off. The expression is then compiled and evaluated
 * against the whole document. Parser, I/O and XPath failures are each rethrown as
 * CustomDataReaderException, naming the file or the expression.
 */
package net.quaritor.mobicontrol.customdata;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.quaritor.mobicontrol.util.StringUtils;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads a custom data value from an XML file by evaluating an XPath expression.
 */
public class XmlCustomDataReader implements CustomDataReader {
    /**
     * Parameter name holding the XPath expression, checked in validation and then used for
     * evaluation.
     */
    public static final String XPATH = "XP";


    @Override
    public CustomData read(final CustomDataConfig customDataConfig) throws CustomDataReaderException {
        validate(customDataConfig);
        // The evaluated string becomes the value unchanged; the name comes straight from the
        // configuration.
        return new DefaultCustomData(customDataConfig.getName(), getValue(customDataConfig.getPath(), customDataConfig.getParameter(XPATH)));
    }

    private static void validate(final CustomDataConfig customDataConfig) throws CustomDataReaderException {
        if (StringUtils.isEmpty(customDataConfig.getPath())) {
            throw new CustomDataReaderException("File path parameter for custom data XML is empty.");
        }
        if (StringUtils.isEmpty(customDataConfig.getParameter(XPATH))) {
            throw new CustomDataReaderException("XPath parameter for custom data XML is empty.");
        }
    }

    private static String getValue(final String filePath, final String xpathString) throws CustomDataReaderException {
        try {
            // A new factory is built per call, so these feature settings apply only to this read
            // and nothing is cached between reads.
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            disableExternalEntities(factory);
            final Document document = factory.newDocumentBuilder().parse(new File(filePath));
            final XPathFactory xPathfactory = XPathFactory.newInstance();
            final XPath xpath = xPathfactory.newXPath();
            final XPathExpression xPathExpression = xpath.compile(xpathString);
            // evaluate(Object) returns the XPath string value: an expression matching no node
            // gives an empty string rather than an exception, and a node set yields only the first
            // node's text in document order.
            return xPathExpression.evaluate(document);
        } catch (final ParserConfigurationException e) {
            throw new CustomDataReaderException("Failed to parse XML file(ParserConfigurationException) " + filePath, e);
        } catch (final SAXException e) {
            throw new CustomDataReaderException("Failed to parse XML file(SAXException) " + filePath, e);
        } catch (final IOException e) {
            throw new CustomDataReaderException("Failed to parse XML file(IOException) " + filePath, e);
        } catch (final XPathExpressionException e) {
            throw new CustomDataReaderException("Failed to evaluate XPath(XPathExpressionException) " + xpathString, e);
        }
    }

    // Keeps external entities and DTDs from being loaded; features a parser doesn't know are skipped.
    private static void disableExternalEntities(final DocumentBuilderFactory factory) {
        final String[] disabledFeatures = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (final String feature : disabledFeatures) {
            try {
                factory.setFeature(feature, false);
            } catch (final ParserConfigurationException | RuntimeException ignored) {
                // parser doesn't support this feature
            }
        }
        // This setter throws no checked exception, so it sits outside the per-feature try. Entity
        // references stay unexpanded in the parsed tree.
        factory.setExpandEntityReferences(false);
    }
}
