/* Stand-in for the editor's GUI framework: the actions of a module and the
 * menus of its profiles, from an XML configuration of this form:
 *   <module>
 *     <profile name="default"><menu label="File" items="new close"/></profile>
 *     <action id="new" label="New" accelerator="ctrl N"/>
 *   </module> */
package beldetia.marvin.uif.module;

import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.support.AbstractStateAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GUIModule {
    private final Document configuration;
    private final Actions actions = new Actions();
    private String active;

    public GUIModule(Document configuration) {
        this.configuration = configuration;
        active = find("profile", "name", null).getAttribute("name");
    }

    public Actions getActions() {
        return actions;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    // the first element of that tag whose attribute has that value, any value when null
    private Element find(String tag, String attribute, String value) {
        NodeList nodes = configuration.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element)nodes.item(i);
            if (value == null || value.equals(e.getAttribute(attribute))) {
                return e;
            }
        }
        return null;
    }

    public JMenuBar getMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        NodeList menus = find("profile", "name", active).getElementsByTagName("menu");
        for (int i = 0; i < menus.getLength(); i++) {
            Element m = (Element)menus.item(i);
            JMenu menu = new JMenu(m.getAttribute("label"));
            ButtonGroup group = new ButtonGroup();
            String[] ids = m.getAttribute("items").split(" ");
            for (int j = 0; j < ids.length; j++) {
                Action action = actions.getAction(ids[j]);
                if (action != null) {
                    menu.add(createMenuItem(action, group));
                }
            }
            menuBar.add(menu);
        }
        return menuBar;
    }

    private JMenuItem createMenuItem(final Action action, final ButtonGroup group) {
        if (action instanceof DynamicMenuProvider) {
            final JMenu menu = new JMenu(action);
            menu.addMenuListener(new MenuListener() {
                public void menuSelected(MenuEvent e) {
                    menu.removeAll();
                    Action[] items = ((DynamicMenuProvider)action).getMenuItems();
                    for (int i = 0; i < items.length; i++) {
                        menu.add(createMenuItem(items[i], group));
                    }
                }

                public void menuDeselected(MenuEvent e) {}

                public void menuCanceled(MenuEvent e) {}
            });
            return menu;
        } else if (!(action instanceof AbstractStateAction)) {
            return new JMenuItem(action);
        } else if (!((AbstractStateAction)action).isRadio()) {
            return new JCheckBoxMenuItem(action);
        }
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
        group.add(item);
        return item;
    }

    public void bindComponent(JComponent c) {
        Iterator it = actions.actions.values().iterator();
        while (it.hasNext()) {
            Action action = (Action)it.next();
            KeyStroke key = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
            if (key != null) {
                c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, action);
                c.getActionMap().put(action, action);
            }
        }
    }

    public class Actions {
        private final Map actions = new HashMap();

        // gives the action its configured label and accelerator where it has none
        public void register(String id, Action action) {
            Element e = find("action", "id", id);
            if (e != null && action.getValue(Action.NAME) == null) {
                action.putValue(Action.NAME, e.getAttribute("label"));
            }
            if (e != null && action.getValue(Action.ACCELERATOR_KEY) == null) {
                action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(e.getAttribute("accelerator")));
            }
            actions.put(id, action);
        }

        public Action getAction(String id) {
            return (Action)actions.get(id);
        }
    }
}
