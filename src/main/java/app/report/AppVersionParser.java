/*
 * Turns an XML version reply held in a string into an UpdateInfo by copying the text of each
 * direct child of the document's first node into a fixed field. The parser gets an entity resolver
 * that answers every entity lookup with empty input, so external DTDs and entities read as
 * nothing. A parse failure is logged, and the empty or partly filled UpdateInfo is still returned,
 * so callers never receive null.
 */
package app.report;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import app.log.DebugLog;

import app.update.UpdateInfo;

public class AppVersionParser {


	public static UpdateInfo parseAppVersion(String jsonStr) {
		UpdateInfo info = new UpdateInfo();
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			documentBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// The string is encoded with the platform default charset before parsing, so any
			// non-ASCII text depends on that charset.
			InputStream inputStream = new ByteArrayInputStream(jsonStr.getBytes());
			Document document = documentBuilder.parse(inputStream);
			// The document's first child node is taken as the root, and each of its children is
			// one field.
			Node rootElement = document.getChildNodes().item(0);

			NodeList nodeList = rootElement.getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node child = nodeList.item(j);
				Node firstChild = child.getFirstChild();
				// Empty elements such as <Version/> and the whitespace text between tags have no
				// first child, so they leave their field untouched.
				if (firstChild == null)
					continue;
				// Only the first child's text is kept, and the tag-to-field pairing is fixed here,
				// e.g. Version fills minVersion and LargeImage fills forceFlag.
				if (child.getNodeName().equals("AppID")) {
					info.appId = firstChild.getNodeValue();
				} else if (child.getNodeName().equals("AppName")) {
					info.title = firstChild.getNodeValue();
				} else if (child.getNodeName().equals("ReleaseNotes")) {
					info.content = firstChild.getNodeValue();
				} else if (child.getNodeName().equals("TradesVersion")) {
					info.updateFlag = firstChild.getNodeValue();
				} else if (child.getNodeName().equals("Version")) {
					info.minVersion = firstChild.getNodeValue();
				} else if (child.getNodeName().equals("NewVersion")) {
					info.popupFlag = firstChild.getNodeValue();
				} else if (child.getNodeName().equals("Authorize")) {
					info.downloadUrl = firstChild.getNodeValue();
				} else if (child.getNodeName().equals("IconImage")) {
					info.remark = firstChild.getNodeValue();
				} else if (child.getNodeName().equals("LargeImage")) {
					info.forceFlag = firstChild.getNodeValue();
				}
			}
		} catch (Exception e) {
			DebugLog.error("RD", "版本資訊解析錯誤");
			e.printStackTrace();
		}
		// Reached after a failure too, with whatever fields were set before it.
		return info;
	}

}
