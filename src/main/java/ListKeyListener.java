import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

// This class describes the behavior of a KeyListener attached to
// the JList component.  It handles the PageUp, PageDown, Home, End,
// Up and Down keys (with and without Shift) on the keyPressed event,
// and updates an optional status label on the keyReleased event.

public class ListKeyListener extends KeyAdapter {

  /**
   * Each keyPressed recomputes this from the Shift modifier, and keyReleased clears it when Shift
   * itself is released.
   */
  JList list;
  JScrollPane listScrollPane;
  /**
   * Remembers which way a Shift+Up/Down run is extending the selection across key presses. It
   * starts at 0, so the first Shift+arrow always grows the selection.
   */
  int direction = 0;
  final int SHIFT_UP_DIR = 1;
  final int SHIFT_DN_DIR = 2;
  boolean listShiftKey = false;
  boolean upDirection = false;
  JLabel statusLabel;

  /**
   * Static, so every listener instance shares the one snapshot taken on a Control press.
   */
  public static int listSelectedRowIndices[];

  ResourceBundle bundle;

   /**
    * Loads the bundle on first use and ends the process if it cannot be found. A missing key is
    * only logged, and the caller gets the initial default.
    */
   public String getMessage(String key){
    if(bundle == null){
      try{
        bundle = ResourceBundle.getBundle("ResourceStrings");
      }catch(MissingResourceException mre){
        System.out.println("Could not load Resources");
        System.exit(0);
      }
    }

    String value = "";
    try{
      value = (String)bundle.getObject(key);
    }catch(MissingResourceException mre){
      System.out.println("Could not find " + key);
    }
    return value;
  } 

  public ListKeyListener(JList list, JScrollPane scrollpane){

    this.list = list;
    listScrollPane = scrollpane;

    // Optional status bar label, set through setStatusLabel.
    statusLabel = null;

  }

  public void setStatusLabel(JLabel label){
    statusLabel = label;
  }

  // KeyEvents come in on a KeyDown event.
  public void keyPressed(KeyEvent e){
    // Get the key that was pressed.
    int key = e.getKeyCode();

    // Get the currently selected row.
    int row = list.getSelectedIndex();

    // Get all the currently selected rows.
    int rowList[] = list.getSelectedIndices();

    // Get the # of rows in the list.
    int maxRowCount = list.getModel().getSize();

    // Add a row to the selected rows if the shift key is down and a row is selected to add to.
    if(e.isShiftDown() && rowList.length > 0){
      listShiftKey = true;
    }
    else{
      listShiftKey = false;
    }

    // All cases share one switch scope, so the Page Down case reuses the variables declared under
    // Page Up. Both Page Up branches break, so control never falls through into Page Down.
    switch(key){

      case KeyEvent.VK_CONTROL:
        // Remember the current selection.
	listSelectedRowIndices = list.getSelectedIndices();
	break;
      case KeyEvent.VK_PAGE_UP:
        // Get the viewport.
	JViewport vp = listScrollPane.getViewport();

        // Get an image of the viewport.
	Rectangle vpRect = vp.getViewRect();

        // Get the y coordinate of the viewport currently being displayed.
	int vpDispY = vpRect.y;

        // Get the size of the viewport.
	int vpDispHeight = vpRect.height;

        // Get the distance a page is going to move. In this case it is one
        // page.
	int pgDisplayMove = vpDispHeight;

        // Get the next amount the display needs to move when the PgUp button
        // is pressed.
	int nextDispPos =  vpDispY - pgDisplayMove;

        // If the viewport is moving up past the top, set it to 0.  The negative
        // y position is invalid.
	if(nextDispPos < 0){
	  // Example: a viewport at y=150 with height 200 would move to -50, so it is pinned to 0.
	  nextDispPos = 0;
	}

        // Make a new Rectangle with the new position.
	Rectangle viewRect = new Rectangle(0,
          nextDispPos, vpRect.width, vpDispHeight);

        // Move the viewport up a page.
	list.scrollRectToVisible(viewRect);

        // Get the first visible item in the list.
	int firstVisIndex = list.getFirstVisibleIndex();

        // Get the last visible item in the list.
	int lastVisIndex = list.getLastVisibleIndex();

        // If no item is visible, just return.
        if(lastVisIndex < 0){
	  return;
        }

        // Get the # of visible items.
  	int numVisIndex = lastVisIndex - firstVisIndex;

        // If the shift key is being held down, we get all the selected
        // rows plus the ones before the selected row upto the first
        // item displayed on the viewport.
	if(listShiftKey){

          // Get the number of items selected.
          int listlen = rowList.length;

          // Get the selected item.
          int selRow = rowList[0];

          // Get the row index of the first visible row.
          int firstIndex = list.getFirstVisibleIndex();

          // Set up the items to be highlighted.
          int rowArray[] = null;

          // Get how much the array needs to grow; none when the selection starts below the
          // first visible row.
          int growRows = Math.max(selRow - firstIndex, 0);

	  // Prepends rows from the first visible row up to the old first selected row. Selected row 20
	  // with first visible 12 adds rows 12..19 before the old selection.
	  rowArray = new int[growRows+listlen];
          // Fill the new items first.
          for(int i=0; i<growRows; i++){
            rowArray[i] = firstIndex++;
          }

          // Add the old items.
          for(int i=0; i< listlen; i++){
            rowArray[i+growRows] = rowList[i];
          }

	  list.setSelectedIndices(rowArray);
 
          break;
        }
        else{
	  int newRow = row - numVisIndex;

	  // Don't let the selection go before the first item.
	  if(newRow < 0){
	    newRow = 0;
	  }

          // Select the row a page above the previously selected row.
	  list.setSelectedIndex(newRow);
          break;
	}

      // Unlike Page Up, the visible indices are read before scrolling, so the page size comes from
      // the current viewport.
      case KeyEvent.VK_PAGE_DOWN:

        // Get the viewport.
        vp = listScrollPane.getViewport();

        // Get an image of the viewport.
        vpRect = vp.getViewRect();

        // Get the y coordinate of the viewport currently being displayed.
        vpDispY = vpRect.y;

        // Get the size of the viewport.
        vpDispHeight = vpRect.height;

        // Get the distance a page is going to move. In this case it is one
        // page.
        pgDisplayMove = vpDispHeight;

        // Get the next amount the display needs to move when the PgDn button
        // is pressed.
        nextDispPos =  vpDispY + pgDisplayMove;

        // Make a new Rectangle with the new position.
        viewRect = new Rectangle(0,
          nextDispPos, vpRect.width, vpDispHeight);

        // Get the first visible item in the list.
        firstVisIndex = list.getFirstVisibleIndex();

        // Get the last visible item in the list.
        lastVisIndex = list.getLastVisibleIndex();

  	// Get the # of visible items.
	numVisIndex = lastVisIndex - firstVisIndex;

        // If no item is visible, just return.
        if(lastVisIndex < 0){
	  return;
        }

        // If we are not at the end of the list, then let the scrolling
        // occur.  Otherwise, just stay where you are and don't scroll.
        if(firstVisIndex >= 0 && (lastVisIndex + numVisIndex) 
				<= list.getModel().getSize()){
          // Move the viewport down.
	  list.scrollRectToVisible(viewRect);
	}

	// If we are holding down the shift key, keep adding samples
        // after the last selected one.
	if(listShiftKey){

          // Get the total number of samples to highlight..
	  int len = rowList.length;

          // Get the last sample.
	  int listSelRow = rowList[len-1];

          // Get the viewable area of the viewport.
	  int firstVisibleRow = list.getFirstVisibleIndex();

          // Allocate a new list.
	  int growRows = 0;
	  int rowArray[] = null;

          // If the first visible row is after the last highlighted row,
          // select up to it, otherwise select up to the end of the list.
	  if(firstVisibleRow > listSelRow){

            // The number of new samples can be figured out by
            // taking the distance between the 1st displayed row
            // and the previously highlighted row.
	    growRows = (firstVisibleRow -  listSelRow);

            // Allocate the new row list taking into account that
            // there may be some rows that are currently selected
            // that we want to retain.
	    rowArray = new int[growRows+len];

            // Copy the previous rows over.
            for(int i=0; i< len; i++){
	      rowArray[i] = rowList[i];
            }

            // Select the rows from the last highlighted position on.  
	    for(int i=len; i<rowArray.length; i++){
	      rowArray[i] = listSelRow++;
	    }
          }
          else{ 
            // The new size is the previous amount plus the
            // distance from the previous highlight to the end of the list.
            growRows = (len +  (maxRowCount - listSelRow));

            // Allocate the array with the new size.
	    rowArray = new int[growRows];

            // Copy the rows over
            for(int i=0; i< len; i++){
	      rowArray[i] = rowList[i];
            }

            // Highlight the rows.  They should go to the end of the list.
	    for(int i = len; i<rowArray.length; i++){
	      rowArray[i] = listSelRow++;
	    }
          }
		
	  list.setSelectedIndices(rowArray);

	  break;
	}
	else{
          // Move the selection down a page.
          int newRow = row + numVisIndex;

          // Do not let the selection go below the end of the list.  If that
          // happens, then select the last item from the list.
          if(newRow >= list.getModel().getSize()){
            // Clamps to the last row so setSelectedIndex stays in range.
            newRow = list.getModel().getSize() - 1;
          }
   
          // Select the row a page below the previously selected row.
          list.setSelectedIndex(newRow);

          // This might do an automatic scroll.
          list.ensureIndexIsVisible(newRow);
        }

	break;

      case KeyEvent.VK_END: {
	// Clear all the current selections.
        list.clearSelection();

        // If the shift is down, add all the rows upto the end
        // of the list.
	if(listShiftKey){

          int firstSelRow = row;
          // The range starts at the lowest selected row, captured before the selection was
          // cleared. Row 40 of 50 gives 10 rows, 40..49.
          int totRows = maxRowCount - firstSelRow;
          int[] newrowList = new int[totRows];

          // Re-highlight all the rows.  
	  for(int i=0; i<totRows; i++){

	    newrowList[i] = firstSelRow + i;

	  }

          // Select the range of rows.
	  list.setSelectedIndices(newrowList);
	}	
	else{
	  // Set the last row select.
          list.setSelectedIndex(maxRowCount - 1);

	  // Scroll down as the row is selected.
          list.ensureIndexIsVisible(maxRowCount -1);
        }
        break;
      }
      case KeyEvent.VK_HOME: {

	// Clear all the current selections.
        list.clearSelection();

        // If the shift key is down, select all rows from the top
        // up to the current one.
	if(listShiftKey){

          int prevSelRow = row;

          // Selects rows 0 through the lowest previously selected row inclusive.
          int totRows = prevSelRow + 1;
          int[] newrow = new int[totRows];

          // Prepare for highlighting all the rows.
          for(int i=0; i<totRows; i++){

	    newrow[i] = i;

          }

          // Select all the rows.  
	  list.setSelectedIndices(newrow);
	}
	else{
	
	  // Set the list to the first row. 
          list.setSelectedIndex(0);

	  // Scroll to first row.
          list.ensureIndexIsVisible(0);
        }

        break;
      }
      case KeyEvent.VK_UP:

        // Walk up the list of samples.  If a shift key is hit,
	// try and add to or subtract from the selection list.

        // Unselect the previously selected rows.
	list.clearSelection();

        // Move to the previous row.
	row--;

        // Don't allow the selected row to go before the start of the list.
	if(row < 0){
	  row = 0;
        }

        // If we are not holding down the shift key, just select the row.
	if(!listShiftKey){
	  list.setSelectedIndex(row);
        }
	else{
	  int rowArray[] = null;

          // Get the number of rows in the selection set.
	  int rowListLen = rowList.length;

          // If there was only 1 row selected and we were
          // walking down the list, start walking up.
          if(rowListLen == 1 && direction == SHIFT_DN_DIR){
            direction = SHIFT_UP_DIR;
          }

          // While the direction is still downward, subtract the last
          // item.  Otherwise, we are going up and add the new row
          // to the beginning.
 
	  if(direction == SHIFT_DN_DIR){

            // Do the subtraction
	    rowArray = new int[rowListLen-1];
  
  	    // getSelectedIndices is ascending, so dropping the last element removes the bottom row.
  	    for(int i=0; i<rowListLen -1; i++){
              rowArray[i] = rowList[i];
	    }
	  }
	  else{
            // We are moving upwards, so we are adding something to the
            // beginning of the list.
	    direction = SHIFT_UP_DIR;

	    rowArray = new int[rowListLen + 1];

	    for(int i=0; i<rowListLen; i++){
              // Shifts the old rows right by one so the new top row can go in slot 0.
              rowArray[i+1] = rowList[i];
	    }

            // Select the first item.
	    rowArray[0] = row;
	  }

          // Highlight the new items.
	  list.setSelectedIndices(rowArray);

        }

        // Scroll to begin displaying the active item.
	list.ensureIndexIsVisible(row);
	break;

      case KeyEvent.VK_DOWN:
        // Walk down the list of samples.  If a shift key is hit,
        // try and add to or subtract from the selection list.

        // Unselect the current item.
	list.clearSelection();

        // Move to the next row.
	row++;

        // If the row exceeds the max row size, select the last row.
	if(row >= maxRowCount){
	  row = maxRowCount-1;
	}

        // If we are not holding down the shift key and traversing the list,
        // just select the row.
	if(!listShiftKey){
	  list.setSelectedIndex(row);
	}
	else{
	  int rowArray[] = null;
	  int rowListLen = rowList.length;

          // If there was only 1 row selected and we were
          // walking up the list, start walking down.
          if(rowListLen == 1 && direction == SHIFT_UP_DIR){
            direction = SHIFT_DN_DIR;
          }

          // While the direction is still upward, subtract the first
          // item.  Otherwise, we are moving downwards and add the
          // next row to the end of the selection list.

	  if(direction == SHIFT_UP_DIR){
            // Subtract the first item from the beginning of the list.
	    rowArray = new int[rowListLen-1];

  	    // Drops the top row, the mirror of the Shift+Up shrink.
  	    for(int i=1; i<rowListLen; i++){
              rowArray[i-1] = rowList[i];
	    }
	  }
	  else{

            // Moving down, meaning we are adding rows.
	    rowArray = new int[rowListLen + 1];
	    direction = SHIFT_DN_DIR;
            // Keep all the currently selected items.
	    for(int i=0; i<rowListLen; i++){
              rowArray[i] = rowList[i];
	    }

            // Get the last selected row index.
	    row = rowList[rowListLen-1];

            // Try and go down an item.
	    row++;

	    // At the last row, the same index is appended again instead of running past the model.
	    if(row >= maxRowCount){
	      row = maxRowCount-1;
	    }

            // Select 1 item.
	    rowArray[rowListLen] = row;
	  }
          // Select the new rows.
	  list.setSelectedIndices(rowArray);
        }

        // Scroll to the right index.  This 
        // might re-position the display.
	list.ensureIndexIsVisible(row);
	break;
    }
  }

  public void keyReleased(KeyEvent e){

    int key = e.getKeyCode();

    // Only Shift changes state here. The status label below is refreshed on every key release.
    switch(key){

      case KeyEvent.VK_SHIFT:
	listShiftKey = false;
        break;
    }

    // Update the status label, if one has been set.
    if(statusLabel != null){
      // Output the number of fonts currently highlighted.
      int numSelected[] = list.getSelectedIndices();
 
      int numfonts = numSelected.length;
      // Invalidating the label and its parent before setText, then validating after, makes the
      // container lay out again for the new text width.
      statusLabel.getParent().invalidate();
      statusLabel.invalidate();

      // If we have more than 1 font, tell the user how many are
      // highlighted instead of writing all of the names out.
 
      if(numfonts > 1){
        statusLabel.setText(numfonts + getMessage("listkeylistener.fonts_are_selected"));
      }
 
      else if(numfonts == 1){
 
        // Output to the screen.
	String fontName = (String)list.getSelectedValue();
 
        statusLabel.setText(getMessage("listkeylistener.font_selected:") + fontName);
      }
      statusLabel.validate();
      statusLabel.getParent().validate();
    }
  }
}
