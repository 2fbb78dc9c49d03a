/* Stand-in for the editor's GUI framework: an action shown as a check or radio item. */
package beldetia.marvin.uif.action.support;

import javax.swing.AbstractAction;

public abstract class AbstractStateAction extends AbstractAction {
    private final boolean radio;

    public AbstractStateAction(boolean selected, boolean radio) {
        this(null, selected, radio);
    }

    public AbstractStateAction(String name, boolean selected, boolean radio) {
        super(name);
        this.radio = radio;
        setSelected(selected);
    }

    public boolean isRadio() {
        return radio;
    }

    public void setSelected(boolean selected) {
        putValue(SELECTED_KEY, Boolean.valueOf(selected));
    }
}
