/* Stand-in for the editor's reaction: a molecule holding a CDK reaction, its
 * atom container all the reaction's molecules. */
package beldetia.struc;

import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.tools.manipulator.ReactionManipulator;

public class RxnMolecule extends Molecule {
    private final IReaction reaction;

    public RxnMolecule(IReaction reaction) {
        super(ReactionManipulator.toMolecule(reaction));
        this.reaction = reaction;
    }

    public static IReaction getReaction(Molecule mol) {
        return mol instanceof RxnMolecule ? ((RxnMolecule)mol).reaction : null;
    }
}
