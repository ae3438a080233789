/*
 * Reads an XML document from a stream and copies the text of selected top-level elements into a
 * string map keyed by element name. parseXml builds a DOM tree and walks only the root element's
 * direct children. For each element whose name is in a fixed list, it stores the value of that
 * element's first child node. Names not in the list are dropped, and a repeated name keeps the
 * last value seen. Any exception during parsing stops the walk, and the map built so far is
 * returned, so a parse failure gives a partial or empty map instead of a thrown exception.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class has no fields, so each parseXml call starts from a fresh map and calls share no state.
 */
public class ParseXmlService {


    /**
     * Exceptions raised inside the body are caught there, so parse errors do not reach the caller
     * through the declared throws clause.
     */
    public HashMap<String, String> parseXml(InputStream in) throws Exception {
        // Created before the try block so it can still be returned after an exception, holding
        // whatever entries were added before the failure.
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // If the factory rejects the feature, it keeps its default DOCTYPE handling and
            // parsing goes on.
            try {
                // refuse DOCTYPE declarations so external entities cannot be resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            DocumentBuilder db;
            db = factory.newDocumentBuilder();
            // With the feature enabled, a document that contains a DOCTYPE declaration makes parse
            // throw, and the outer catch then returns an empty map because nothing has been added
            // yet.
            Document doc = db.parse(in);
            Element element = doc.getDocumentElement();
            // Only direct children of the root are visited, so for
            // <root><version>3</version><x><url>u</url></x></root> the result is just version=3
            // and the nested url is never seen.
            NodeList nodeList = element.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // Whitespace text and comments between tags are child nodes too and are skipped by
                // this check.
                if (node.getNodeType() == Node.ELEMENT_NODE) {// 如果节点类型为元素节点
                    Element childElement = (Element) node;
                    // Names are compared case-sensitively, so <Version> matches no branch. Each
                    // branch stores the value of the first child node, which for
                    // <version>2.1</version> is the text 2.1. If an element has no children,
                    // getFirstChild returns null and the next call throws, which ends the whole
                    // loop through the outer catch.
                    if ("version".equals(childElement.getNodeName())) {
                        // HashMap.put replaces an earlier entry, so if <version>1</version> comes
                        // before <version>2</version>, the map ends with version=2.
                        hashMap.put("version", childElement.getFirstChild().getNodeValue());
                    } else if ("versionStudio".equals(childElement.getNodeName())) {
                        hashMap.put("versionStudio", childElement.getFirstChild().getNodeValue());
                    } else if ("name".equals(childElement.getNodeName())) {
                        hashMap.put("name", childElement.getFirstChild().getNodeValue());
                    } else if ("url".equals(childElement.getNodeName())) {
                        // If the first child is itself an element, as in <url><a/></url>, its DOM
                        // node value is null, so null is stored under the key.
                        hashMap.put("url", childElement.getFirstChild().getNodeValue());
                    } else if ("updatestr".equals(childElement.getNodeName())) {
                        hashMap.put("updatestr", childElement.getFirstChild().getNodeValue());
                    } else if ("versionname".equals(childElement.getNodeName())) {
                        hashMap.put("versionname", childElement.getFirstChild().getNodeValue());
                    } else if ("mregendts".equals(childElement.getNodeName())) {
                        hashMap.put("mregendts", childElement.getFirstChild().getNodeValue());
                    } else if ("goumaitaocan".equals(childElement.getNodeName())) {
                        hashMap.put("goumaitaocan", childElement.getFirstChild().getNodeValue());
                    } else if ("mapkeystr".equals(childElement.getNodeName())) {
                        hashMap.put("mapkeystr", childElement.getFirstChild().getNodeValue());
                    } else if ("mapkeystrA".equals(childElement.getNodeName())) {
                        hashMap.put("mapkeystrA", childElement.getFirstChild().getNodeValue());
                    } else if ("mapkeystrB".equals(childElement.getNodeName())) {
                        hashMap.put("mapkeystrB", childElement.getFirstChild().getNodeValue());
                    } else if ("mapkeystrC".equals(childElement.getNodeName())) {
                        hashMap.put("mapkeystrC", childElement.getFirstChild().getNodeValue());
                    } else if ("jiepaiqi".equals(childElement.getNodeName())) {
                        hashMap.put("jiepaiqi", childElement.getFirstChild().getNodeValue());
                    } else if ("gongjuzhongxin".equals(childElement.getNodeName())) {
                        hashMap.put("gongjuzhongxin", childElement.getFirstChild().getNodeValue());
                    } else if ("huaweiurl".equals(childElement.getNodeName())) {
                        hashMap.put("huaweiurl", childElement.getFirstChild().getNodeValue());
                    } else if ("upio".equals(childElement.getNodeName())) {
                        hashMap.put("upio", childElement.getFirstChild().getNodeValue());
                    } else if ("buyio".equals(childElement.getNodeName())) {
                        hashMap.put("buyio", childElement.getFirstChild().getNodeValue());
                    } else if ("novipstr".equals(childElement.getNodeName())) {
                        hashMap.put("novipstr", childElement.getFirstChild().getNodeValue());
                    } else if ("novipstr2".equals(childElement.getNodeName())) {
                        hashMap.put("novipstr2", childElement.getFirstChild().getNodeValue());
                    } else if ("novipstr3".equals(childElement.getNodeName())) {
                        hashMap.put("novipstr3", childElement.getFirstChild().getNodeValue());
                    } else if ("novipint".equals(childElement.getNodeName())) {
                        hashMap.put("novipint", childElement.getFirstChild().getNodeValue());
                    } else if ("novipadd".equals(childElement.getNodeName())) {
                        hashMap.put("novipadd", childElement.getFirstChild().getNodeValue());
                    } else if ("autoreustr".equals(childElement.getNodeName())) {
                        hashMap.put("autoreustr", childElement.getFirstChild().getNodeValue());
                    } else if ("autoreustr2".equals(childElement.getNodeName())) {
                        hashMap.put("autoreustr2", childElement.getFirstChild().getNodeValue());
                    } else if ("NewAppWidget".equals(childElement.getNodeName())) {
                        hashMap.put("NewAppWidget", childElement.getFirstChild().getNodeValue());
                    } else if ("BuyUsersLanterns".equals(childElement.getNodeName())) {
                        hashMap.put("BuyUsersLanterns", childElement.getFirstChild().getNodeValue());
                    } else if ("gg".equals(childElement.getNodeName())) {
                        hashMap.put("gg", childElement.getFirstChild().getNodeValue());
                    } else if ("tuijianma".equals(childElement.getNodeName())) {
                        hashMap.put("tuijianma", childElement.getFirstChild().getNodeValue());
                    } else if ("tuijianmashekou".equals(childElement.getNodeName())) {
                        hashMap.put("tuijianmashekou", childElement.getFirstChild().getNodeValue());
                    } else if ("huaweiadid".equals(childElement.getNodeName())) {
                        // Unlike the other branches, a failure while reading this element's value
                        // is handled locally. An empty <huaweiadid/>, for example, stores an empty
                        // string, and the loop goes on to later siblings instead of stopping.
                        try {
                            hashMap.put("huaweiadid", childElement.getFirstChild().getNodeValue());
                        } catch (Exception E) {
                            hashMap.put("huaweiadid", "");
                        }

                    } else if ("huaweiadok".equals(childElement.getNodeName())) {
                        hashMap.put("huaweiadok", childElement.getFirstChild().getNodeValue());
                    } else if ("huaweiadstr".equals(childElement.getNodeName())) {
                        hashMap.put("huaweiadstr", childElement.getFirstChild().getNodeValue());
                    } else if ("gg1tx".equals(childElement.getNodeName())) {
                        hashMap.put("gg1tx", childElement.getFirstChild().getNodeValue());
                    } else if ("gg1txcolor".equals(childElement.getNodeName())) {
                        hashMap.put("gg1txcolor", childElement.getFirstChild().getNodeValue());
                    } else if ("gg1txsizp".equals(childElement.getNodeName())) {
                        hashMap.put("gg1txsizp", childElement.getFirstChild().getNodeValue());
                    } else if ("gg1txh".equals(childElement.getNodeName())) {
                        hashMap.put("gg1txh", childElement.getFirstChild().getNodeValue());
                    } else if ("gg1txclick".equals(childElement.getNodeName())) {
                        hashMap.put("gg1txclick", childElement.getFirstChild().getNodeValue());
                    } else if ("gg2tx".equals(childElement.getNodeName())) {
                        hashMap.put("gg2tx", childElement.getFirstChild().getNodeValue());
                    } else if ("gg2txcolor".equals(childElement.getNodeName())) {
                        hashMap.put("gg2txcolor", childElement.getFirstChild().getNodeValue());
                    } else if ("gg2txsizp".equals(childElement.getNodeName())) {
                        hashMap.put("gg2txsizp", childElement.getFirstChild().getNodeValue());
                    } else if ("gg2txh".equals(childElement.getNodeName())) {
                        hashMap.put("gg2txh", childElement.getFirstChild().getNodeValue());
                    } else if ("gg2txclick".equals(childElement.getNodeName())) {
                        hashMap.put("gg2txclick", childElement.getFirstChild().getNodeValue());
                    } else if ("gg3tx".equals(childElement.getNodeName())) {
                        hashMap.put("gg3tx", childElement.getFirstChild().getNodeValue());
                    } else if ("gg3txcolor".equals(childElement.getNodeName())) {
                        hashMap.put("gg3txcolor", childElement.getFirstChild().getNodeValue());
                    } else if ("gg3txsizp".equals(childElement.getNodeName())) {
                        hashMap.put("gg3txsizp", childElement.getFirstChild().getNodeValue());
                    } else if ("gg3txh".equals(childElement.getNodeName())) {
                        hashMap.put("gg3txh", childElement.getFirstChild().getNodeValue());
                    } else if ("gg3txclick".equals(childElement.getNodeName())) {
                        hashMap.put("gg3txclick", childElement.getFirstChild().getNodeValue());
                    } else if ("sqlip".equals(childElement.getNodeName())) {
                        hashMap.put("sqlip", childElement.getFirstChild().getNodeValue());
                    } else if ("sqlport".equals(childElement.getNodeName())) {
                        hashMap.put("sqlport", childElement.getFirstChild().getNodeValue());
                    }
                }
            }
        } catch (Exception e) {
        }
        // The map may hold any subset of the listed keys, including none, so a get for a listed
        // name can return null.
        return hashMap;
    }

}
