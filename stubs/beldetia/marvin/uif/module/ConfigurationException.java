/* Stand-in for the editor's GUI framework: a configuration that can't be read. */
package beldetia.marvin.uif.module;

public class ConfigurationException extends Exception {

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
