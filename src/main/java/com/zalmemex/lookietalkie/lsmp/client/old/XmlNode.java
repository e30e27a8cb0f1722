/*
 * Parses an XML string into an eager tree of XmlNode objects. Each node holds its attributes by
 * name, its element children grouped by tag name in document order, and the joined text of its
 * whole subtree. The public constructor parses the string and checks the root tag, then the
 * private constructor recurses down every element. getChildren and getChild are the lookups, and
 * parse errors or a wrong root surface as RuntimeException from construction.
 */
package com.zalmemex.lookietalkie.lsmp.client.old;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public final class XmlNode {
   /**
    * Maps each attribute name to its value, both as strings.
    */
   private Map attributes;
   /**
    * Maps a tag name to a List of XmlNode in document order; a list is only stored once it has a
    * first node added.
    */
   private Map children;
   /**
    * Holds the text of this element and all its descendants, computed once at construction.
    */
   private String text;

   /**
    * Throws RuntimeException if the XML cannot be parsed or its root element is not named
    * rootName.
    */
   public XmlNode(String xml, String rootName) {
      this(parseRoot(xml, rootName));
   }

   private XmlNode(Element element) {
      this.attributes = new HashMap();
      this.children = new HashMap();
      element.getNodeName();
      this.text = this.readText(element);
      NamedNodeMap nodeAttributes = element.getAttributes();
      int attributeCount = nodeAttributes.getLength();

      for(int i = 0; i < attributeCount; ++i) {
         Node attribute = nodeAttributes.item(i);
         this.attributes.put(attribute.getNodeName(), attribute.getNodeValue());
      }

      NodeList childNodes = element.getChildNodes();
      int childCount = childNodes.getLength();

      for(int i = 0; i < childCount; ++i) {
         Node child = childNodes.item(i);
         // Text and comment nodes are not stored as children.
         if(child.getNodeType() == Node.ELEMENT_NODE) {
            String childName = child.getNodeName();
            XmlNode childNode = new XmlNode((Element)child);
            // Children sharing a name are appended to one list, so <r><a/><b/><a/></r> maps a to
            // two nodes and b to one.
            List sameNamed = (List)this.children.get(childName);
            if(sameNamed == null) {
               sameNamed = new ArrayList();
               this.children.put(childName, sameNamed);
            }

            sameNamed.add(childNode);
         }
      }

   }

   /**
    * Joins the values of all descendant text nodes depth-first, so nested element text is included
    * and comments and processing instructions are not. For example, <a>x<b>y</b>z</a> gives "xyz".
    */
   private String readText(Node node) {
      String result;
      if(node.getNodeValue() != null) {
         result = node.getNodeValue();
      } else {
         result = "";
      }

      NodeList childNodes = node.getChildNodes();

      for(int i = 0; i < childNodes.getLength(); ++i) {
         Node child = childNodes.item(i);
         result = result + (child instanceof Text ? child.getNodeValue() : "");
         // Only nodes that have children are recursed into, so an empty element adds nothing.
         if(childNodes.item(i).getChildNodes().getLength() > 0) {
            result = result + this.readText(childNodes.item(i));
         }
      }

      return result;
   }

   private static Element parseRoot(String xml, String rootName) {
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // Keep the parser from loading external entities
         try {
            // Parsers that lack this feature throw here; the exception is ignored so parsing still
            // goes ahead.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         } catch (ParserConfigurationException ignored) {
         }
         factory.setExpandEntityReferences(false);
         DocumentBuilder builder = factory.newDocumentBuilder();
         InputSource source = new InputSource();
         source.setCharacterStream(new StringReader(xml));
         Element root = builder.parse(source).getDocumentElement();
         // This exception is thrown inside the try, so the caller receives it wrapped as the cause
         // of another RuntimeException.
         if(!root.getNodeName().equals(rootName)) {
            throw new RuntimeException("not find root node: " + rootName);
         } else {
            return root;
         }
      } catch (Exception exception) {
         throw new RuntimeException(exception);
      }
   }

   /**
    * Returns null both when no child has the name and when several do; getChildren reaches
    * repeated elements.
    */
   public final XmlNode getChild(String name) {
      try {
         List matches = this.getChildren(name);
         XmlNode child = null;
         if(matches.size() == 1) {
            child = (XmlNode)matches.get(0);
         }

         return child;
      } catch (Exception exception) {
         throw sneakyThrow(new Exception());
      }
   }

   public final String getText() {
      return this.text;
   }

   /**
    * When children exist, the stored list itself is returned, so adding to or removing from it
    * changes this node; when none exist, each call returns a new empty list.
    */
   public final List getChildren(String name) {
      try {
         List matches = (List)this.children.get(name);
         if(matches == null) {
            matches = new ArrayList();
         }

         return matches;
      } catch (Exception exception) {
         throw sneakyThrow(new Exception());
      }
   }

   // Throws a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
