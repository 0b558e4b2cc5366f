/*
 * Wraps a dom4j Document parsed from a file path or an XML string, and offers XPath lookups on it
 * plus static helpers that work on any Element or Document. Parsing goes through newSecureReader,
 * which turns off external entities and external DTD loading. A parse error prints the stack trace
 * and leaves a null document, and the instance lookups then throw NullPointerException.
 * Single-element lookups return the first XPath match or null, and most text and attribute helpers
 * fall back to "".
 */
package cn.dalvaro.dreamweb.util;

import java.io.File;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlUtil {
	public final static String TYPE_FILE = "0";// 从文件(包含完全路径)读取XML
	public final static String TYPE_STR = "1";// 从字符串读取XML

	private Document document; // XML Document

	/**
	 * 构造函数
	 * @param configName
	 * @param type
	 */
	public XmlUtil(String configName, String type) {
		// A type other than TYPE_FILE or TYPE_STR leaves document null.
		if (TYPE_FILE.equals(type)) { // 文件
			this.document = createFromFile(configName);

		} else if (TYPE_STR.equals(type)) { // 字符串
			this.document = createFromString(configName);

		}
	}

	/**
	 * 构造函数
	 * @param document
	 */
	public XmlUtil(Document document) {
		this.document = document;
	}

	/**
	 * 获取新的XML Document
	 */
	public static Document getNewDocument() {
		return DocumentHelper.createDocument();
	}

	/**
	 * 创建不解析外部实体的SAXReader
	 */
	private static SAXReader newSecureReader() {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// 解析器不支持这些特性时沿用默认设置
		}
		return reader;
	}

	/**
	 * 从文件中获得XML Document
	 */
	public static Document createFromFile(String fileName) {
		try {
			SAXReader reader = newSecureReader();
			return reader.read(new File(fileName));
		} catch (DocumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 从字符串中获取XML Document
	 */
	public static Document createFromString(String sXML) {
		try {
			return newSecureReader().read(new StringReader(sXML));
		} catch (DocumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取给定XML元素下面的指定XPATH的第一个元素
	 * @param e
	 * @param sPath
	 * @return
	 */
	public static Element selectSingleElement(Element e, String sPath) {
		// The XPath is evaluated twice, once to test and once to fetch. The cast throws
		// ClassCastException if the first match is not an element, such as an attribute or text
		// node.
		if (e.selectNodes(sPath).isEmpty()) {
			return null;
		} else {
			return (Element) e.selectNodes(sPath).get(0);
		}
	}

	/**
	 * 获取给定XML元素下面的指定XPATH的第一个元素属性值
	 * @param e
	 * @param sPath
	 * @param attribute
	 * @return
	 */
	public static String selectSingleElementAttribute(Element e, String sPath, String attribute) {
		// Returns null when nothing matches, and also when the matched element lacks the
		// attribute, since dom4j's attributeValue returns null for an absent attribute.
		if (e.selectNodes(sPath).isEmpty()) {
			return null;
		} else {
			Element element = (Element) e.selectNodes(sPath).get(0);
			if (element != null) {
				return element.attributeValue(attribute);
			} else {
				return "";
			}
		}
	}

	/**
	 * 获取整个XML下面的指定XPATH的第一个元素
	 * @param doc
	 * @param sPath
	 * @return
	 */
	public static Element selectSingleElement(Document doc, String sPath) {
		if (doc.selectNodes(sPath).isEmpty()) {
			return null;
		} else {
			return (Element) doc.selectNodes(sPath).get(0);
		}
	}

	/**
	 * 获取给定XML元素下面的指定XPATH的所有元素，无匹配时返回null
	 * @param e
	 * @param sPath
	 * @return
	 */
	public static List<Element> selectSingleElements(Element e, String sPath) {
		// Unlike getElementsOfXpath, which returns the possibly empty list as is, this returns
		// null when nothing matches, so callers must check for null.
		if (e.selectNodes(sPath).isEmpty()) {
			return null;
		} else {
			return e.selectNodes(sPath);
		}
	}

	/**
	 * 获取参数值（节点值）
	 * 
	 * @param attrXPath
	 * @return
	 */
	public String getConfigValue(String attrXPath) {
		// Stays "" when nothing matches, which callers cannot tell apart from a matched element
		// with empty text.
		String result = "";

		Element element = selectSingleElement(this.document, attrXPath);
		if (element != null) {
			result = element.getText();
		}

		return result;
	}
	
	/**
	 * Does not use the held document; a null element throws NullPointerException.
	 */
	public String getElementText(Element element){
		return element.getText();
	}

	/**
	 * 获取某个属性值
	 * @param attrXPath
	 * @param attribute
	 * @return
	 */
	public String getElementAttribute(String attrXPath, String attribute) {
		Element element = selectSingleElement(this.document, attrXPath);
		return getElementAttribute(element, attribute);
	}

	/**
	 * 获取某个属性值
	 * @param element
	 * @param attribute
	 * @return
	 */
	public static String getElementAttribute(Element element, String attribute) {
		// A null element yields "", but an element present without the attribute yields null.
		String result = "";
		if (element != null) {
			result = element.attributeValue(attribute);
		}

		return result;
	}

	/**
	 * 获取指定的元素
	 * @param attrXPath
	 * @return
	 */
	public Element getElementByAttrXpath(String attrXPath) {
		return selectSingleElement(this.document, attrXPath);
	}

	/**
	 * 获取给定路径的所有结点
	 * @param attrXPath
	 * @return
	 */
	public List<Element> getElementsOfXpath(String attrXPath) {
		return this.document.selectNodes(attrXPath);
	}

	/**
	 * 获取给定路径的所有结点
	 * @param element
	 * @param attrXPath
	 * @return
	 */
	public static List<Element> getElementsOfElementXpath(Element element, String attrXPath) {
		return element.selectNodes(attrXPath);
	}

	/**
	 * 获取值（XPATH）
	 * 
	 * @param element
	 * @param attrXpath
	 * @return
	 */
	public static String getElementPathValue(Element element, String attrXpath) {
		// A null element and an XPath with no match both give "".
		String result = "";
		if (element != null) {
			Element tempElement = XmlUtil.selectSingleElement(element, attrXpath);
			if (tempElement != null) {
				result = tempElement.getText();
			}
		}

		return result;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Replaces the held document, and every later instance lookup reads the new one.
	 */
	public void setDocument(Document document) {
		this.document = document;
	}

}
