/*
 * Checks the printer properties dialog against a local PostScript printer: the General tab and
 * font table match what the printer reports, fonts and CID/CMap files are removed from RAM and
 * disk, and samples and the font list print at the chosen paper size. It also checks that
 * formatting and reset clear the right storage and that driver errors are shown. Each test seeds
 * RAM or disk, opens the dialog, then waits on dialog flags, status text or page counts before
 * asserting, because the jobs finish off the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The printer jobs against the printer stand-in: properties, removals, printing, format, reset. */
public class PrinterJobsTest extends FdlTestCase {

    @Before
    public void addStandIn() throws Exception {
        // Runs before every test, so each one starts from a fresh printer added to the list; the
        // password test later restarts it with its own password.
        startPrinter("0");
        addPrinter("localhost", "Generic (Port 9100)", "stand-in");
    }

    @Test
    public void propertiesShowWhatThePrinterReports() throws Exception {
        putInRam("RamFont", "0");
        putOnDisk("fonts/DiskFont", type1("DiskFont"));
        putOnDisk("Resource/CIDFont/TestCID", "%!PS-Adobe-3.0 Resource-CIDFont\n".getBytes());
        putOnDisk("Resource/CMap/TestCMap", "%!PS-Adobe-3.0 Resource-CMap\n".getBytes());
        // Defines a Type 3 font in the printer's permanent state through exitserver with password
        // 0, so the table must show fonts defined in PostScript, not only font files.
        sendToPrinter(("serverdict begin 0 exitserver /Type3Font << /FontType 3 /FontMatrix [1 0 0 1 0 0] /FontBBox [0 0 1 1]"
                + " /Encoding StandardEncoding /BuildChar { pop pop } >> definefont pop").getBytes());
        // Asks the printer itself for the expected values. The output is "product|version|level",
        // then the total and the free disk size on lines of their own, since the first == pops the
        // total. Splitting on | and newline therefore yields five fields.
        String[] reported = sendToPrinter(("product print (|) print version print (|) print languagelevel =="
                + " statusdict /diskstatus get exec == ==").getBytes()).trim().split("[|\n]");
        TabbedPropertiesDialog tpd = openProperties();
        // a resize rebuilds the General tab's fields on the event thread; read them there
        edt(() -> {
            assertEquals(reported[0], tpd.product.textf.getText());
            assertEquals(reported[1], tpd.psInterpreter.textf.getText());
            assertEquals(reported[2], tpd.psLevel.textf.getText());
            assertEquals("Supported", tpd.type42Fonts.textf.getText());
            assertEquals("Supported", tpd.type11Fonts.textf.getText());
            assertEquals("4MB", tpd.totalMemory.textf.getText());
            assertEquals("1", tpd.numDisks.textf.getText());
            // Disk sizes come in 1024-byte blocks, and integer division gives whole megabytes,
            // e.g. 102400 blocks show as 100MB.
            assertEquals(Integer.parseInt(reported[3]) / 1024 + "MB", tpd.diskSize.textf.getText());
            assertEquals(Integer.parseInt(reported[4]) / 1024 + "MB", tpd.availDisk.textf.getText());
            assertEquals("0", tpd.totalPages.textf.getText());
        });

        // Column 2 holds where a font lives and column 1 its type; row gives -1 for a name not in
        // the table, which the removal checks rely on.
        assertEquals("RAM", tpd.sortableModel.getValueAt(row(tpd, "RamFont"), 2));
        assertEquals("PostScript", tpd.sortableModel.getValueAt(row(tpd, "RamFont"), 1));
        assertEquals("PostScript", tpd.sortableModel.getValueAt(row(tpd, "Type3Font"), 1));
        assertEquals("Disk", tpd.sortableModel.getValueAt(row(tpd, "DiskFont"), 2));
        assertEquals("ROM", tpd.sortableModel.getValueAt(row(tpd, "Times-Roman"), 2));
        // A ROM font alone cannot be removed, while a mix of RAM and disk fonts enables removal.
        select(tpd, "Times-Roman");
        assertFalse(tpd.removeFontButton.isEnabled());
        select(tpd, "RamFont", "DiskFont");
        assertTrue(tpd.removeFontButton.isEnabled());
        assertEquals(Arrays.asList("TestCID"), Arrays.asList(tpd.dlmCID.toArray()));
        assertEquals(Arrays.asList("TestCMap"), Arrays.asList(tpd.dlmCMAP.toArray()));
        assertEquals("Advanced", tpd.tabbedPane.getTitleAt(tpd.tabbedPane.getTabCount() - 1));
    }

    @Test
    public void removeFontsFromRamAndDisk() throws Exception {
        putInRam("RamFont", "0");
        putOnDisk("fonts/DiskFont", type1("DiskFont"));
        TabbedPropertiesDialog tpd = openProperties();
        select(tpd, "DiskFont");
        // A sample job for the disk font runs first, and the test waits for its page and for
        // isOpened to fall before selecting again.
        click(tpd.printSampleButton);
        waitFor(() -> pageFiles() == 1 && !tpd.isOpened);
        select(tpd, "RamFont", "DiskFont");
        click(tpd.removeFontButton);
        // Closing the confirmation by its window counts as a refusal: nothing is removed and the
        // RAM font stays.
        closeByWindow(dialog("Remove Font Confirmation"));
        waitFor(() -> !tpd.isOpened);
        assertTrue(inRam("RamFont"));
        click(tpd.removeFontButton);
        answer("Remove Font Confirmation", "Yes");
        waitFor(() -> tpd.fontListStatus.getText().equals("2 font(s) have been removed"));
        assertEquals(-1, row(tpd, "RamFont"));
        assertEquals(-1, row(tpd, "DiskFont"));
        assertTrue(row(tpd, "Times-Roman") >= 0);
        assertFalse(inRam("RamFont"));
        assertFalse(new File(printerDir, "disk/fonts/DiskFont").exists());
    }

    @Test
    public void printSamplesAndTheFontList() throws Exception {
        TabbedPropertiesDialog tpd = openProperties();
        select(tpd, "Times-Roman");
        click(tpd.printSampleButton);
        waitFor(() -> pageFiles() == 1);
        select(tpd, "Courier", "Helvetica");
        edt(() -> {
            // Hex output and A4 apply to the next sample job, which prints one page per selected
            // font, so two more pages follow.
            tpd.hexButton.setSelected(true);
            tpd.paperChoice.setSelectedIndex(PrinterProperties.A4_PAPERSIZE_INDEX);
        });
        waitFor(() -> !tpd.isOpened);
        click(tpd.printSampleButton);
        waitFor(() -> pageFiles() == 3);
        select(tpd, "Courier");
        // Legal paper for a single Courier page, the fourth file.
        edt(() -> tpd.paperChoice.setSelectedIndex(PrinterProperties.US_LEGAL_PAPERSIZE_INDEX));
        waitFor(() -> !tpd.isOpened);
        click(tpd.printSampleButton);
        waitFor(() -> pageFiles() == 4);
        waitFor(() -> !tpd.isOpened);
        // The font list is printed last, so any page from index 4 on belongs to it.
        edt(() -> tpd.printListButton.doClick());

        List<BufferedImage> pages = pages();
        assertTrue(pages.size() >= 5);
        int[][] sizes = { { 612, 792 }, { 595, 841 }, { 595, 841 }, { 612, 1008 } };
        for (int i = 0; i < sizes.length; i++) {
            // Ghostscript takes 595 x 841 points as A4, 595 x 842
            assertEquals(sizes[i][0], pages.get(i).getWidth());
            assertEquals(sizes[i][1], pages.get(i).getHeight(), 1);
            // An ink share above 0.01 keeps a blank page from passing.
            assertTrue(ink(pages.get(i)) > 0.01);
        }
        assertTrue(ink(pages.get(4)) > 0.01);
    }


    @Test
    public void removeCidFontsAndCMapFiles() throws Exception {
        putOnDisk("Resource/CIDFont/TestCID", "%!PS-Adobe-3.0 Resource-CIDFont\n".getBytes());
        putOnDisk("Resource/CMap/TestCMap", "%!PS-Adobe-3.0 Resource-CMap\n".getBytes());
        TabbedPropertiesDialog tpd = openProperties();
        edt(() -> {
            // The test enables the remove button itself after selecting the first entry, then
            // waits until the list model is empty and the dialog is idle.
            tpd.tabbedPane.setSelectedIndex(2);
            tpd.cidList.setSelectedIndex(0);
            tpd.removeCIDFont.setEnabled(true);
        });
        click(tpd.removeCIDFont);
        waitFor(() -> !tpd.isOpened && tpd.dlmCID.isEmpty());
        assertFalse(new File(printerDir, "disk/Resource/CIDFont/TestCID").exists());
        edt(() -> {
            tpd.tabbedPane.setSelectedIndex(tpd.tabbedPane.indexOfTab("CMap files"));
            tpd.cmapList.setSelectedIndex(0);
            tpd.removeCmap.setEnabled(true);
        });
        click(tpd.removeCmap);
        waitFor(() -> !tpd.isOpened && tpd.dlmCMAP.isEmpty());
        assertFalse(new File(printerDir, "disk/Resource/CMap/TestCMap").exists());
    }

    @Test
    public void removalFromRamNeedsTheExitserverPassword() throws Exception {
        // Restarts the printer so exitserver accepts only "secret"; the RAM font is put in with
        // that password so it can be defined.
        startPrinter("secret");
        putInRam("RamFont", "(secret)");
        TabbedPropertiesDialog tpd = openProperties();
        select(tpd, "RamFont");
        click(tpd.removeFontButton);
        answer("Remove Font Confirmation", "Yes");
        // With no password set in the dialog, the printer's invalidaccess error on exitserver is
        // shown in pmd until it is closed.
        waitFor(() -> tpd.pmd != null && tpd.pmd.closeButton.isVisible());
        assertTrue(tpd.pmd.messageText.getText().contains("%%[ Error: invalidaccess; OffendingCommand: exitserver ]%%"));
        click(tpd.pmd.closeButton);
        // The status still reports one removed font even though the job failed, which is why RAM
        // is checked directly below.
        waitFor(() -> !tpd.isOpened && tpd.fontListStatus.getText().equals("1 font(s) have been removed"));
        // Clearing the status keeps the stale text from satisfying the wait for the second
        // removal.
        edt(() -> tpd.fontListStatus.setText(""));
        assertTrue(inRam("RamFont"));

        edt(() -> {
            tpd.exitServerPasswdTextfield.setText("secret");
            // postActionEvent commits the password as pressing Enter would, after which the
            // removal succeeds.
            tpd.exitServerPasswdTextfield.postActionEvent();
        });
        select(tpd, "RamFont");
        click(tpd.removeFontButton);
        answer("Remove Font Confirmation", "Yes");
        waitFor(() -> tpd.fontListStatus.getText().equals("1 font(s) have been removed"));
        assertFalse(inRam("RamFont"));
        assertEquals(-1, row(tpd, "RamFont"));
    }

    @Test
    public void formatDiskEmptiesIt() throws Exception {
        putOnDisk("fonts/DiskFont", type1("DiskFont"));
        putOnDisk("Resource/CIDFont/TestCID", "%!PS-Adobe-3.0 Resource-CIDFont\n".getBytes());
        putOnDisk("Resource/CMap/TestCMap", "%!PS-Adobe-3.0 Resource-CMap\n".getBytes());
        TabbedPropertiesDialog tpd = openProperties();
        // With the three files on disk, the free space rounds down to 99MB.
        edt(() -> assertEquals("99MB", tpd.availDisk.textf.getText()));
        click(tpd.formatDiskButton);
        answer("Format Disk Confirm Dialog", "Yes");
        // An empty event-thread task waits until events queued by the format have been handled
        // before the checks.
        edt(() -> { });
        assertEquals(-1, row(tpd, "DiskFont"));
        edt(() -> assertEquals("100MB", tpd.availDisk.textf.getText()));
        assertEquals(0, new File(printerDir, "disk/fonts").list().length);
        assertEquals(0, new File(printerDir, "disk/Resource/CIDFont").list().length);
        assertEquals(0, new File(printerDir, "disk/Resource/CMap").list().length);
        click(tpd.cancelButton);
        waitGone(tpd);

        TabbedPropertiesDialog again = openProperties();
        edt(() -> assertEquals("100MB", again.availDisk.textf.getText()));
        assertEquals(-1, row(again, "DiskFont"));
        // With no CID fonts on disk, the CID fonts tab is not shown at all.
        assertEquals(-1, again.tabbedPane.indexOfTab("CID fonts"));
    }

    @Test
    public void resetClearsRamAndKeepsDisk() throws Exception {
        putInRam("RamFont", "0");
        putOnDisk("fonts/DiskFont", type1("DiskFont"));
        click(item(2, 3));
        answer("Reset Printer Confirm Dialog", "Yes");
        waitFor(() -> "Printer localhost has been reset".equals(fdl.statusPanel.statusText.getText()));
        assertFalse(inRam("RamFont"));
        assertTrue(new File(printerDir, "disk/fonts/DiskFont").exists());
        // After the reset a disk font is still found by findfont, so the disk survives while RAM
        // is cleared.
        assertTrue(sendToPrinter("/DiskFont findfont /FontName get ==".getBytes()).startsWith("/DiskFont"));
    }

    @Test
    public void driverErrorsAreShown() throws Exception {
        // With the printer down, double-clicking the first printer row reports a refused or
        // timed-out connection.
        stopPrinter();
        doubleClick(0);
        assertEquals("TCP/IP Printer Driver error:could not connect to the printer (connection timed out or refused)",
                answer("Error", "OK"));
        // a printer kept from before whose name no longer resolves
        edt(() -> ((SortableTable) fdl.prtList.prtTable.getModel()).addRow(new Object[] { "no-such-printer.invalid", "", "" }));
        // The .invalid domain never resolves, so the second row gets the not-found error instead.
        doubleClick(1);
        assertEquals("TCP/IP Printer Driver error:printer not found", answer("Error", "OK"));
    }
}
