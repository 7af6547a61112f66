import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultFocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Focus manager that turns registered keys into button clicks, with separate key bindings for each
 * top-level container.
 */
public class FdlFocusManager extends DefaultFocusManager {

    /**
     The list of parent containers and their key actions
    */
    Vector componentList = new Vector();    // list of ActionTable objects

    /**
     The focus manager keeps track of parent containers and their buttons
     to recognize keystrokes such as enter or escape. The caller passes in
     the keycode, the button and the parent container the button belongs to.

     If a matching keystroke occurs in that container, doClick() is used
     to activate the button.
    */
     public void registerAction(int keycode, JButton button, Component parent)
     {
       Hashtable ht = null;

       if ( button == null ) return;
       // looks at parent component, if it's in table, get table
       for (int i = 0; i < componentList.size(); ++i) {
        ActionTable actTable = (ActionTable)componentList.elementAt(i);
        if (actTable.parentContainer == parent){
            ht = actTable.keytable;
            break;
        }
       }
       if (ht == null){
           ActionTable actTable = new ActionTable();
           actTable.parentContainer = parent;
           actTable.keytable = new Hashtable();
           ht = actTable.keytable;
           componentList.addElement(actTable);
       }

        ht.put( new Integer(keycode), button);    // keycode passed in, uses button's ActionListener
     }


    /*  Keystrokes not registered for the top level container are passed on to the
        default FocusManager, i.e., some other component has to handle the keystroke.
        If the event was consumed here, it won't be handled elsewhere.            */
     public void processKeyEvent(Component comp, KeyEvent evt)
     {
        // Keys pressed with Ctrl or Alt are never looked up in the tables.
        if (evt.isControlDown() || evt.isAltDown())
         super.processKeyEvent(comp, evt);
    else {
        // Assumes comp is a JComponent. Containers are matched by reference against the top-level
        // window.
        Component container = ((JComponent)comp).getTopLevelAncestor();
        Hashtable ht = null;

        for (int i = 0; i < componentList.size(); ++i) {
            ActionTable actTable = (ActionTable)componentList.elementAt(i);
            if (actTable.parentContainer == container) {
             ht = actTable.keytable;
                break;
            }
        }

        if (ht == null) {    // that container not in table
            super.processKeyEvent(comp, evt);
            return;
        }

        if (!ht.isEmpty())
        {
         int keycode = evt.getKeyCode();
         // Fires only on key release, so a held key clicks just once. Press and typed events go to
         // the default handling.
         if (evt.getID() == KeyEvent.KEY_RELEASED)
         {
            JButton button = (JButton)ht.get(new Integer(keycode));
            if (button != null) {
               button.doClick();
               evt.consume();
               return;   // we've handled it
            }
         }
        }
        super.processKeyEvent(comp, evt);

        }// else
     }


    class ActionTable // inner class for Action table operations
    {
        public Hashtable keytable;
        public Component parentContainer;
    }
}
