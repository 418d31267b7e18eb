/*
 * Parses a login reply XML document, given as a string or a file, into one LoginInfoAuthData that
 * is built on construction and exposed through getAuthData. load builds a DOM tree, and parseRoot
 * walks the root's children: Market_Block_List descends through each Market_Block into one
 * LoginAuthorization per service, whose Data_Block_List maps each Auth_Section_ID to its list of
 * setting items; News_Data_List feeds service IDs; any other element named after a
 * LoginInfoAuthDataEnum value is stored as text. Every level skips nodes that have no first child.
 * Parse failures are logged and leave the data empty.
 */
package com.midero.aBkManager.request.LoginAuth;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.log.DebugLog;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML Parser - 解析Login之回報資訊
 */
public class LoginAuthParser {
	/**
	 * Created afresh in load before parsing, so getAuthData returns a non-null object even when
	 * the XML cannot be read.
	 */
	private LoginInfoAuthData authData;

	// ----- functions ----- //
	public LoginAuthParser(File file) {
		load(null, file);
	}
	
	public LoginAuthParser(String content) {
		load(content, null);
	}
	
	/**
	 * Builds one LoginItem per Auth_Section_Setting_Block, taking its trimmed text as the setting
	 * and its optional QM attribute; elements with other names are ignored.
	 */
	private ArrayList<auth.LoginItem> parseSettingBlocks(NodeList subNodes) {
		ArrayList<auth.LoginItem> blocks = new ArrayList<auth.LoginItem>();
		for ( int j = 0; j < subNodes.getLength(); j++ ) {
			Node subNode = subNodes.item(j);
			if (null == subNode.getFirstChild())
				continue;
			
			String nodeName = subNode.getNodeName();
			String value = subNode.getFirstChild().getNodeValue().trim();
			if ( nodeName.equals("Auth_Section_Setting_Block") ) {
				auth.LoginItem item = new auth.LoginItem();
				item.setSetting(value);
				if (subNode.hasAttributes()) {
					NamedNodeMap attrs = subNode.getAttributes();
					Node temp = attrs.getNamedItem("QM");
					if (null != temp)
						item.setQm(temp.getNodeValue().trim());
				}
				blocks.add(item);
			}
		}
		return blocks;
	}
	
	/**
	 * Every Data_Block writes into this one map, so a section ID repeated in a later Data_Block
	 * replaces the earlier list.
	 */
	private HashMap<String, ArrayList<auth.LoginItem>> parseDataBlocks(NodeList subNodes) {
		HashMap<String, ArrayList<auth.LoginItem>> dataBlocks = new HashMap<String, ArrayList<auth.LoginItem>>();
		for ( int i = 0; i < subNodes.getLength(); i++ ) {
			Node node = subNodes.item(i);
			if (null == node.getFirstChild())
				continue;
			
			String nodeName = node.getNodeName();
			if ( nodeName.equals("Data_Block") ) {
				NodeList nextNodes = node.getChildNodes();
				parseSectionBlock(nextNodes, dataBlocks);
			}
		}
		return dataBlocks;
	}
	
	private void parseRoot(Document document) {
		// Takes the document's first child as the root; each recognised child below it is
		// dispatched by name.
		Node root = document.getChildNodes().item(0);
		NodeList subNodes = root.getChildNodes();
		for ( int i = 0; i < subNodes.getLength(); i++ ) {
			Node subNode = subNodes.item(i);
			if (null == subNode.getFirstChild())
				continue;
			
			String nodeName = subNode.getNodeName();
			if ( nodeName.equals("Market_Block_List") ) {
				NodeList nextNodes = subNode.getChildNodes();
				parseMarketBlockList(nextNodes);
			}
			else if ( nodeName.equals("News_Data_List") ) {
				NodeList nextNodes = subNode.getChildNodes();
				parseNewsList(nextNodes);
			}
			else {
				// Matched by exact, case-sensitive name, and unknown names are dropped.
				// News_Data_List is also an enum value, but the branch above catches it first, so
				// it is never stored here.
				LoginInfoAuthData.LoginInfoAuthDataEnum infoKey =
						LoginInfoAuthData.LoginInfoAuthDataEnum.convertToType(nodeName);
				if ( null != infoKey ) {
					String content = subNode.getFirstChild().getNodeValue().trim();
					authData.putInfo(infoKey, content);
				}
			}
		}
	}
	
	private Document buildDocument(String content, File file) {
		// Returns null when given nothing; if both arguments are given, only the string is parsed.
		if ( null == content && null == file )
			return null;
		
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		// keep external entities and DTDs out of the parse where the parser supports it
		try {
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder = null;
		try {
			builder = domFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			DebugLog.logException("RDLog", e);
			return null;
		}
		
		Document document = null;
		if (null != content) {
			try {
				// getBytes() encodes with the platform default charset, so the bytes handed to the
				// parser depend on that charset.
				document = builder.parse(new ByteArrayInputStream(content.getBytes()));
			} catch (SAXException e) {
				DebugLog.logException("RDLog", e);
				return null;
			} catch (IOException e) {
				DebugLog.logException("RDLog", e);
				return null;
			}
		} else if (null != file) {
			try {
				document = builder.parse(file);
			} catch (SAXException e) {
				// A SAXException from a file is logged without returning, but document is still
				// null, so the result is null either way.
				DebugLog.logException("RDLog", e);
			} catch (IOException e) {
				DebugLog.logException("RDLog", e);
				return null;
			}
		}
		
		return document;
	}
	
	private void load(String content, File file) {
		authData = new LoginInfoAuthData();
		
		Document document = buildDocument(content, file);
		
		if ( null != document )
			parseRoot(document);
	}
	
	/**
	 * Pairs each Auth_Section_ID with the setting list that follows it and writes the pair into
	 * the shared map; for children ID A, list L1, ID B, list L2, the map gains A→L1 and B→L2.
	 * block is not reset after a put, so an ID that is the last sibling is stored with the most
	 * recent list, or with null if no list came before it.
	 */
	private void parseSectionBlock(
			NodeList subSubNodes, HashMap<String, ArrayList<auth.LoginItem>> dataBlocks) {
		String key = null;
		ArrayList<auth.LoginItem> block = null;
		
		for ( int k = 0; k < subSubNodes.getLength(); k++ ) {
			Node subSubNode = subSubNodes.item(k);
			if (null == subSubNode.getFirstChild())
				continue;
			
			String sectionNodeName = subSubNode.getNodeName();
			if ( sectionNodeName.equals("Auth_Section_ID") ) {
				key = subSubNode.getFirstChild().getNodeValue().trim();

				// Waits for the following list unless this ID is the last sibling.
				if (null != subSubNode.getNextSibling())
					continue;
			}
			else if ( sectionNodeName.equals("Auth_Section_Setting_Block_List") ) {
				NodeList nextNodes = subSubNode.getChildNodes();
				block = parseSettingBlocks(nextNodes);

				if (null == key)
					continue;
			}
			else
				continue;
			
			dataBlocks.put(key, block);
			key = null;
		}
	}
	
	/**
	 * The block is added when the last sibling is reached, whether or not that sibling has
	 * content. Fields are set in document order.
	 */
	private void parseServiceBlock(NodeList subNodes) {
		LoginAuthorization authBlock = new LoginAuthorization();
		
		for ( int i = 0; i < subNodes.getLength(); i++ ) {
			Node subNode = subNodes.item(i);
			// If the last sibling is childless, the block is added here; otherwise the check after
			// the field branches adds it, so each block is added exactly once.
			if (null == subNode.getFirstChild()) {
				if (null == subNode.getNextSibling())
					authData.addBlock(authBlock);
				continue;
			}
			
			String nodeName = subNode.getNodeName();
			// The Service_ID text becomes the block's raw status, which addBlock requires to be
			// non-empty and uses for the map key.
			if ( nodeName.equals("Service_ID") ) {
				String content = subNode.getFirstChild().getNodeValue().trim();
				authBlock.setRawStatus(content);
			}
			else if ( nodeName.equals("Data_Block_Setting") ) {
				String content = subNode.getFirstChild().getNodeValue().trim();
				authBlock.setLoginType(content);
			}
			else if ( nodeName.equals("Data_Block_List") ) {
				NodeList nextNodes = subNode.getChildNodes();
				HashMap<String, ArrayList<auth.LoginItem>> dataBlockList =
						parseDataBlocks(nextNodes);
				authBlock.setItemsByCode(dataBlockList);
			}
			
			if (null == subNode.getNextSibling()) {
				authData.addBlock(authBlock);
			}
		}
	}
	
	private void parseMarketBlockList(NodeList subNodes) {
		for ( int i = 0; i < subNodes.getLength(); i++ ) {
			Node node = subNodes.item(i);
			if (null == node.getFirstChild())
				continue;
				
			String nodeName = node.getNodeName();
			if ( nodeName.equals("Market_Block") ) {
				NodeList nextNodes = node.getChildNodes();
				parseServiceBlock(nextNodes);
			}
		}
	}
	
	/**
	 * Every child with text is treated as a service ID, whatever its element name; non-numeric
	 * values are dropped by addServiceId.
	 */
	private void parseNewsList(NodeList subNodes) {
		for ( int i = 0; i < subNodes.getLength(); i++ ) {
			Node subNode = subNodes.item(i);
			if (null == subNode.getFirstChild())
				continue;
			
			String content = subNode.getFirstChild().getNodeValue().trim();
			authData.addServiceId(content);
		}
	}
	
	public LoginInfoAuthData getAuthData() {
		return this.authData;
	}
}
