/* Stand-in for the editor's export error. */
package beldetia.marvin.io;

public class MolExportException extends Exception {

    public MolExportException(String message) {
        super(message);
    }
}
