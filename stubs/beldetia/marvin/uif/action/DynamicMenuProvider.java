/* Stand-in for the editor's GUI framework: an action whose menu is built on opening. */
package beldetia.marvin.uif.action;

import javax.swing.Action;

public interface DynamicMenuProvider {

    Action[] getMenuItems();
}
