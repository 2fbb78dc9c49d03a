/* Stand-in for the licensed IUPAC naming: the licence server can't be had,
 * so it always refuses. */
package beldetia.license;

import beldetia.struc.Molecule;

public class NameLicenser {

    public static String getName(Molecule mol, String format, String licenseEnvironment) {
        throw new LicenseException("No licence for IUPAC naming.");
    }
}
