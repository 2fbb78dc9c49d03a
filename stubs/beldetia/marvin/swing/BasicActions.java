/* Stand-in for the editor's basic Swing actions: cut, copy, paste, select all
 * and window close, each named, with its accelerator. */
package beldetia.marvin.swing;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class BasicActions {

    public interface CCCPListener {
        void doCopy();
        void doCut();
        void doPaste();
    }

    public interface SelectAllListener {
        void doSelectAll();
    }

    public abstract static class KeyAction extends AbstractAction {

        KeyAction(String name, int key) {
            super(name);
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
        }

        public void initAccelerators(JComponent c) {
            c.getInputMap().put((KeyStroke)getValue(ACCELERATOR_KEY), this);
            c.getActionMap().put(this, this);
        }
    }

    private final List all = new ArrayList();
    private KeyAction cutAction;
    private KeyAction copyAction;
    private KeyAction pasteAction;
    private KeyAction selectAllAction;
    private KeyAction windowCloseAction;

    private KeyAction add(KeyAction action) {
        all.add(action);
        return action;
    }

    public void addCCCPActions(final CCCPListener listener) {
        cutAction = add(new KeyAction("Cut", KeyEvent.VK_X) {
            public void actionPerformed(ActionEvent e) {
                listener.doCut();
            }
        });
        copyAction = add(new KeyAction("Copy", KeyEvent.VK_C) {
            public void actionPerformed(ActionEvent e) {
                listener.doCopy();
            }
        });
        pasteAction = add(new KeyAction("Paste", KeyEvent.VK_V) {
            public void actionPerformed(ActionEvent e) {
                listener.doPaste();
            }
        });
    }

    public void addSelectAllAction(final SelectAllListener listener) {
        selectAllAction = add(new KeyAction("Select All", KeyEvent.VK_A) {
            public void actionPerformed(ActionEvent e) {
                listener.doSelectAll();
            }
        });
    }

    public void addWindowCloseAction(final Window window, final WindowListener listener) {
        windowCloseAction = add(new KeyAction("Close", KeyEvent.VK_W) {
            public void actionPerformed(ActionEvent e) {
                listener.windowClosing(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    public void initAccelerators(JComponent c) {
        for (int i = 0; i < all.size(); i++) {
            ((KeyAction)all.get(i)).initAccelerators(c);
        }
    }

    public KeyAction getCutAction() {
        return cutAction;
    }

    public KeyAction getCopyAction() {
        return copyAction;
    }

    public KeyAction getPasteAction() {
        return pasteAction;
    }

    public KeyAction getSelectAllAction() {
        return selectAllAction;
    }

    public KeyAction getWindowCloseAction() {
        return windowCloseAction;
    }
}
