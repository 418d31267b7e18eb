/*
 * Parses input streams into DOM Documents with a factory that rejects DOCTYPE declarations and
 * does not expand entity references. parseXml returns null for a null stream, when no builder can
 * be created, or when parsing fails, and logs each case.
 */
package fileio;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import app.log.DebugLog;

public class XmlParser {

    private static DocumentBuilderFactory createDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            // Reject DOCTYPE declarations so no external entities can be loaded.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // If the parser does not support this feature, the error is logged and the factory is
            // still returned without it.
            DebugLog.logException("RDLog:", e);
        }

        factory.setExpandEntityReferences(false);
        // No DTD validation is done, which matches the ban on DOCTYPE declarations.
        factory.setValidating(false);

        return factory;
    }

    public static  Document parseXml(InputStream is){

        Document document = null;
        if (is == null) {
            DebugLog.warn("RDLog", "InputStream is null");
            return document;
        }

        DocumentBuilderFactory dbf = createDocumentBuilderFactory();
        DocumentBuilder builder = null;
        try {
            builder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            DebugLog.logException("RDLog:", e);
        }

        if (builder == null) {
            return document;
        }

        try {
            // A document with a DOCTYPE fails here with a SAXException, so the method returns
            // null.
            document = builder.parse(is);
        } catch (SAXException | IOException e) {
            DebugLog.logException("RDLog:", e);
        }

        return document;
    }
}
