/*
 * Table model that saves the original row order and lets each column cycle through unsorted,
 * ascending and descending on repeated calls to toggleNextState. Rows are sorted in place inside
 * the inherited dataVector by a recursive quicksort that compares cell values as strings, and
 * listeners are told through fireTableDataChanged. setUnsortedDataVector must be called with the
 * original rows before a column cycles back to unsorted, because the restore copies from that
 * saved list. Column 0 serves as the key for finding the selected row again after reordering.
 */
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/** ********************************************************************
 *
 * This class implements a table model with sortable columns.
 *
 ********************************************************************** */
public class SortableTable extends DefaultTableModel {

    Vector unsortedDataVector;
    public static int UNSORTED = 0;
    public static int SORTED_ASCENDING = 1;
    public static int SORTED_DESCENDING = 2;
    final int MAX_STATE_INDEX = SORTED_DESCENDING;
    /**
     * Holds one state per sortable column, indexed by column number; each entry is UNSORTED,
     * SORTED_ASCENDING or SORTED_DESCENDING.
     */
    int[] colDisplayState;
    int numSortableCols;
    int compareColumn;
    boolean ascending = true;

    public SortableTable(int num) {
        setNumSortableColumns(num);
    }

    public void setNumSortableColumns(int num) {
        this.numSortableCols = num;
        colDisplayState = new int[num];
        for (int i = 0; i < num; i++) {
            colDisplayState[i] = UNSORTED;
        }
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public Vector getUnsortedDataVector() {
        return unsortedDataVector;
    }

    /**
     * Copies only the outer list, so later sorts do not change the saved order, while the row
     * vectors themselves are shared with the caller.
     */
    public void setUnsortedDataVector(Vector unsortedList) {
        unsortedDataVector = new Vector();
        for (int i = 0; i < unsortedList.size(); i++) {
            Vector v = (Vector) unsortedList.elementAt(i);
            unsortedDataVector.addElement(v);
        }
    }

    public int getCurrentState(int colnum) {
        return colDisplayState[colnum];
    }

    /**
     * Returns -1, 0 or 1. Both non-null cells are cast to String, so a column holding other types
     * throws ClassCastException here.
     */
    public int compareRowsByColumn(int row1, int row2, int column) {
        Object o1 = getValueAt(row1, column);
        Object o2 = getValueAt(row2, column);

        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) { // Define null less than everything.
            return -1;
        } else if (o2 == null) {
            return 1;
        }

        String s1 = (String) getValueAt(row1, column);
        String s2 = (String) getValueAt(row2, column);
        int result = s1.compareTo(s2);
        if (result < 0) {
            return -1;
        } else if (result > 0) {
            return 1;
        }

        return 0;
    }

    public void setAscendingSort(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Applies the direction by negating the column result; for example, -1 becomes 1 for a
     * descending sort.
     */
    public int compare(int row1, int row2) {
        int result = compareRowsByColumn(row1, row2, compareColumn);
        if (result != 0) {
            return ascending ? result : -result;
        }
        return 0;
    }

    public void sort(int colnum, boolean ascendingSortFlag) {
        compareColumn = colnum;

        setAscendingSort(ascendingSortFlag);

        doQuickSort(dataVector, 0, dataVector.size() - 1);
        fireTableDataChanged();
    }

    /**
     * The state advances by one and wraps past SORTED_DESCENDING: 2 becomes 3, which exceeds
     * MAX_STATE_INDEX and resets to UNSORTED. Returns the new index of the row whose column-0
     * value matched selectedRow, or getRowCount() if no row matches.
     */
    public int toggleNextState(int colnum, int selectedRow) {

        int currentState = colDisplayState[colnum];

        String key = (String) (getValueAt(selectedRow, 0));

        currentState++;

        if (currentState > MAX_STATE_INDEX) // if cycle back
        {
            currentState = UNSORTED;

            // A fresh outer vector goes to setDataVector, so later sorts of dataVector do not
            // reorder the saved unsorted list.
            Vector tempPrinterList = new Vector();

            for (int a = 0; a < unsortedDataVector.size(); a++) {
                Vector v = (Vector) unsortedDataVector.elementAt(a);
                tempPrinterList.addElement(v);
            }

            setDataVector(tempPrinterList, columnIdentifiers);
        } else {
            boolean ascendingSortFlag = false;

            if (currentState == SORTED_ASCENDING) {
                ascendingSortFlag = true;
            } else {
                ascendingSortFlag = false;
            }

            sort(colnum, ascendingSortFlag);
        }

        // Only this column's state is stored; the other columns keep whatever state they had.
        colDisplayState[colnum] = currentState;

        int row;
        // Get the new selection index so that the same row will be selected.
        for (row = 0; row < getRowCount(); row++) {
            String prtName = (String) getValueAt(row, 0);
            if (prtName.equals(key)) {
                break;
            }
        }
        return row;

    }

    /**
     * Partitions around the last element r as pivot. compare reads rows through getValueAt, so
     * list has to be the model's own dataVector, which is what sort passes.
     */
    private void doQuickSort(Vector list, int l, int r) {
        if (l >= r) {
            return;
        }
        int i = l - 1, j = r;
        Object tmp = null;

        // The left scan needs no bound because compare(r, r) is 0 and stops it at the pivot; the
        // right scan is stopped at index 0 by the j > 0 guard.
        for (;;) {
            while (compare(++i, r) < 0);

            while (j > 0) {
                if (compare(--j, r) <= 0) {
                    break;
                }
            }

            tmp = list.elementAt(i);
            list.setElementAt(list.elementAt(j), i);
            list.setElementAt(tmp, j);

            if (j <= i) {
                break;
            }
        }
        // These three assignments undo the loop's final swap and then move the pivot from r into
        // slot i, so smaller rows end up left of i and larger ones right of it.
        list.setElementAt(list.elementAt(i), j);
        list.setElementAt(list.elementAt(r), i);
        list.setElementAt(tmp, r);

        doQuickSort(list, l, i - 1);
        doQuickSort(list, i + 1, r);
    }  // end doQuickSort method

}// end SortableTable class
