/*
 * Drives the font side of the downloader through its Swing dialogs and checks the models and
 * stored user defaults behind them. The tests cover adding files and the type detected for each,
 * reading a file's own names in the properties dialog, keeping advanced download choices, and
 * saving, editing, renaming, removing and restoring font bundles. Before each test, the setup
 * writes sample files into a new temporary folder, locates a CID font and CMaps from the main
 * frame's CMap folder, and adds one printer. The UI is worked with helpers inherited from
 * FdlTestCase, and each check then reads state such as list models, downloadPropsList or
 * FontDownloaderMainFrame.userdefs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;

import org.junit.Before;
import org.junit.Test;

/** Font files: their types, the font properties dialog, and font bundles. */
public class FontFilesTest extends FdlTestCase {

    /**
     * Set anew by fontFiles before each test. t1 and pfb carry the same Type 1 font in two forms,
     * and notFont begins with a PostScript header but holds no font, so rejecting it needs more
     * than a header check.
     */
    File dir, t1, pfb, t42, cid, cmap, notFont;

    @Before
    public void fontFiles() throws Exception {
        // A new temporary folder per test keeps files written or deleted by one test away from the
        // next.
        dir = Files.createTempDirectory("fonts").toFile();
        byte[] type1 = Files.readAllBytes(new File(T1).toPath());
        // Saved under a .font name, so the Type 1 type cannot come from the extension.
        t1 = write("nimbus.font", type1);
        pfb = write("nimbus.pfb", pfb(type1));
        // A minimal Type 42 font written as text; its FontName, FullName and Notice are the values
        // basicTabShowsWhatEachFileSays expects to see, and sfnts holds a single short string.
        t42 = write("type42.ps", ("%!PS-TrueTypeFont-65536-65536-1\n11 dict begin\n/FontName /TestType42 def\n"
                + "/FontType 42 def\n/FontInfo 2 dict dup begin /FullName (Test Type 42) def /Notice (Made for a test) def end def\n"
                + "/sfnts [<00010000>] def\nFontName currentdict end definefont pop\n").getBytes());
        // The CID font is taken from a CIDFont folder that sits beside the CMap folder, under the
        // same parent.
        cid = new File(new File(fdlCMapFolder()).getParentFile(), "CIDFont/ArtifexBullet");
        cmap = new File(fdlCMapFolder(), "UniJIS-UCS2-H");
        notFont = write("notes.txt", "%!PS\nJust some notes, not a font.\n".getBytes());
        startPrinter("0");
        // The third argument is the text the printer table shows in its Comments column, left
        // empty here.
        addPrinter("localhost", "Generic (Port 9100)", "");
    }

    /**
     * Reads the main frame's cmapfolder; every CMap path in these tests is built from it.
     */
    String fdlCMapFolder() {
        return fdl.cmapfolder;
    }

    /**
     * Files.write creates the file or truncates an existing one, so writing the same name twice
     * keeps only the last data.
     */
    File write(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * The six files are added one per type, so each filetype code equals its position: TrueType 0,
     * Type 1 1, PFB 2, Type 42 3, CID 4, CMap 5.
     */
    @Test
    public void addRecognisesEachFontTypeByContent() throws Exception {
        DownloadFontDialog d = openDownload();
        FontDownloaderList list = d.fontList;
        edt(() -> {
            // Shift+Home, Shift+End and a shift-click on the still empty list must not select
            // anything, which the next assert checks.
            for (int key : new int[] {KeyEvent.VK_HOME, KeyEvent.VK_END})
                list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED));
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.SHIFT_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(0, list.getSelectedIndices().length);
        fill(d, new File(TTF), t1, pfb, t42, cid, new File(fdlCMapFolder(), "Identity-UTF16-H"));
        int[] types = new int[6];
        // downloadPropsList runs parallel to the visible list, so index i gives the properties of
        // the i-th file added.
        for (int i = 0; i < 6; i++)
            types[i] = ((DownloadProperties) d.downloadPropsList.get(i)).filetype;
        assertEquals("[0, 1, 2, 3, 4, 5]", Arrays.toString(types));

        click(d.addFontButton);
        Dialog chooser = dialog("Add");
        JFileChooser fc = find(chooser, JFileChooser.class);
        // Approving notFont in the Add chooser must raise an error and leave the list at six
        // entries.
        edt(() -> {
            fc.setSelectedFile(notFont);
            fc.approveSelection();
        });
        assertEquals("This file does not appear to be a font file. File not added", answer("Font File Type Error", "OK"));
        assertEquals(6, d.defListModel.size());

        // Removal with nothing selected only warns; answering No to the confirmation keeps all
        // six, and Yes removes entry 1, the Type 1 file.
        edt(() -> d.fontList.clearSelection());
        click(d.removeFontButton);
        assertEquals("No Font selected for removal", answer("Warning", "OK"));
        edt(() -> d.fontList.setSelectedIndex(1));
        click(d.removeFontButton);
        answer("Remove Confirmation", "No");
        assertEquals(6, d.defListModel.size());
        edt(() -> d.fontList.setSelectedIndex(1));
        click(d.removeFontButton);
        answer("Remove Confirmation", "Yes");
        // An empty task run through edt lets earlier queued UI work finish before the model is
        // read.
        edt(() -> { });
        assertEquals(5, d.defListModel.size());
        assertFalse(d.defListModel.contains(t1.getPath()));
        // After the removal the PFB entry, type 2, has moved up to index 1, so downloadPropsList
        // shifts together with the list model.
        assertEquals(2, ((DownloadProperties) d.downloadPropsList.get(1)).filetype);
    }

    @Test
    public void basicTabShowsWhatEachFileSays() throws Exception {
        DownloadFontDialog d = openDownload();
        fill(d, new File(TTF), t1, pfb, t42, cid, cmap);
        String[][] expected = {
            { "DejaVuSans", "DejaVu Sans", "TrueType", "Copyright (c) 2003 by Bitstream" },
            { "NimbusSans-Regular", "Nimbus Sans", "Type 1", "(URW)++,Copyright 2014" },
            { "NimbusSans-Regular", "Nimbus Sans", "Type 1", "(URW)++,Copyright 2014" },
            { "TestType42", "Test Type 42", "Type 42", "Made for a test" },
            { "ArtifexBullet", "ArtifexBullet", "CID", "Created by Chris Liddell" },
            { "UniJIS-UCS2-H", "UniJIS-UCS2-H Adobe Japan1 4", "CMap", "Copyright 1990-2019 Adobe" } };
        for (int i = 0; i < expected.length; i++) {
            DownloadFontPropsDialog p = openProps(d, i);
            // the dialog makes its fields anew and fills them on its layout passes
            String[] shown = new String[4];
            waitFor(() -> {
                // A failed read returns false, so waitFor simply polls again.
                try {
                    edt(() -> {
                        shown[0] = p.fontName.getText();
                        shown[1] = p.fontFullName.getText();
                        shown[2] = p.fontType.getText();
                        shown[3] = p.fontCopyright.getText();
                    });
                } catch (Exception e) {
                    return false;
                }
                return !shown[0].isEmpty() && !shown[3].isEmpty();
            });
            assertEquals(expected[i][0], shown[0]);
            assertEquals(expected[i][1], shown[1]);
            assertEquals(expected[i][2], shown[2]);
            assertTrue(shown[3], shown[3].contains(expected[i][3]));
            click(p.cancelButton);
            waitGone(p);
        }
        // The TrueType entry's stored psname matches the name its dialog showed.
        assertEquals("DejaVuSans", ((DownloadProperties) d.downloadPropsList.get(0)).psname);
    }

    /**
     * Entry 0 receives the advanced choices and entry 1 is set up for CID conversion; both entries
     * are the same TrueType file.
     */
    @Test
    public void advancedChoicesAreKept() throws Exception {
        DownloadFontDialog d = openDownload();
        fill(d, new File(TTF), new File(TTF));
        DownloadFontPropsDialog p = openProps(d, 0);
        // The encoding list starts with Default and there are exactly two destinations.
        assertEquals("Default", p.encodingCBox.getItemAt(0));
        assertEquals(2, p.destCBox.getItemCount());
        edt(() -> {
            // The advanced tab is shown and validated first so its controls are laid out and
            // filled before they are set.
            find(p, javax.swing.JTabbedPane.class).setSelectedIndex(1);
            p.validate();
            p.typeConvCBox.setSelectedIndex(DownloadProperties.CONV_TYPE42);
            p.destCBox.setSelectedIndex(1);
            p.encodingCBox.setSelectedItem("ISO 8859-7");
            p.psNameField.setText("GreekSans");
        });
        click(p.okButton);
        waitGone(p);
        edt(() -> { });
        DownloadProperties dp = (DownloadProperties) d.downloadPropsList.get(0);
        // Choosing ISO 8859-7 is stored as encodingID 1107, and destination index 1 is stored as
        // DEST_DISK.
        assertEquals(1107, dp.encodingID);
        assertEquals(DownloadProperties.DEST_DISK, dp.destination);
        assertEquals(DownloadProperties.CONV_TYPE42, dp.conversion);
        assertEquals("GreekSans", dp.psname);
        DownloadFontPropsDialog again = openProps(d, 0);
        // Waits until the reopened dialog has filled its fields, then checks that every choice
        // came back.
        waitFor(() -> !again.psNameField.getText().isEmpty());
        assertEquals("ISO 8859-7", again.encodingCBox.getSelectedItem());
        assertEquals(1, again.destCBox.getSelectedIndex());
        assertEquals("GreekSans", again.psNameField.getText());
        click(again.cancelButton);
        waitGone(again);

        // CID conversion: a CMap is needed; a system one, or a custom file that is a CMap.
        DownloadFontPropsDialog cidp = openProps(d, 1);
        edt(() -> {
            find(cidp, javax.swing.JTabbedPane.class).setSelectedIndex(1);
            cidp.validate();
            cidp.typeConvCBox.setSelectedIndex(DownloadProperties.CONV_CID);
        });
        click(cidp.okButton);
        // OK with CID conversion and no CMap gives an error and leaves the dialog open.
        assertEquals("You have not selected a CMap file", answer("CMap not selected error", "OK"));
        // Entry 1 of the CMap list goes with the custom-file button; a custom file must pass the
        // CMap check, so notFont is refused.
        edt(() -> cidp.cmapCBox.setSelectedIndex(1));
        click(cidp.CMapButton);
        Dialog chooser = dialog("Select CMap file");
        edt(() -> {
            JFileChooser fc = find(chooser, JFileChooser.class);
            fc.setSelectedFile(notFont);
            fc.approveSelection();
        });
        assertEquals("This is not a CMap file", answer("Font File Type Error", "OK"));
        choose(null, "Select CMap file", cmap);
        // The path is shown with a canonical folder, and the CMap name is read from the file
        // itself.
        assertEquals(cmap.getParentFile().getCanonicalPath() + "/UniJIS-UCS2-H", cidp.filename.getText());
        assertEquals("UniJIS-UCS2-H", cidp.CMapName.getText());
        click(cidp.okButton);
        waitGone(cidp);
        edt(() -> { });
        dp = (DownloadProperties) d.downloadPropsList.get(1);
        assertEquals(DownloadProperties.CMAP_STATE_CUSTOM, dp.cmapstate);
        assertEquals("UniJIS-UCS2-H", dp.cmapname);

        DownloadFontPropsDialog sys = openProps(d, 1);
        // System CMaps follow two leading entries in cmapCBox, so a name at position 5 in
        // GetSystemCMapNames is chosen with index 7.
        int index = Arrays.asList(fdl.cman.GetSystemCMapNames()).indexOf("UniGB-UCS2-H");
        edt(() -> {
            find(sys, javax.swing.JTabbedPane.class).setSelectedIndex(1);
            sys.validate();
            sys.cmapCBox.setSelectedIndex(index + 2);
        });
        click(sys.okButton);
        waitGone(sys);
        edt(() -> { });
        // dp is not fetched again, so these checks pass only if the dialog updates the entry at
        // index 1 in place, including the file path of the chosen system CMap.
        assertEquals(DownloadProperties.CMAP_STATE_STANDARD, dp.cmapstate);
        assertEquals("UniGB-UCS2-H", dp.cmapname);
        assertEquals(fdl.cman.GetSystemCMapFiles()[index], dp.cmapfile);
    }

    /**
     * Saving with the default name appends "New bundle" to FontsetList and stores the fonts under
     * "fontset.New bundle" in the order they were added.
     */
    @Test
    public void saveMakesANewBundle() throws Exception {
        DownloadFontDialog d = openDownload();
        fill(d, new File(TTF), t1);
        click(d.saveFontButton);
        DownloadFontSetDialog s = (DownloadFontSetDialog) dialog("Font Bundle List");
        click(s.okButton);
        waitGone(s);
        edt(() -> { });
        Object[] names = FontDownloaderMainFrame.userdefs.arrayForKey("FontsetList");
        assertEquals("New bundle", names[names.length - 1]);
        Object[] fonts = FontDownloaderMainFrame.userdefs.arrayForKey("fontset.New bundle");
        assertEquals(TTF, ((DownloadProperties) fonts[0]).fontpathstr);
        assertEquals(t1.getPath(), ((DownloadProperties) fonts[1]).fontpathstr);
        // A second save, pressing the set dialog's add button and then cancelling, must close the
        // dialog without error.
        click(d.saveFontButton);
        DownloadFontSetDialog again = (DownloadFontSetDialog) dialog("Font Bundle List");
        edt(() -> again.addFontButton.doClick());
        click(again.cancelButton);
        waitGone(again);
    }

    /**
     * Opens the bundle editor through menu item (1, 0) and returns the dialog with that title.
     */
    DownloadFontSetDialog openBundles() throws Exception {
        click(item(1, 0));
        return (DownloadFontSetDialog) dialog("Edit Font Bundle List");
    }

    /**
     * Checks every row's first column; if no row matches, the selection is left as it was, and if
     * several match, the last one stays selected.
     */
    static void selectBundle(DownloadFontSetDialog s, String name) throws Exception {
        edt(() -> {
            for (int i = 0; i < s.sortableModel.getRowCount(); i++)
                if (name.equals(s.sortableModel.getValueAt(i, 0)))
                    s.fontbundleList.setRowSelectionInterval(i, i);
        });
    }

    static java.util.List<Object> bundleNames() {
        return Arrays.asList(FontDownloaderMainFrame.userdefs.arrayForKey("FontsetList"));
    }

    /**
     * Starts from the two default bundles. Add makes "New bundle", clone makes "Copy of DejaVu",
     * and rename refuses an empty name and "dejavu", so the duplicate check ignores case.
     */
    @Test
    public void bundleEditorAddsClonesRenamesRemovesAndRestores() throws Exception {
        assertEquals(Arrays.asList("DejaVu", "URW Base 35"), bundleNames());
        DownloadFontSetDialog s = openBundles();
        click(s.addFontButton);
        edt(() -> { });
        selectBundle(s, "DejaVu");
        click(s.cloneFontButton);
        edt(() -> { });
        selectBundle(s, "Copy of DejaVu");
        click(s.renameFontButton);
        DownloadFontSetDialog.RenameFontDialog r = (DownloadFontSetDialog.RenameFontDialog) dialog("Rename Font Bundle");
        click(r.okButton);
        assertEquals("New Name field is empty", answer("Error", "OK"));
        edt(() -> r.newField.setText("dejavu"));
        click(r.okButton);
        assertEquals("'dejavu'  already exists", answer("Error", "OK"));
        edt(() -> r.newField.setText("Sans"));
        click(r.okButton);
        waitGone(r);
        edt(() -> { });
        selectBundle(s, "URW Base 35");
        click(s.removeFontButton);
        answer("Remove Confirmation", "Yes");
        edt(() -> { });
        click(s.okButton);
        waitGone(s);
        edt(() -> { });
        assertEquals(Arrays.asList("DejaVu", "Sans", "New bundle"), bundleNames());
        // Sans, cloned from DejaVu, keeps its three fonts.
        assertEquals(3, FontDownloaderMainFrame.userdefs.arrayForKey("fontset.Sans").length);

        // Menu item (0, 3) stores the defaults; the frame is then closed and started again to show
        // that the bundle list was kept.
        click(item(0, 3));
        edt(() -> { });
        closeWindows();
        start();
        assertEquals(Arrays.asList("DejaVu", "Sans", "New bundle"), bundleNames());

        // Removing Sans and then pressing Cancel, or closing the window, must leave both the list
        // and the stored fonts unchanged.
        DownloadFontSetDialog c = openBundles();
        edt(() -> c.fontbundleList.clearSelection());
        click(c.removeFontButton);
        assertEquals("No Font Bundle selected for removal", answer("Warning", "OK"));
        selectBundle(c, "Sans");
        click(c.removeFontButton);
        answer("Remove Confirmation", "Yes");
        click(c.cancelButton);
        waitGone(c);
        edt(() -> { });
        assertEquals(Arrays.asList("DejaVu", "Sans", "New bundle"), bundleNames());
        assertEquals(3, FontDownloaderMainFrame.userdefs.arrayForKey("fontset.Sans").length);
        DownloadFontSetDialog w = openBundles();
        selectBundle(w, "Sans");
        click(w.removeFontButton);
        answer("Remove Confirmation", "Yes");
        closeByWindow(w);
        assertEquals(3, FontDownloaderMainFrame.userdefs.arrayForKey("fontset.Sans").length);

        // The default button, once confirmed, brings back only the two default bundles and drops
        // the stored fonts of Sans.
        DownloadFontSetDialog f = openBundles();
        click(f.defaultButton);
        answer("Remove Confirmation", "Yes");
        click(f.okButton);
        waitGone(f);
        edt(() -> { });
        assertEquals(Arrays.asList("DejaVu", "URW Base 35"), bundleNames());
        assertNull(FontDownloaderMainFrame.userdefs.arrayForKey("fontset.Sans"));
    }

    @Test
    public void editBundleChecksItsNameAndFonts() throws Exception {
        DownloadFontSetDialog s = openBundles();
        selectBundle(s, "DejaVu");
        click(s.editFontButton);
        EditBundleDialog e = (EditBundleDialog) dialog("Edit Font Bundle");
        choose(e.addFontButton, "Add", t1);
        assertEquals(4, e.defListModel.size());
        edt(() -> e.bundleName.setText(" "));
        click(e.okButton);
        assertEquals("'Bundle Name' field is empty", answer("Error", "OK"));
        edt(() -> e.bundleName.setText("URW BASE 35"));
        click(e.okButton);
        assertEquals("'URW BASE 35'already exists", answer("Error", "OK"));
        edt(() -> e.bundleName.setText("Mixed"));
        click(e.okButton);
        waitGone(e);
        edt(() -> { });
        click(s.okButton);
        waitGone(s);
        edt(() -> { });
        assertEquals(Arrays.asList("Mixed", "URW Base 35"), bundleNames());
        assertEquals(4, FontDownloaderMainFrame.userdefs.arrayForKey("fontset.Mixed").length);

        // a font file that is gone
        Files.delete(t1.toPath());
        // With t1 deleted, asking for the properties of entry 3, the added t1, reports that the
        // font is unavailable.
        DownloadFontSetDialog again = openBundles();
        selectBundle(again, "Mixed");
        click(again.editFontButton);
        EditBundleDialog gone = (EditBundleDialog) dialog("Edit Font Bundle");
        edt(() -> gone.fontList.setSelectedIndex(3));
        click(gone.propsFontButton);
        assertEquals("This font is unavailable and its\nproperties are unable to be quarried.", answer("Error", "OK"));
    }
}
