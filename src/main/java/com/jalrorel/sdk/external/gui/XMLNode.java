/*
 * Builds a tree of XMLNode objects from an XML stream with the kXML pull parser. parseXML moves to
 * the first start tag and hands off to parseNode, which recurses for each child element, links
 * every node to its parent and to the tree's top node, and fixes the children array at the
 * element's end tag. Nodes then offer name, attributes, text and children for reading.
 */
package com.jalrorel.sdk.external.gui;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Simple XML parser
 */
class XMLNode {
	private String name = null;
	private String text = null;
	private final Hashtable attributes = new Hashtable();
	private XMLNode nodeRoot = null;
	private XMLNode nodeParent = null;
	private XMLNode[] nodeChildren = null;

	private XMLNode(String name){
		this.name = name;
	}

	public XMLNode getRoot(){
		// The top node stores no root, so it returns itself.
		return (nodeRoot == null) ? this : nodeRoot;
	}

	public XMLNode getParent(){
		return nodeParent;
	}

	public Enumeration getChildren(){
		return new ObjectArrayEnumeration(nodeChildren);
	}

	public String getName(){
		return name;
	}

	public String getAttributeByName(String name){
		return (String) attributes.get(name);
	}

	public Hashtable getAttributes(){
		return attributes;
	}

	/**
	 * Comparing nodes is not supported.
	 * @throws RuntimeException always
	 */
	public boolean equals(Object object){
		throw new RuntimeException("XMLNode equals called");
	}

	public String getText(){
		return text;
	}

	/**
	 * Parse text in XML-format.
	 * @param inputStream text for parsing in XML-format
	 * @return root XML node with all sub-nodes or null on exception 
	 */
	public static final XMLNode parseXML(InputStream inputStream){
		XMLNode nodeRoot = null;
		try {
			KXmlParser p = new KXmlParser();
			p.setInput (inputStream, null);
			p.nextTag();
			// Any parse failure is printed and yields null rather than a partial tree.
			nodeRoot = parseNode(p, null);
		} catch (Throwable t){
			t.printStackTrace();
		}
		return nodeRoot;
	}

	/**
	 * Set root-node for current and all
	 * sub-nodes.
	 * @param nodeRoot node for setting
	 */
	private void setRoot (XMLNode nodeRoot){
		this.nodeRoot = nodeRoot;
		if (nodeChildren != null){
			for (int i=0; i<nodeChildren.length; i++){
				// Called while a node is being built, before its children exist, so it ends up
				// setting only that node's root.
				nodeChildren[i].setRoot(nodeRoot);
			}
		}
	}

	/**
	 * Parse one XML-node from parser.
	 * @return parsed xml-node
	 */
	private static final XMLNode parseNode(KXmlParser p, XMLNode parent) throws Exception {
		if (p.getEventType() != XmlPullParser.START_TAG){
			throw new IllegalArgumentException();
		}

		XMLNode node = new XMLNode(p.getName());
		Vector children = new Vector();
		node.nodeParent = parent;
		if (parent != null) {
			// The parent's root, or the parent itself when it is the top node, becomes this node's
			// root.
			node.setRoot(parent.nodeRoot == null ? parent : parent.nodeRoot);
		}
		for (int i=0; i<p.getAttributeCount(); i++){
			node.attributes.put(p.getAttributeName(i), p.getAttributeValue(i));
		}
		// Only the last text event is kept: for <a>x<b/>y</a> the text is "y", and whitespace-only
		// text after the last child resets it to "".
		loop: while (p.getEventType() != XmlPullParser.END_DOCUMENT) {
			XMLNode parsedChild = null;
			p.next();
			if (p.getEventType() == XmlPullParser.START_TAG){
				parsedChild = parseNode (p, node);
				children.addElement(parsedChild);
			} else	if (p.getEventType() == XmlPullParser.TEXT){
				if (p.isWhitespace()) {
					node.text = "";
				} else {
					node.text = p.getText();
				}
			} else	if (p.getEventType() == XmlPullParser.END_TAG){
				// The children array is set only at this element's end tag; if the document ends
				// first, nodeChildren stays null.
				int res = children.size();
				XMLNode[] ar = new XMLNode[res];
				for(int i=0; i<res; i++){
					ar[i] = (XMLNode)children.elementAt(i);
				}
				node.nodeChildren = ar;
				break loop;
			}
		}
		return node;
	}

	public String getXMLTag(){
		// Attributes appear in Hashtable order and unescaped; toString returns this same string.
		Enumeration enu = attributes.keys();
		String att = "";
		while (enu.hasMoreElements()){
			String key = (String) enu.nextElement();
			att += key + "=\"" + ((String)attributes.get(key)) + "\" ";
		}
		return "{XMLNode <" + name + " " + att + ">" + text + "</" + name + ">}";
	}

	public String toString(){
		return getXMLTag();
	}
}
