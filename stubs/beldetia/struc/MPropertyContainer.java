/* Stand-in for the editor's GUI property container, only handed on here. */
package beldetia.struc;

public class MPropertyContainer {
}
