/* Stand-in for the editor's licence refusal. */
package beldetia.license;

public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super(message);
    }
}
