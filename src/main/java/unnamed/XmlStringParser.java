/*
 * Reads string elements carrying a name attribute from an XML stream into a caller-supplied map,
 * returning that same map.
 */
package unnamed;

import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlStringParser {

    public static Map<String, String> parseStrings(Map<String, String> existingStrings, InputStream input) {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            // Matches string elements at any depth under the root; a later duplicate name
            // overwrites the earlier value.
            NodeList list = document.getDocumentElement().getElementsByTagName("string");
            for (int i=0; i<list.getLength(); i++) {

                Element element = (Element) list.item(i);
                existingStrings.put(element.getAttribute("name"), element.getTextContent());
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return existingStrings;
    }
}
