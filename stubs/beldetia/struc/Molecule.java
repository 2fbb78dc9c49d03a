/* Stand-in for the editor's molecule: a CDK atom container. */
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;

public class Molecule {
    private final IAtomContainer atomContainer;

    public Molecule(IAtomContainer atomContainer) {
        this.atomContainer = atomContainer;
    }

    public IAtomContainer getAtomContainer() {
        return atomContainer;
    }

    public Object getLock() {
        return this;
    }
}
