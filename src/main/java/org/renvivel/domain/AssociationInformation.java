/*
 * Holds a tree of association records (a category, a main or auxiliary type, a completeness flag,
 * files mapped to categories, text messages and nested associations) and converts it to and from
 * XML. fromXML parses a string and hands the first document node to fromNode, which reads the
 * attributes and the three child lists and recurses into nested association elements. toXML builds
 * a fresh DOM through appendToXMLTree, which writes the same element and attribute names that
 * fromNode reads, then serializes it pretty-printed as UTF-8. getAllFiles flattens the file maps
 * of the whole tree.
 */
package org.renvivel.domain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

public class AssociationInformation {

	// XML Keywords
	private static final String ASSOCIATION_INFORMATION_KW = "association";
	private static final String INPUT_FILES_KW = "mainFiles";
	private static final String MESSAGES_KW = "messages";
	private static final String MESSAGE_KW = "message";
	private static final String FILE_KW = "file";
	private static final String COMPLETE_KW = "complete";
	private static final String ASSOCIATED_FILES_KW = "associatedFiles";
	private static final String NAME_KW = "name";
	private static final String CATEGORY_KW = "category";
	private static final String TYPE_KW = "type";
	private static final String TEXT_KW = "text";
	private static final String MAIN_KW = "main";
	private static final String AUXILIARY_KW = "auxiliary";
	
	private boolean auxiliary;
	
	
	private String category;
	
	/**
	 * Maps file name to category; being a TreeMap, names stay sorted, so the XML lists files
	 * alphabetically and a repeated name keeps only one entry.
	 */
	private SortedMap<String, String > inputFiles = new TreeMap<String, String > ();

	/**
	 * New instances start complete, but parsing sets this from the attribute, so an element
	 * without it comes back incomplete.
	 */
	private boolean complete = true;

	private List<String> messages = new ArrayList<String>();

	private List<AssociationInformation> associations = new ArrayList<AssociationInformation>();

	
	public static AssociationInformation fromXML(String content) throws SAXException, IOException, ParserConfigurationException {

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Reject DTDs so that external entities cannot be resolved
		docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		docFactory.setXIncludeAware(false);
		docFactory.setExpandEntityReferences(false);

        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new ByteArrayInputStream(content.getBytes()));
		
		// Expects the association element to be the document's first child node, since fromNode
		// casts it straight to Element.
		Node assocInfo = doc.getFirstChild();
		
		return fromNode(assocInfo);
	}
	
	private static AssociationInformation fromNode(Node root) throws SAXException {
		
		AssociationInformation info = new AssociationInformation();
		// Only the exact attribute value "true" counts; a missing attribute reads as an empty
		// string and so gives false.
		boolean complete = ((Element)root).getAttribute(COMPLETE_KW).equals(Boolean.toString(true));
		info.setComplete(complete);
		// Any type value other than "auxiliary", including a missing one, yields a main
		// association.
		info.setAuxiliary(((Element)root).getAttribute(TYPE_KW).equals(AUXILIARY_KW));
		info.setCategory(((Element)root).getAttribute(CATEGORY_KW));

		SortedMap<String, String> rawFiles = new TreeMap<String, String > ();
		List<String> messages = new ArrayList<String>();
		List<AssociationInformation> associationsInfo = new ArrayList<AssociationInformation>();
		
		NodeList children = root.getChildNodes();
		// Children whose names match none of the three list names, such as whitespace text nodes
		// between elements, are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			String name = node.getNodeName();
			
			if (name.equals(INPUT_FILES_KW)) {
				NodeList files = node.getChildNodes();
				for (int j = 0; j < files.getLength(); j++) {
					Node fileNode = files.item(j);
					if (fileNode.getNodeName().equals(FILE_KW)) {
						Element elem = (Element)fileNode;
						// When two file elements share a name, the later one's category replaces
						// the earlier one in the map.
						rawFiles.put(elem.getAttribute(NAME_KW), elem.getAttribute(CATEGORY_KW));
					}
				}				
			} else if (name.equals(MESSAGES_KW)) {
				NodeList files = node.getChildNodes();
				for (int j = 0; j < files.getLength(); j++) {
					Node fileNode = files.item(j);
					if (fileNode.getNodeName().equals(MESSAGE_KW)) {
						Element elem = (Element) fileNode;
						messages.add(elem.getAttribute(TEXT_KW));
					}
				}				
			} else if (name.equals(ASSOCIATED_FILES_KW)) {

				NodeList associations = node.getChildNodes();
				for (int j = 0; j < associations.getLength(); j++) {
					Node asso = associations.item(j);
					String nodeName = asso.getNodeName();
					if (nodeName.equals(ASSOCIATION_INFORMATION_KW)) {
						// Recursion builds each nested association as its own fully parsed object,
						// so depth is limited only by the XML.
						associationsInfo.add(fromNode(asso));
					}
				}				
			}
		}

		// Collections are filled locally and installed at the end, replacing the defaults the
		// constructor created.
		info.setInputFiles(rawFiles);
		info.setMessages(messages);
		info.setAssociations(associationsInfo);
		
		return info;
	}
	
	public String toXML(boolean full) throws ParserConfigurationException {
        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();        
        DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
        Document doc = docBuilder.newDocument();
        // Passing a null parent makes appendToXMLTree create the document element itself.
        appendToXMLTree(doc, null, full);
        
        DOMImplementationLS domImpl = (DOMImplementationLS) doc.getImplementation().getFeature("LS", "3.0");
        
        OutputStream os = new ByteArrayOutputStream();
        
        LSOutput lso = domImpl.createLSOutput();
        lso.setEncoding("UTF-8");
        lso.setByteStream(os);
        LSSerializer lss = domImpl.createLSSerializer();
        
        // Pretty printing only adds whitespace, which fromNode ignores because it matches children
        // by name.
        lss.getDomConfig().setParameter("format-pretty-print",Boolean.TRUE);
        lss.write(doc, lso);
        
        return os.toString();
	}
	
	/**
	 * Returns the parent it was given, or the new document element when that was null, not the
	 * element it created for this association.
	 */
	private Element appendToXMLTree(Document doc, Element root, boolean full) {
    	
    	Element assocInfo;
    	
    	if (root == null) {
    		root = doc.createElement(ASSOCIATION_INFORMATION_KW);
    		doc.appendChild(root);
    		assocInfo = root;
    	} else {
        	assocInfo = doc.createElement(ASSOCIATION_INFORMATION_KW);
    		root.appendChild(assocInfo);        		
    	}
    	
        // Set the attributes
        assocInfo.setAttribute(COMPLETE_KW, isComplete().toString());
        assocInfo.setAttribute(CATEGORY_KW, getCategory());
        assocInfo.setAttribute(TYPE_KW, isAuxiliary() ? AUXILIARY_KW : MAIN_KW);
        
    	{
	    	// Each list container is written even when empty, so parsing the output gives empty
	    	// lists rather than leaving any child collection out.
	    	Element list = doc.createElement(INPUT_FILES_KW);
	    	assocInfo.appendChild(list);
	    	
	    	for (String dpId : getInputFiles().keySet()) {    		
	    		Element child = doc.createElement(FILE_KW);
	    		child.setAttribute(NAME_KW, dpId);
	    		child.setAttribute(CATEGORY_KW, getInputFiles().get(dpId));
	    		list.appendChild(child);
	    	}	
    	}
    	
    	{
    		Element list2 = doc.createElement(MESSAGES_KW);
    		assocInfo.appendChild(list2);
    		
    		for (String msg : getMessages()) {
    			Element child = doc.createElement(MESSAGE_KW);
    			child.setAttribute(TEXT_KW, msg);
    			list2.appendChild(child);    			
    		}
    	}
    	
    	{
    		Element associations = doc.createElement(ASSOCIATED_FILES_KW);
    		assocInfo.appendChild(associations);
    		
    		for (AssociationInformation info : getAssociations()) {
    			// Children append themselves under the shared associatedFiles element, reproducing
    			// the nesting that fromNode walks.
    			info.appendToXMLTree(doc, associations, full);
    		}
    	}
    	return root;
    }
	
	
	/**
	 * Returns the live map, so changes through it alter this object and its XML.
	 */
	public SortedMap<String, String> getInputFiles() {
		return inputFiles;
	}
	public void setInputFiles(SortedMap<String, String> inputFiles) {
		this.inputFiles = inputFiles;
	}
	public Boolean isComplete() {
		return complete;
	}
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	/**
	 * Returns the live list; addMessage appends to this same list.
	 */
	public List<String> getMessages() {
		return messages;
	}
	public void setMessages(List<String> messages) {
		this.messages = messages;
	}
	public List<AssociationInformation> getAssociations() {
		return associations;
	}
	public void setAssociations(List<AssociationInformation> associations) {
		this.associations = associations;
	}
	
    public static AssociationInformation fromString(String content) throws SAXException, IOException, ParserConfigurationException, JSONException {
    	return fromXML(content);
    }
    
	@Override
	public String toString() {
		try {
			// Any ParserConfigurationException is rethrown unchecked, since toString cannot
			// declare it.
			return toXML(true);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Recursively collect the files of this association and of all its children
	public SortedMap<String, String> getAllFiles() {
		
		// Copies this object's map first, then merges each child's flattened files over it, so for
		// a name in both, the nested category wins: own {a: X} plus child {a: Y} gives {a: Y}.
		SortedMap<String, String> retVal = new TreeMap<String, String>(getInputFiles());
		for (AssociationInformation info : getAssociations()) {
			retVal.putAll(info.getAllFiles());
		}
		
		return retVal;
	}

	public void addMessage(String message) {
		getMessages().add(message);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Combines associations, completeness, files, messages and category; the auxiliary flag takes
	 * no part, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((associations == null) ? 0 : associations.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (complete ? 1231 : 1237);
		result = prime * result
				+ ((inputFiles == null) ? 0 : inputFiles.hashCode());
		result = prime * result
				+ ((messages == null) ? 0 : messages.hashCode());
		result = prime * result
				+ ((category == null) ? 0 : category.hashCode());
		return result;
	}

	/**
	 * Compares the same five fields as hashCode, so two records differing only in the auxiliary
	 * flag are equal; nested associations compare recursively through List.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AssociationInformation other = (AssociationInformation) obj;
		if (associations == null) {
			if (other.associations != null) {
				return false;
			}
		} else if (!associations.equals(other.associations)) {
			return false;
		}
		if (complete != other.complete) {
			return false;
		}
		if (inputFiles == null) {
			if (other.inputFiles != null) {
				return false;
			}
		} else if (!inputFiles.equals(other.inputFiles)) {
			return false;
		}
		if (messages == null) {
			if (other.messages != null) {
				return false;
			}
		} else if (!messages.equals(other.messages)) {
			return false;
		}
		if (category == null) {
			if (other.category != null) {
				return false;
			}
		} else if (!category.equals(other.category)) {
			return false;
		}
		return true;
	}

	public boolean isAuxiliary() {
		return auxiliary;
	}

	public void setAuxiliary(boolean auxiliary) {
		this.auxiliary = auxiliary;
	}


	
}
