/* Stand-in for the editor's GUI framework: reads and caches a module's XML
 * configuration, a resource beside its class. */
package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.module.ConfigurationException;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ConfigurationRegistry {
    private static final ConfigurationRegistry instance = new ConfigurationRegistry();

    private final Map configurations = new HashMap();

    public static ConfigurationRegistry getInstance() {
        return instance;
    }

    public synchronized Document getConfiguration(Class c, String name) throws ConfigurationException {
        String key = c.getName() + "/" + name;
        Document doc = (Document)configurations.get(key);
        if (doc == null) {
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(c.getResource(name).toString());
            } catch (Exception e) {
                throw new ConfigurationException(e);
            }
            configurations.put(key, doc);
        }
        return doc;
    }
}
