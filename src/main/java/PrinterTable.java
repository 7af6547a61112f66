import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table used for the printer list and the other lists shown as tables. It carries a busy flag
 * that is set while printer properties are fetched on another thread.
 */
public class PrinterTable extends JTable {

    /**
     * volatile, so a value set by the fetching thread is seen at once by the event thread.
     */
    volatile boolean busy = false;

    public PrinterTable(TableModel model) {
        super(model);
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
