/*
 * Base for GUI tests that run the program as a user would. Before each test a new user.home is
 * set, so the defaults saved by exit go to a fresh folder, and the program is started through
 * main. After each test all windows are disposed. Static helpers run a PostScript printer process
 * on port 9100, talk to it over sockets and build font data; instance helpers open the program's
 * menus and dialogs. Actions go through the event thread: click queues without waiting, edt waits,
 * and dialog, waitFor and waitGone poll with time limits.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the program as a user would, with a new user.home for each test, and drives its
 * windows: menu items and buttons are clicked on the event thread, dialogs are found by title.
 */
public abstract class FdlTestCase {

    FontDownloaderMainFrame fdl;
    File home;
    static Process printer;
    static File printerDir;

    @BeforeClass
    public static void trapExit() {
        // File -> Exit and closing the window end the program; the test JVM must stay.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                // Only exits on the event thread are refused, which is where menu items and the
                // window listener call exit.
                if (SwingUtilities.isEventDispatchThread())
                    throw new SecurityException("exit " + status);
            }
        });
    }

    @Before
    public void startProgram() throws Exception {
        home = Files.createTempDirectory("fdlhome").toFile();
        // main reads user.home on each start, so the program's defaults file moves into this
        // folder.
        System.setProperty("user.home", home.getPath());
        start();
    }

    @After
    public void closeWindows() throws Exception {
        // Also closes dialogs a failed test left showing, so the next test finds only its own
        // windows.
        edt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /* Starts the printer stand-in on port 9100 with a new folder, in place of any running one. */
    static void startPrinter(String password) throws Exception {
        stopPrinter();
        printerDir = Files.createTempDirectory("printer").toFile();
        // Runs the printer program as a single Java source file with this JVM's java; its output
        // goes to the log file in its folder.
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PostScriptPrinter.java",
                "--port", "9100", "--dir", printerDir.getPath(), "--password", password)
                .redirectErrorStream(true).redirectOutput(new File(printerDir, "log")).start();
        // Up to 600 tries 100 ms apart, about 60 seconds, until the port accepts a connection.
        for (int i = 0; i < 600; i++) {
            try (Socket s = new Socket("localhost", 9100)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the printer stand-in did not start");
    }

    @AfterClass
    public static void stopPrinter() throws Exception {
        if (printer != null) {
            printer.destroy();
            printer.waitFor();
            printer = null;
        }
    }

    /* Sends PostScript straight to the stand-in and returns what it printed. */
    static String sendToPrinter(byte[] job) throws Exception {
        try (Socket s = new Socket("localhost", 9100)) {
            s.getOutputStream().write(job);
            // Half-closing marks the job as complete; reading then lasts until the printer closes
            // the connection.
            s.shutdownOutput();
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /* Starts the program again, as a new start would, and takes its main window. */
    void start() throws Exception {
        // Frames of earlier tests remain in getFrames after dispose, so the new window is the one
        // missing from this snapshot.
        Frame[] before = Frame.getFrames();
        FontDownloaderMainFrame.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f instanceof FontDownloaderMainFrame && !java.util.Arrays.asList(before).contains(f))
                fdl = (FontDownloaderMainFrame) f;
        assertNotNull(fdl);
    }

    JMenuItem item(int menu, int item) {
        // Indexes as built by createMenuBar, with separators counted.
        return fdl.getFMenuBar().getMenu(menu).getItem(item);
    }

    static void edt(Runnable r) throws Exception {
        // Waits for r, and so for every event queued before it; an empty r just flushes the queue.
        SwingUtilities.invokeAndWait(r);
    }

    /* Clicks without waiting: the click may open a modal dialog. */
    static void click(AbstractButton b) {
        // invokeAndWait would block here while a modal dialog opened by the click is showing.
        SwingUtilities.invokeLater(() -> b.doClick());
    }

    static void click(Container c, String text) {
        click(button(c, text));
    }

    /* The showing dialog with this title, waited for. */
    static Dialog dialog(String title) throws Exception {
        // Up to 400 tries 50 ms apart, about 20 seconds.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                    return (Dialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /* Closes a window as its title bar's close button does. */
    static void closeByWindow(Window w) throws Exception {
        edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        // Up to 600 tries, about 30 seconds; the condition is checked once more, so a late success
        // still passes.
        assertTrue(condition.getAsBoolean());
    }

    static void waitGone(Window w) throws Exception {
        for (int i = 0; i < 400 && w.isShowing(); i++)
            Thread.sleep(50);
        assertTrue(!w.isShowing());
    }

    /* Waits for a message or confirmation box titled title, presses button, and returns its text. */
    static String answer(String title, String button) throws Exception {
        Dialog d = dialog(title);
        JOptionPane pane = find(d, JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        click(d, button);
        waitGone(d);
        return message;
    }

    static AbstractButton button(Container c, String text) {
        // Depth-first search; the first match wins, and null means none.
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    static <T> T find(Container c, Class<T> cls) {
        for (Component child : c.getComponents()) {
            if (cls.isInstance(child))
                return cls.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, cls);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /* Printer -> Add, filled in and confirmed. */
    void addPrinter(String name, String type, String comment) throws Exception {
        // Printer menu item 0 is Add; the dialog is read from the listener's field, which is set
        // when it opens.
        click(item(2, 0));
        Dialog d = dialog("Add Printer");
        AddPrinterListDialog add = fdl.addPrinterListener.addPrinter;
        edt(() -> {
            add.prtName.setText(name);
            add.commentField.setText(comment);
            add.prttypeSel.setSelectedItem(type);
        });
        click(add.addButton);
        waitGone(d);
    }

    static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    static final String T1 = "/usr/share/fonts/type1/urw-base35/NimbusSans-Regular.t1";

    /* A Type 1 font from Debian's URW fonts under another name. */
    static byte[] type1(String name) throws Exception {
        String t = new String(Files.readAllBytes(new File(T1).toPath()),
                "ISO-8859-1");
        // Only the FontName definition changes, so the copy loads as a separate font.
        return t.replace("/FontName /NimbusSans-Regular", "/FontName /" + name).getBytes("ISO-8859-1");
    }

    static void putInRam(String name, String password) throws Exception {
        // exitserver with the printer's password keeps the font in VM after this job ends.
        byte[] head = ("serverdict begin " + password + " exitserver\n").getBytes("ISO-8859-1");
        sendToPrinter(concat(head, type1(name)));
    }

    static void putOnDisk(String file, byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Example: bytes 0x0A and 0xFF become "0aff".
        for (byte b : data)
            hex.append(String.format("%02x", b));
        // The job opens the file for writing and reads its own following text through an ASCIIHex
        // filter in 4096-byte chunks. readstring returns false on the short last chunk, which ends
        // the loop; the '>' marks the end of the hex data.
        sendToPrinter(("/f (" + file + ") (w) file def /src currentfile /ASCIIHexDecode filter def /b 4096 string def\n"
                + "{ src b readstring exch f exch writestring not { exit } if } loop\n" + hex + ">\nf closefile\n")
                .getBytes("ISO-8859-1"));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static boolean inRam(String name) throws Exception {
        // FontDirectory holds the fonts in VM; == prints true or false.
        return sendToPrinter(("FontDirectory /" + name + " known ==").getBytes()).startsWith("true");
    }

    /* Opens Printer -> Properties by a double-click on the printer. */
    TabbedPropertiesDialog openProperties() throws Exception {
        doubleClick(0);
        // The properties dialog is titled with the printer name.
        return (TabbedPropertiesDialog) dialog("localhost");
    }

    void doubleClick(int row) throws Exception {
        edt(() -> {
            fdl.prtList.prtTable.setRowSelectionInterval(row, row);
            // A MOUSE_CLICKED event at (5, 5) with a click count of 2 is the double-click.
            fdl.prtList.prtTable.dispatchEvent(new MouseEvent(fdl.prtList.prtTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
    }

    static int row(TabbedPropertiesDialog tpd, String font) {
        for (int i = 0; i < tpd.sortableModel.getRowCount(); i++)
            if (font.equals(tpd.sortableModel.getValueAt(i, 0)))
                return i;
        // -1 when the font is not listed.
        return -1;
    }

    static void select(TabbedPropertiesDialog tpd, String... fonts) throws Exception {
        edt(() -> {
            tpd.fontListTable.clearSelection();
            for (String f : fonts)
                tpd.fontListTable.addRowSelectionInterval(row(tpd, f), row(tpd, f));
        });
    }

    static List<BufferedImage> pages() throws Exception {
        List<BufferedImage> pages = new ArrayList<>();
        File[] files = new File(printerDir, "pages").listFiles();
        // Sorted so pages come back in file-name order.
        Arrays.sort(files);
        for (File f : files)
            pages.add(ImageIO.read(f));
        return pages;
    }

    /* Share of the page's pixels that are not white. */
    static double ink(BufferedImage page) {
        int inked = 0;
        for (int y = 0; y < page.getHeight(); y += 2)
            for (int x = 0; x < page.getWidth(); x += 2)
                if ((page.getRGB(x, y) & 0xffffff) != 0xffffff)
                    inked++;
        // Samples every second pixel both ways and scales by 4. Example: on a 100 by 100 page, 50
        // of the 2500 samples inked give 50 * 4 / 10000 = 0.02.
        return inked * 4.0 / (page.getWidth() * page.getHeight());
    }

    /* The Type 1 font in PFB segments: the clear text, the eexec part, the zeros. */
    static byte[] pfb(byte[] t1) throws Exception {
        String s = new String(t1, "ISO-8859-1");
        // a is just past "eexec" and the character after it; b is the start of the trailing zeros.
        // The font must contain both, or the segment bounds come out wrong.
        int a = s.indexOf("eexec") + 6, b = s.indexOf("0000000000000000000000000000000000000000000000000000000000000000", a);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[][] segments = { { 1, 0, a }, { 2, a, b }, { 1, b, t1.length } };
        for (int[] seg : segments) {
            int n = seg[2] - seg[1];
            // Each segment header is 0x80, the segment type, then the length in four little-endian
            // bytes; a length of 300 gives 0x2C, 0x01, 0, 0.
            out.write(new byte[] { (byte) 0x80, (byte) seg[0], (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) });
            out.write(t1, seg[1], n);
        }
        // 0x80 followed by 3 ends the PFB data.
        out.write(new byte[] { (byte) 0x80, 3 });
        return out.toByteArray();
    }

    DownloadFontDialog openDownload() throws Exception {
        click(item(0, 0));
        return (DownloadFontDialog) dialog("Download Fonts");
    }

    /* Presses the dialog's Add button and picks the file in the chooser. */
    static void choose(JButton add, String title, File file) throws Exception {
        // A null button means the caller has already opened the chooser.
        if (add != null)
            click(add);
        Dialog chooser = dialog(title);
        JFileChooser fc = find(chooser, JFileChooser.class);
        edt(() -> {
            // Selecting and approving on the event thread closes the chooser as its Open button
            // would.
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        waitGone(chooser);
        edt(() -> { });
    }

    DownloadFontPropsDialog openProps(DownloadFontDialog d, int index) throws Exception {
        // openProps acts on this entry because the properties button works on the list selection.
        edt(() -> d.fontList.setSelectedIndex(index));
        click(d.propsFontButton);
        return (DownloadFontPropsDialog) dialog("Font Properties");
    }

    void fill(DownloadFontDialog d, File... files) throws Exception {
        for (File f : files)
            choose(d.addFontButton, "Add", f);
    }

    static int pageFiles() {
        // Counts every entry in the pages folder.
        return new File(printerDir, "pages").list().length;
    }
}
