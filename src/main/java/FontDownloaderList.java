/*
 * A Swing list that keeps its own copy of the selected row indices in rowsSelected, rebuilds Ctrl,
 * Shift and drag selections from that copy, and reports each new count to a ListCallbackInt. Mouse
 * input reaches two nested listeners that read and replace the array on the owning list. Keys are
 * remapped in processKeyEvent and routed to ShiftHome, ShiftEnd, ControlA, ControlUp, ControlDown
 * or DefaultKeyAction. While downloadCompleteFlag is false, mouse and motion events are dropped
 * before any listener runs.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;

class FontDownloaderList extends JList {

  /**
   * Gate read by processMouseEvent and processMouseMotionEvent; it starts true, and while it is
   * false the list ignores all mouse input.
   */
  public volatile Boolean downloadCompleteFlag = new Boolean(true);
  /**
   * The tracked selection, null until a handler first needs it, which then fills it from
   * getSelectedIndices; position 0 is the Shift anchor.
   */
  public int [] rowsSelected;
  public JDialog dialog;
  public DefaultListModel defListModel;
  ListCallbackInt listCB;
  /**
   * Set by the first drag event and cleared by mouseReleased, so each drag starts from the list's
   * selection at that moment.
   */
  boolean mouseWasDragged = false;
  ListMouseListener downloadMouseListener;
  ListMouseMotionListener downloadMouseMotionListener;

  public FontDownloaderList(DefaultListModel defListModell, ListCallbackInt listCB_a) {
    super(defListModell);
    // ControlDown reads its row count from this stored model.
    defListModel = defListModell;
    listCB = listCB_a;
    setBackground(Color.white);

    downloadMouseListener = new ListMouseListener(this);
    addMouseListener(downloadMouseListener);
    downloadMouseMotionListener = new ListMouseMotionListener(this);
    addMouseMotionListener(downloadMouseMotionListener);
  }

  static class ListMouseListener extends MouseAdapter {
    private final FontDownloaderList list;
    ListMouseListener(FontDownloaderList list) {
      this.list = list;
    }
    
    /**
     * A double-click on a row while something is selected goes only to MouseDoubleClicked.
     * Ctrl-click toggles the clicked row: with {2,5}, clicking 7 gives {2,5,7} and clicking 5
     * gives {2}. A plain click without Shift just resyncs from the list.
     */
    public void mouseClicked(MouseEvent e) {

      if (list.getModel().getSize() == 0)
          return;

      if ((e.getClickCount() == 2) && (list.getSelectedValue() != null)) {
        int x = list.locationToIndex(e.getPoint());
        if (x >= 0) {
            list.listCB.MouseDoubleClicked();
            return;
        }
      }

      //check if Ctrl key is held down
      if (e.isControlDown()) {
        if (list.rowsSelected == null)
          list.rowsSelected = list.getSelectedIndices();

        int[] numSelectedList = list.rowsSelected;
        int numSelected = numSelectedList.length;
        int i;
        int[] newSelectedList; //new selection list
        int currentRow = list.locationToIndex(e.getPoint());

        // The removal branch sizes its array as numSelected - 1, so it expects currentRow to
        // appear exactly once in rowsSelected whenever the list shows that row selected.
        if (list.isSelectedIndex(currentRow)) {
          newSelectedList = new int[numSelected - 1];
          int j = 0;
          for (i = 0; i < numSelected; i++) {
            if (numSelectedList[i] != currentRow) {
              newSelectedList[j] = numSelectedList[i];
              j++;
            }
          }
        }
        else {
          // Appending at the end keeps the existing element 0, so the Shift anchor survives
          // Ctrl-clicks.
          newSelectedList = new int[numSelected + 1];
          for (i = 0; i < numSelected; i++) {
            newSelectedList[i] = numSelectedList[i];
          }
          newSelectedList[numSelected] = currentRow;
        }

        list.setSelectedIndices(newSelectedList);
        list.rowsSelected = newSelectedList;
        list.listCB.SetSelectedCount(list.rowsSelected.length);
      }
      else if (!e.isShiftDown()) {
        list.rowsSelected = list.getSelectedIndices();
        list.listCB.SetSelectedCount(list.rowsSelected.length);
      }
    }

    /* Handle Shift-Select for a range of items */
    public void mousePressed(MouseEvent e) {

      // Shift-press replaces the selection with the anchor followed by every row between it and
      // the clicked row.
      if (e.isShiftDown()) {
        int currentRow = list.locationToIndex(e.getPoint());

        if (list.rowsSelected == null)
          list.rowsSelected = list.getSelectedIndices();

        // The first stored index acts as the anchor: every Shift range is rebuilt from it, so it
        // is kept at position 0 of the new array. With nothing selected, the clicked row is the
        // anchor.
        int previousRow = (list.rowsSelected.length > 0) ? list.rowsSelected[0] : currentRow;

        // Anchor 6 and a click on row 3 give numRows 4 and {6,3,4,5}; a click on row 9 instead
        // gives {6,7,8,9}.
        if (currentRow < previousRow) {
          int numRows = previousRow - currentRow + 1;
          list.rowsSelected = new int[numRows];
          list.rowsSelected[0] = previousRow;
          for (int i = 1;  i < numRows;  i++)
            list.rowsSelected[i] = currentRow++;
        }
        else {
          int numRows = currentRow - previousRow + 1;
          list.rowsSelected = new int[numRows];
          list.rowsSelected[0] = previousRow;
          for (int i = 1;  i < numRows;  i++)
            list.rowsSelected[i] = ++previousRow;
        }
        list.setSelectedIndices(list.rowsSelected);
      }
    }

    /**
     * After a Ctrl action or a drag, the tracked array is reapplied so the list shows it. The
     * final block refills an array that is still null, so the reported count is never taken from a
     * null array.
     */
    public void mouseReleased(MouseEvent e) {

      if (list.getModel().getSize() == 0)
          return;

      if (e.isControlDown()) {
        if (list.rowsSelected != null)
          list.setSelectedIndices(list.rowsSelected);
      }

      if (list.mouseWasDragged) {
        if (list.rowsSelected != null) {
          list.setSelectedIndices(list.rowsSelected);
        }

        // Clearing here makes the next drag take a fresh snapshot, and the refill below reads the
        // list's current selection.
        list.rowsSelected = null;
        list.mouseWasDragged = false;
      }

      if (list.rowsSelected == null)
        list.rowsSelected = list.getSelectedIndices();

      list.listCB.SetSelectedCount(list.rowsSelected.length);
    }
  }

  static class ListMouseMotionListener extends MouseMotionAdapter {
    private final FontDownloaderList list;
    ListMouseMotionListener(FontDownloaderList list) {
      this.list = list;
    }

    /* Handle drag selections */
    public void mouseDragged(MouseEvent e) {

        //if this is the first time the list has been dragged,
        //then store the row selections
        if (!list.mouseWasDragged)
          list.rowsSelected = list.getSelectedIndices();

        list.mouseWasDragged = true;

        if (list.rowsSelected == null)
          list.rowsSelected = list.getSelectedIndices();

        int i, row;
        int rowLen = list.rowsSelected.length; //prev selections length
        // The row under the pointer; the new selection is built around it.
        int index = list.locationToIndex(e.getPoint());
        int[] newRows = null;
        boolean indexFound = false;

        if (rowLen == 1) {
          //only one row selected: select it together with the dragged-to row
          newRows = new int[2];
          newRows[0] = list.rowsSelected[0];
          newRows[1] = index;
          list.setSelectedIndices(newRows);
          list.rowsSelected = newRows;
          return;
        }

        //else multiple rows selected
        for (i = 0; i < rowLen; i++) {
          row = list.rowsSelected[i];
          if (row == index) {
            //new index found in prev selections
            indexFound = true;
            newRows = list.rowsSelected;
            break;
          }
        }

        if (!indexFound) {
          //new index not found
          newRows = new int[rowLen + 1];
          for (i = 0; i < rowLen; i++) {
            newRows[i] = list.rowsSelected[i];
          }
          newRows[i] = index;
        }

        if (newRows != null) {
          list.rowsSelected = newRows;
          list.setSelectedIndices(newRows);
        }
        list.listCB.SetSelectedCount(list.rowsSelected.length);
      }
  }

  /**
   * Selects from the anchor up to row 0, keeping the anchor first: anchor 3 gives {3,0,1,2}. With
   * anchor 0 or an empty selection, the loop is skipped and only row 0 is selected.
   */
  public void ShiftHome() {

    int currentRow = 0;
    if (rowsSelected == null)
      rowsSelected = getSelectedIndices();

    if (rowsSelected.length == 0)
      rowsSelected = new int[] {currentRow};
    int previousRow = rowsSelected[0];

    if (currentRow < previousRow) {
      int numRows = previousRow - currentRow + 1;
      rowsSelected = new int[numRows];
      rowsSelected[0] = previousRow;
      for (int i = 1;  i < numRows;  i++)
        rowsSelected[i] = currentRow++;
    }

    setSelectedIndices(rowsSelected);
    // getSelectedIndices returns ascending order, so after this read-back row 0 sits at position 0
    // and becomes the anchor for the next Shift action.
    rowsSelected = getSelectedIndices();
    listCB.SetSelectedCount(rowsSelected.length);
  }

  /**
   * The anchor is kept at position 0, and the read-back is ascending, so it stays the anchor.
   */
  public void ShiftEnd() {
      // Extends from the anchor to the last row. With no anchor, or one past the last row, only
      // the last row is taken; on an empty list that is row -1, which selects nothing.
      int currentRow = (getModel().getSize() - 1);

      if (rowsSelected == null)
        rowsSelected = getSelectedIndices();
      if (rowsSelected.length == 0 || rowsSelected[0] > currentRow)
        rowsSelected = new int[] {currentRow};

      int previousRow = rowsSelected[0];

      // Anchor 3 in a list of 10 gives numRows 7 and the rows {3, 4, ..., 9}.
      int numRows = currentRow - previousRow + 1;
      rowsSelected = new int[numRows];
      rowsSelected[0] = previousRow;
      for (int i = 1;  i < numRows;  i++)
        rowsSelected[i] = ++previousRow;

      setSelectedIndices(rowsSelected);
      ensureIndexIsVisible(getModel().getSize() - 1);
      rowsSelected = getSelectedIndices();
      listCB.SetSelectedCount(rowsSelected.length);
  }

  /**
   * Selects every index from 0 to size - 1; on an empty model the array is empty and the count
   * reported is 0.
   */
  public void ControlA() {
     int totalList[], i, size;

     size = getModel().getSize();
     totalList = new int[size];

     for (i = 0; i < size; i++)
       totalList[i] = i;

     setSelectedIndices(totalList);
     rowsSelected = getSelectedIndices();
     listCB.SetSelectedCount(rowsSelected.length);
  }

  /**
   * Scrolls one row above the first visible row and then replays the key. Nothing happens when row
   * 0 is already visible or the list is empty.
   */
  void ControlUp(KeyEvent e) {
      int first = getFirstVisibleIndex();

      if ((first - 1) >= 0) {
          ensureIndexIsVisible(first -1);
          // The five-argument constructor puts VK_UNDEFINED, which is 0, in the modifiers slot.
          // Default handling therefore sees the key without Ctrl and moves the selection.
          KeyEvent e1 = new KeyEvent((JComponent)e.getSource(),
                                          e.getID(),
                                          e.getWhen(),
                                          KeyEvent.VK_UNDEFINED,
                                          e.getKeyCode());
        DefaultKeyAction(e1);
     }
  }

  /**
   * Mirror of ControlUp: scrolls one row past the last visible row and replays the key without
   * modifiers, unless the last row is already visible.
   */
  void ControlDown(KeyEvent e) {
      int last = getLastVisibleIndex();

      if ((last + 1) < defListModel.size()) {
          ensureIndexIsVisible(last + 1);
          KeyEvent e1 = new KeyEvent((JComponent)e.getSource(),
                                          e.getID(),
                                          e.getWhen(),
                                          KeyEvent.VK_UNDEFINED,
                                          e.getKeyCode());
          DefaultKeyAction(e1);
      }
  }

  /**
   * Lets JList apply its own key handling, then resyncs rowsSelected from the list and reports the
   * count. Most key paths end here.
   */
  public void DefaultKeyAction(KeyEvent e) {
    super.processKeyEvent(e);
    //Get the selected Indices
    rowsSelected = getSelectedIndices();
    listCB.SetSelectedCount(rowsSelected.length);

  }


  /**
   * Left and right arrows, including the keypad ones, are remapped to Up and Down, so every arrow
   * moves through the rows.
   */
  public void processKeyEvent(KeyEvent evt) {

    int code = evt.getKeyCode();
    int id = evt.getID();
    KeyEvent e;
    if ((code == KeyEvent.VK_LEFT) || (code == KeyEvent.VK_UP)
                        || (code == KeyEvent.VK_KP_LEFT)
                        || (code == KeyEvent.VK_KP_UP)) {
        code =  KeyEvent.VK_UP;
    }
    else if ((code == KeyEvent.VK_RIGHT) || (code == KeyEvent.VK_DOWN)
                        || (code == KeyEvent.VK_KP_RIGHT)
                        || (code == KeyEvent.VK_KP_DOWN)) {
        code = KeyEvent.VK_DOWN;
    }

        // The rebuilt event carries the remapped code with the original modifiers and key char.
        // Every path below uses it except Escape.
        e = new KeyEvent((JComponent)evt.getSource(),
                                         id,
                                         evt.getWhen(),
                                         evt.getModifiers(),
                                         code,
                                         evt.getKeyChar());
    // Ctrl+A, Ctrl+Up and Ctrl+Down run their handler and then still fall through to
    // DefaultKeyAction. Shift with Home or End (VK_NUMPAD7 and VK_NUMPAD1 count the same) is
    // handled alone and returns.
    if (id == KeyEvent.KEY_PRESSED) {
        if (evt.isControlDown()) {
           if (code == KeyEvent.VK_A)
               ControlA();
           else if (code == KeyEvent.VK_UP)
               ControlUp(e);
           else if (code == KeyEvent.VK_DOWN)
               ControlDown(e);
        }

    if (evt.isShiftDown()) {

       if ((code == KeyEvent.VK_HOME) || (code == KeyEvent.VK_NUMPAD7)) {
          ShiftHome();
          return;
        }
        else if ((code == KeyEvent.VK_END) || (code == KeyEvent.VK_NUMPAD1)) {
          ShiftEnd();
          return;
        }
      }
    } else {
       //Key released or typed event
        if ((code == KeyEvent.VK_HOME) || (code == KeyEvent.VK_END))
            return;
        // Escape is re-sent as a released event without its key char before the default handling.
        if (code == KeyEvent.VK_ESCAPE) {
          e = new KeyEvent((JComponent)evt.getSource(),
                               KeyEvent.KEY_RELEASED,
                                         evt.getWhen(),
                                         evt.getModifiers(),
                                         code);
          DefaultKeyAction(e);
          return;
        }
    }
    DefaultKeyAction(e);
 }

  /**
   * The mouse listeners are called from super.processMouseEvent, so returning early also keeps
   * ListMouseListener from running.
   */
  public void processMouseEvent(MouseEvent evt) {

    synchronized(downloadCompleteFlag) {
      if (!downloadCompleteFlag) {
          return;
      }
    }

    super.processMouseEvent(evt);
  }

  /**
   * Always focusable, so key events reach processKeyEvent.
   */
  public boolean isFocusable() { return true; }

  /**
   * The same gate as processMouseEvent, so drag selection is also blocked while the flag is false.
   */
  public void processMouseMotionEvent(MouseEvent evt) {

   synchronized(downloadCompleteFlag) {
      if (!downloadCompleteFlag) {
          return;
      }
    }

    super.processMouseMotionEvent(evt);
  }
}
