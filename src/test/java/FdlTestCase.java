import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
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
                if (SwingUtilities.isEventDispatchThread())
                    throw new SecurityException("exit " + status);
            }
        });
    }

    @Before
    public void startProgram() throws Exception {
        home = Files.createTempDirectory("fdlhome").toFile();
        System.setProperty("user.home", home.getPath());
        start();
    }

    @After
    public void closeWindows() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /* Starts the printer stand-in on port 9100 with a new folder, in place of any running one. */
    static void startPrinter(String password) throws Exception {
        stopPrinter();
        printerDir = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PostScriptPrinter.java",
                "--port", "9100", "--dir", printerDir.getPath(), "--password", password).inheritIO().start();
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
            s.shutdownOutput();
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /* Starts the program again, as a new start would, and takes its main window. */
    void start() throws Exception {
        Frame[] before = Frame.getFrames();
        FontDownloaderMainFrame.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f instanceof FontDownloaderMainFrame && !java.util.Arrays.asList(before).contains(f))
                fdl = (FontDownloaderMainFrame) f;
        assertNotNull(fdl);
    }

    JMenuItem item(int menu, int item) {
        return fdl.getFMenuBar().getMenu(menu).getItem(item);
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /* Clicks without waiting: the click may open a modal dialog. */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(() -> b.doClick());
    }

    static void click(Container c, String text) {
        click(button(c, text));
    }

    /* The showing dialog with this title, waited for. */
    static Dialog dialog(String title) throws Exception {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                    return (Dialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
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
}
