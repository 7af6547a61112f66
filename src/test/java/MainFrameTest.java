/*
 * Tests the main window's own work: its start state and menus, adding and deleting printers with
 * their error messages, sorting the printer table by header clicks, and About box drawing. It also
 * checks that printers, table paths and the timeout survive a store through File menu item (0, 3)
 * and a restart, and that the translation and CMap managers read their folders. Every test works
 * on the frame fdl and helpers from FdlTestCase, and reads results from the table, menu items,
 * dialogs and FontDownloaderMainFrame.userdefs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.util.Vector;

import javax.swing.JMenuBar;

import org.junit.Test;

/** The main window's own jobs: start, printers, settings and About. */
public class MainFrameTest extends FdlTestCase {

    @Test
    public void startShowsEmptyPrinterListWithMenus() {
        assertEquals("Font Downloader", fdl.getTitle());
        JMenuBar mb = fdl.getFMenuBar();
        String[] menus = { "File", "Edit", "Printer", "Font", "Help" };
        for (int i = 0; i < menus.length; i++)
            assertEquals(menus[i], mb.getMenu(i).getText());
        assertEquals(0, fdl.prtList.prtTable.getRowCount());
        assertEquals("No printers in user defaults database", fdl.statusPanel.statusText.getText());
        // Pairs of menu and item index that must be disabled while the printer list is empty; Add
        // Printer, item (2, 0), stays enabled.
        int[][] perPrinter = { { 0, 0 }, { 0, 1 }, { 2, 1 }, { 2, 3 }, { 2, 5 }, { 3, 0 } };
        for (int[] p : perPrinter)
            assertFalse(item(p[0], p[1]).isEnabled());
        assertTrue(item(2, 0).isEnabled());
    }

    @Test
    public void addPrintersAndItsErrors() throws Exception {
        // The second printer uses this machine's own host name, so looking up its address
        // succeeds.
        String second = InetAddress.getLocalHost().getHostName();
        addPrinter("localhost", "Generic (Port 9100)", "stand-in");
        addPrinter(second, "Xerox 4920", "second");
        assertEquals(2, fdl.prtList.prtTable.getRowCount());
        assertEquals(second, fdl.prtList.prtTable.getValueAt(1, 0));
        assertEquals("Xerox 4920", fdl.prtList.prtTable.getValueAt(1, 1));
        // With printers present, the printer-dependent items (2, 5) and (0, 0) become enabled.
        assertTrue(item(2, 5).isEnabled() && item(0, 0).isEnabled());

        click(item(2, 0));
        Dialog d = dialog("Add Printer");
        AddPrinterListDialog add = fdl.addPrinterListener.addPrinter;
        // Three refusals in turn: an empty name, the existing name localhost, and a name under the
        // reserved .invalid domain, whose address lookup fails.
        click(add.addButton);
        assertEquals("No Printer Name specified", answer("Error", "OK"));
        edt(() -> add.prtName.setText("localhost"));
        click(add.addButton);
        assertEquals("Printer name already exists. Please change the Printer Name", answer("Error", "OK"));
        edt(() -> add.prtName.setText("no-such-printer.invalid"));
        click(add.addButton);
        assertEquals("no-such-printer.invalid: IP Address of the printer could not be determined", answer("Error", "OK"));
        click(add.cancelButton);
        waitGone(d);
        // Cancel after the errors adds nothing.
        assertEquals(2, fdl.prtList.prtTable.getRowCount());
    }

    @Test
    public void deletePrinterAsksAndDisablesItemsWhenEmpty() throws Exception {
        addPrinter("localhost", "Generic (Port 9100)", "");
        // Delete with nothing selected only warns, No keeps the row, and Yes empties the table and
        // disables every per-printer item again.
        edt(() -> fdl.prtList.prtTable.clearSelection());
        click(item(2, 1));
        assertEquals("No Printer selected for deletion", answer("Warning", "OK"));
        edt(() -> fdl.prtList.prtTable.setRowSelectionInterval(0, 0));
        click(item(2, 1));
        answer("Delete Confirmation", "No");
        assertEquals(1, fdl.prtList.prtTable.getRowCount());
        click(item(2, 1));
        answer("Delete Confirmation", "Yes");
        edt(() -> { });
        assertEquals(0, fdl.prtList.prtTable.getRowCount());
        assertFalse(item(2, 1).isEnabled() || item(2, 3).isEnabled() || item(2, 5).isEnabled()
                || item(0, 0).isEnabled() || item(0, 1).isEnabled());
    }

    @Test
    public void headerClicksSortThePrinterList() throws Exception {
        addPrinter("localhost", "Generic (Port 9100)", "");
        // Comments are stored in userdefs under "<name>.comments"; setPrinterList then replaces
        // the table, so the earlier localhost row is gone, and deleting row 3 removes delta.
        FontDownloaderMainFrame.userdefs.add("alpha.comments", "3");
        FontDownloaderMainFrame.userdefs.add("beta.comments", "1");
        FontDownloaderMainFrame.userdefs.add("gamma.comments", "2");
        edt(() -> fdl.prtList.setPrinterList(new String[] {"alpha", "beta", "gamma", "delta"}));
        edt(() -> fdl.prtList.prtTable.setRowSelectionInterval(3, 3));
        click(item(2, 1));
        answer("Delete Confirmation", "Yes");
        // The first click on Comments sorts ascending by comment (beta 1, gamma 2, alpha 3) and
        // marks the header with (^), the second sorts descending, and the third returns to alpha,
        // beta, gamma.
        assertEquals("[beta, gamma, alpha]", clickHeader(2));
        assertEquals("Comments(^)", fdl.prtList.prtTable.getColumnModel().getColumn(2).getHeaderValue());
        assertEquals("[alpha, gamma, beta]", clickHeader(2));
        assertEquals("[alpha, beta, gamma]", clickHeader(2));
        assertEquals("[alpha, beta, gamma]", clickHeader(0));
    }

    /* Clicks a column's header and returns the printer names in the order shown. */
    String clickHeader(int column) throws Exception {
        // The click point is 5 pixels inside the column's header rectangle, and the rows are then
        // read in view order on the EDT.
        javax.swing.table.JTableHeader h = fdl.prtList.prtTable.getTableHeader();
        edt(() -> h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0,
                h.getHeaderRect(column).x + 5, 5, 1, false)));
        Vector names = new Vector();
        edt(() -> {
            for (int i = 0; i < fdl.prtList.prtTable.getRowCount(); i++)
                names.add(fdl.prtList.prtTable.getValueAt(i, 0));
        });
        return names.toString();
    }

    @Test
    public void printersAreKeptAcrossExit() throws Exception {
        // The comment "by the door" must come back in column 2 after the store and restart.
        addPrinter("localhost", "Xerox 4900", "by the door");
        click(item(0, 3));
        edt(() -> { });
        closeWindows();
        start();
        assertEquals(1, fdl.prtList.prtTable.getRowCount());
        assertEquals("localhost", fdl.prtList.prtTable.getValueAt(0, 0));
        assertEquals("Xerox 4900", fdl.prtList.prtTable.getValueAt(0, 1));
        assertEquals("by the door", fdl.prtList.prtTable.getValueAt(0, 2));
        assertTrue(item(2, 5).isEnabled());
    }

    @Test
    public void propertiesKeepPathsAndTimeout() throws Exception {
        // A second, real folder under home for the Add Path checks.
        File other = new File(home, "tables");
        other.mkdir();
        String xlat = XlatManager.GetPlatformDefaultPath();
        click(item(1, 1));
        Dialog d = dialog("Font Downloader Properties");
        EditPropsDialog props = (EditPropsDialog) d;
        // The list starts with the platform default path only; closing the dialog by its window
        // and reopening it changes nothing.
        assertEquals(1, props.defListModel.size());
        assertEquals(xlat, props.defListModel.get(0));
        closeByWindow(d);
        click(item(1, 1));
        dialog("Font Downloader Properties");
        assertEquals(1, props.defListModel.size());

        click(props.addPathButton);
        Dialog add = dialog("Add Path");
        // Add Path refuses an empty field and a folder that does not exist, and stores an accepted
        // folder in canonical form.
        click(add, "OK");
        assertEquals("New path field is empty", answer("Error", "OK"));
        edt(() -> find(add, javax.swing.JTextField.class).setText(home + "/missing"));
        click(add, "OK");
        assertEquals("Path name does not exist", answer("Error", "OK"));
        edt(() -> find(add, javax.swing.JTextField.class).setText(other.getPath()));
        click(add, "OK");
        waitGone(add);
        edt(() -> { });
        assertEquals(other.getCanonicalPath(), props.defListModel.get(1));
        // Up moves the new path to the top, Down moves it back, and Reset leaves only the default
        // path.
        click(props.upButton);
        edt(() -> { });
        assertEquals(other.getCanonicalPath(), props.defListModel.get(0));
        click(props.downButton);
        edt(() -> { });
        assertEquals(xlat, props.defListModel.get(0));
        click(props.resetButton);
        edt(() -> { });
        assertEquals(1, props.defListModel.size());
        edt(() -> props.pathList.clearSelection());
        click(props.removePathButton);
        assertEquals("No path selected for removal. Please select a path first.", answer("Error", "OK"));
        click(props.addPathButton);
        Dialog again = dialog("Add Path");
        edt(() -> find(again, javax.swing.JTextField.class).setText(other.getPath()));
        click(again, "OK");
        waitGone(again);

        // The timeout must parse as an integer and stay within a maximum that 1234567890 exceeds;
        // 20 is accepted.
        edt(() -> props.timeoutField.setText("12x"));
        click(props.okButton);
        assertEquals("The timeout value is not a valid integer", answer("Error", "OK"));
        edt(() -> props.timeoutField.setText("1234567890"));
        click(props.okButton);
        assertEquals("The timeout value entered exceeds the maximum possible value", answer("Error", "OK"));
        edt(() -> props.timeoutField.setText("20"));
        click(props.okButton);
        waitGone(d);
        // Table paths are joined with ":" in list order, default first.
        String path = xlat + ":" + other.getCanonicalPath();
        assertEquals(path, XlatManager.GetPath());
        assertEquals(20, FontDownloaderMainFrame.CTimeOut);

        click(item(0, 3));
        edt(() -> { });
        closeWindows();
        start();
        assertEquals(20, FontDownloaderMainFrame.CTimeOut);
        assertEquals(path, XlatManager.GetPath());
        // After the restart both paths are kept as a two-entry Vector under "Tablepaths".
        assertEquals(2, ((Vector) FontDownloaderMainFrame.userdefs.objectForKey("Tablepaths")).size());
    }

    @Test
    public void aboutShowsVersionBox() throws Exception {
        click(item(4, 0));
        Dialog d = dialog("About Font Downloader");
        FdlCanvas canvas = find(d, FdlCanvas.class);
        assertTrue(new File(FontDownloaderMainFrame.ICON_HOME, "fdl_about.gif").isFile());
        // The canvas is painted into a 350 by 180 image so the text lines can be checked pixel by
        // pixel.
        BufferedImage img = new BufferedImage(350, 180, BufferedImage.TYPE_INT_RGB);
        edt(() -> canvas.paint(img.getGraphics()));
        // "Version 2.02" at y 77, then the build and compile lines from fdlVersion at 144 and 159.
        for (int y : new int[] { 77, 144, 159 })
            assertTrue(inked(img, y));
        // A click on the canvas closes the About box.
        edt(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        waitGone(d);
    }

    /**
     * Scans the nine rows from baseline − 8 to baseline, x 100 to 349; baseline 77 covers rows 69
     * to 77. It returns true at the first pixel whose RGB, with alpha masked off, is not black.
     */
    static boolean inked(BufferedImage img, int baseline) {
        for (int y = baseline - 8; y <= baseline; y++)
            for (int x = 100; x < 350; x++)
                if ((img.getRGB(x, y) & 0xffffff) != 0)
                    return true;
        return false;
    }

    @Test
    public void translationTablesAndCMapsComeFromTheirFolders() throws Exception {
        // The first Type 42 translation has source 1100, and there are at least two translations.
        XlatManager.Translation[] trs = fdl.xman.getType42Translations();
        assertEquals(1100, trs[0].src);
        assertTrue(trs.length >= 2);
        String[] names = fdl.cman.GetSystemCMapNames();
        String[] files = fdl.cman.GetSystemCMapFiles();
        assertEquals(names.length, files.length);
        assertTrue(names.length > 10);
        // The names and files are parallel arrays; each name matches the name read from its own
        // file, and each name is strictly greater than the one before, so the list is sorted with
        // no duplicates.
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], CMapManager.GetCMapName(files[i]));
            assertTrue(i == 0 || names[i - 1].compareTo(names[i]) < 0);
        }
        String cmap = new File(fdl.cmapfolder, "UniJIS-UCS2-H").getPath();
        assertTrue(CMapManager.isCMap(cmap));
        assertEquals("UniJIS-UCS2-H", CMapManager.GetCMapName(cmap));
        // The factory defaults file is not a CMap, so isCMap is false and no CMap name is found in
        // it.
        String notCMap = FontDownloaderMainFrame.FACTORY_DEFAULTS;
        assertFalse(CMapManager.isCMap(notCMap));
        assertEquals("", CMapManager.GetCMapName(notCMap));
    }
}
