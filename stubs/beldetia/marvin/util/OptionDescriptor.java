/* Stand-in for the editor's description of an export option. */
package beldetia.marvin.util;

public class OptionDescriptor {
    private final String name;
    private final String description;

    public OptionDescriptor(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
