/*
 * Tests font and font bundle downloads end to end. Each test drives the real dialogs through
 * FdlTestCase's helpers, then checks the progress text, the files the printer process wrote under
 * printerDir, or its answers to PostScript queries sent with sendToPrinter. Before each test a new
 * printer process is started with password "0" and a printer named localhost is added through the
 * Printer menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Downloading fonts and font bundles to the printer stand-in. */
public class DownloadTest extends FdlTestCase {

    /**
     * Temporary folder for the font files the tests build; write puts files here.
     */
    File dir;

    @Before
    public void standIn() throws Exception {
        dir = Files.createTempDirectory("fonts").toFile();
        // Restarted for every test, so fonts a previous test left in RAM or on disk are gone.
        startPrinter("0");
        addPrinter("localhost", "Generic (Port 9100)", "");
    }

    File write(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    File cidFont() {
        // Example: a CMap folder .../Resource/CMap gives .../Resource/CIDFont/ArtifexBullet.
        return new File(new File(fdl.cmapfolder).getParentFile(), "CIDFont/ArtifexBullet");
    }

    /* Sets a font's download properties on the Advanced tab; null leaves a choice as it is. */
    void setProps(DownloadFontDialog d, int index, Integer conversion, Integer dest, String encoding, String psname,
                  String cmap) throws Exception {
        // Selects tab 1, the one holding these choices, and validates it so its components are
        // laid out before being set. The destination box index is the destination constant minus
        // one.
        DownloadFontPropsDialog p = openProps(d, index);
        edt(() -> {
            find(p, javax.swing.JTabbedPane.class).setSelectedIndex(1);
            p.validate();
            if (conversion != null)
                p.typeConvCBox.setSelectedIndex(conversion);
            if (dest != null)
                p.destCBox.setSelectedIndex(dest - 1);
            if (encoding != null)
                p.encodingCBox.setSelectedItem(encoding);
            if (psname != null)
                p.psNameField.setText(psname);
            if (cmap != null)
                p.cmapCBox.setSelectedItem(cmap);
        });
        click(p.okButton);
        waitGone(p);
        // An empty event-thread task returns only after the events queued by the OK click are
        // handled.
        edt(() -> { });
    }

    /* Presses Download and waits for the end; returns the progress dialog's text. */
    static String download(DownloadFontDialog d, boolean keptOpen) throws Exception {
        // The old progress dialog is remembered so the wait below sees the dialog of this
        // download, not one left from an earlier download in the same window.
        ProgressMonitorDialog before = d.pmd;
        click(d.downloadButton);
        waitFor(() -> d.pmd != before);
        if (keptOpen) {
            // After an error the progress dialog stays open with its close button showing; callers
            // pass keptOpen when they expect that.
            waitFor(() -> d.pmd.closeButton.isVisible());
            click(d.pmd.closeButton);
        }
        // Cancel is enabled again once the download is over; that is the end signal here.
        waitFor(() -> d.cancelButton.isEnabled());
        return d.pmd.messageText.getText();
    }

    static String encoded(String font, int code) throws Exception {
        // Prints the glyph name at this code in the font's Encoding, such as /Alpha.
        return sendToPrinter(("/" + font + " findfont /Encoding get " + code + " get ==").getBytes()).trim();
    }

    @Test
    public void eachFontTypeGoesToRamOrDisk() throws Exception {
        // a real Type 42 file: one the program made from a TrueType font on the printer's disk
        DownloadFontDialog first = openDownload();
        // First pass: converts a TrueType font to Type 42 on the printer's disk under the name
        // MonoT42, so a real Type 42 file can be read back from printerDir.
        fill(first, new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"));
        setProps(first, 0, DownloadProperties.CONV_TYPE42, DownloadProperties.DEST_DISK, null, "MonoT42", null);
        download(first, false);
        String t42 = new String(Files.readAllBytes(new File(printerDir, "disk/fonts/MonoT42").toPath()), "ISO-8859-1");
        // Renaming the font inside the copy gives a local Type 42 file whose font, FileT42,
        // differs from MonoT42 already on disk.
        File type42 = write("mono.t42", t42.replace("/FontName /MonoT42", "/FontName /FileT42").getBytes("ISO-8859-1"));
        edt(() -> first.setVisible(false));

        File pfb = write("serif.pfb", pfb(Files.readAllBytes(new File("/usr/share/fonts/type1/urw-base35/NimbusRoman-Regular.t1").toPath())));
        DownloadFontDialog d = openDownload();
        // Six entries at indexes 0 to 5: TrueType, Type 1, PFB, Type 42, CID font and CMap,
        // numbered 1/6 to 6/6 in the progress text.
        fill(d, new File(TTF), new File(T1), pfb, type42, cidFont(), new File(fdl.cmapfolder, "UniJIS-UCS2-H"));
        // Entry 1 goes to disk, and entry 2 is set to disk-or-RAM directly on its
        // DownloadProperties. The table below expects both on disk and the TrueType and Type 42
        // entries, left at their defaults, in RAM.
        setProps(d, 1, null, DownloadProperties.DEST_DISK, null, null, null);
        ((DownloadProperties) d.downloadPropsList.get(2)).destination = DownloadProperties.DEST_DISK_OR_RAM;
        String text = download(d, false);
        assertTrue(text, text.contains("Converting to Postscript and downloading: DejaVuSans.ttf [1/6]"));
        assertTrue(text, text.contains("Downloading: NimbusSans-Regular.t1 [2/6]"));
        assertTrue(text, text.contains("Downloading CID: ArtifexBullet [5/6]"));
        assertTrue(text, text.contains("Downloading CMap: UniJIS-UCS2-H [6/6]"));

        edt(() -> d.setVisible(false));
        TabbedPropertiesDialog tpd = openProperties();
        String[][] where = { { "DejaVuSans", "RAM" }, { "NimbusSans-Regular", "Disk" }, { "NimbusRoman-Regular", "Disk" },
                             { "FileT42", "RAM" }, { "MonoT42", "Disk" } };
        for (String[] w : where)
            assertEquals(w[0], w[1], tpd.sortableModel.getValueAt(row(tpd, w[0]), 2));
        assertEquals(Arrays.asList("ArtifexBullet"), Arrays.asList(tpd.dlmCID.toArray()));
        assertEquals(Arrays.asList("UniJIS-UCS2-H"), Arrays.asList(tpd.dlmCMAP.toArray()));
        // One sample page per selected font, so four new page files; every page must have more
        // than 2% of its sampled pixels inked.
        int before = pageFiles();
        select(tpd, "DejaVuSans", "NimbusSans-Regular", "NimbusRoman-Regular", "FileT42");
        click(tpd.printSampleButton);
        waitFor(() -> pageFiles() == before + 4);
        for (BufferedImage page : pages())
            assertTrue(ink(page) > 0.02);
    }

    @Test
    public void trueTypeToType42WithEncodingAndName() throws Exception {
        DownloadFontDialog d = openDownload();
        // The same file twice: the second entry gets the Greek encoding and the name GreekSans, so
        // both fonts exist on the printer side by side.
        fill(d, new File(TTF), new File(TTF));
        setProps(d, 1, DownloadProperties.CONV_TYPE42, null, "ISO 8859-7", "GreekSans", null);
        // Clears the selection openProps left on entry 1; both fonts are checked on the printer
        // afterwards.
        edt(() -> d.fontList.clearSelection());
        download(d, false);
        // Code 0xC1 is Aacute in the encoding the first font keeps, but Alpha in ISO 8859-7, where
        // 0xF9 is omega.
        assertEquals("/Aacute", encoded("DejaVuSans", 0xC1));
        assertEquals("/Alpha", encoded("GreekSans", 0xC1));
        assertEquals("/omega", encoded("GreekSans", 0xF9));
    }

    @Test
    public void trueTypeToCidWithSystemAndCustomCMaps() throws Exception {
        // A CMap named TestAscii-H mapping codes 0x20 through 0x7E onto CIDs counting up from 32.
        File custom = write("ascii.cmap", ("%!PS-Adobe-3.0 Resource-CMap\n/CIDInit /ProcSet findresource begin\n12 dict begin\n"
                + "begincmap\n/CIDSystemInfo 3 dict dup begin /Registry (Adobe) def /Ordering (Identity) def /Supplement 0 def end def\n"
                + "/CMapName /TestAscii-H def\n/CMapType 1 def\n1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n"
                + "1 begincidrange\n<0020> <007e> 32\nendcidrange\nendcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n").getBytes());
        DownloadFontDialog d = openDownload();
        fill(d, new File(TTF), new File(TTF));
        setProps(d, 0, DownloadProperties.CONV_CID, null, null, null, "UniJIS-UCS2-H");
        DownloadFontPropsDialog p = openProps(d, 1);
        edt(() -> {
            find(p, javax.swing.JTabbedPane.class).setSelectedIndex(1);
            p.validate();
            p.typeConvCBox.setSelectedIndex(DownloadProperties.CONV_CID);
            // Choice 1 of the CMap box goes with the file picked next through CMapButton.
            p.cmapCBox.setSelectedIndex(1);
        });
        choose(p.CMapButton, "Select CMap file", custom);
        click(p.okButton);
        waitGone(p);
        edt(() -> { });
        String text = download(d, false);
        assertTrue(text, text.contains("Converting to CID and downloading: DejaVuSans.ttf [1/2] Using CMap: UniJIS-UCS2-H"));
        assertTrue(text, text.contains("Downloading CMap: ascii.cmap"));
        // Each CID conversion defines a font named after the font and the CMap; FontType 0 shows
        // the custom one is composite. The expected reply is "true", "true" and "0" on three
        // lines.
        String fonts = sendToPrinter(("FontDirectory /DejaVuSans-UniJIS-UCS2-H known == FontDirectory /DejaVuSans-TestAscii-H known =="
                + " /DejaVuSans-TestAscii-H findfont /FontType get ==").getBytes());
        assertEquals("true\ntrue\n0", fonts.trim());
    }

    @Test
    public void cidFontToDiskSendsTheCMapsOnce() throws Exception {
        DownloadFontDialog d = openDownload();
        // Both entries are the same CID font; only entry 1 has its CMaps included.
        fill(d, cidFont(), cidFont());
        DownloadFontPropsDialog p = openProps(d, 1);
        edt(() -> {
            find(p, javax.swing.JTabbedPane.class).setSelectedIndex(1);
            p.validate();
            p.includeCMapCBox.setSelected(true);
        });
        click(p.okButton);
        waitGone(p);
        edt(() -> { });
        String text = download(d, false);
        // split with limit -1 keeps trailing empty parts, so the number of parts minus one counts
        // the matches: one occurrence gives two parts, giving 1.
        assertEquals(text, 1, text.split("Downloading CMap: Identity-H", -1).length - 1);
        assertTrue(new File(printerDir, "disk/Resource/CMap/Identity-V").exists());
        assertTrue(new File(printerDir, "disk/Resource/CIDFont/ArtifexBullet").exists());
    }

    @Test
    public void aFileThatFailsToConvertLeavesTheOthers() throws Exception {
        byte[] ttf = Files.readAllBytes(new File(TTF).toPath());
        // The TrueType table directory starts at byte 12 with 16-byte entries whose first four
        // bytes are the tag. The first 20 entries are searched, and the name tag becomes "Name",
        // so the table can no longer be found.
        for (int i = 12; i < 12 + 16 * 20; i += 16)
            if (new String(ttf, i, 4, "ISO-8859-1").equals("name"))
                ttf[i] = 'N';
        File broken = write("broken.ttf", ttf);
        DownloadFontDialog d = openDownload();
        fill(d, broken, new File(T1));
        // The failed conversion keeps the progress dialog open, hence true.
        String text = download(d, true);
        assertTrue(text, text.contains("Error converting a TrueType font to PostScript. Error code: 1."));
        assertTrue(text, text.contains("'name' or 'head' table is missing"));
        // The Type 1 font after the broken one still reaches RAM.
        assertTrue(inRam("NimbusSans-Regular"));
    }

    @Test
    public void bundlesDownloadAndMissingFilesAsk() throws Exception {
        // The bundle's new third entry points at a file that is deleted right after; entries 0 and
        // 1 of the URW Base 35 set are kept as they were.
        File gone = write("gone.t1", type1("GoneFont"));
        DownloadProperties dp = new DownloadProperties();
        dp.fontpathstr = gone.getPath();
        dp.filetype = 1;
        Object[] urw = FontDownloaderMainFrame.userdefs.arrayForKey("fontset.URW Base 35");
        FontDownloaderMainFrame.userdefs.add("fontset.URW Base 35", new Object[] { urw[0], urw[1], dp });
        Files.delete(gone.toPath());

        // File menu item 1, Download Font Bundle.
        click(item(0, 1));
        DownloadFontBundle b = (DownloadFontBundle) dialog("Download Font Bundles");
        edt(() -> b.fontsetList.setSelectedIndex(1));
        click(b.downloadButton);
        BadFontDialog bad = (BadFontDialog) dialog("List of unavailable fonts");
        click(bad.cancelbutton);
        waitGone(bad);
        // Gives any download that should not have started time to happen before RAM is checked.
        Thread.sleep(1000);
        assertFalse(inRam("NimbusSans-Regular"));

        edt(() -> b.fontsetList.setSelectedIndices(new int[] { 0, 1 }));
        click(b.downloadButton);
        BadFontDialog again = (BadFontDialog) dialog("List of unavailable fonts");
        click(again.continueButton);
        // Waits for the bundle's progress dialog to close and Download to be enabled again.
        waitFor(() -> b.pmd != null && !b.pmd.isShowing() && b.downloadButton.isEnabled());
        for (String font : new String[] { "DejaVuSans", "DejaVuSerif", "DejaVuSansMono", "NimbusSans-Regular", "NimbusRoman-Regular" })
            assertTrue(font, inRam(font));
    }
}
