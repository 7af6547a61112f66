/*
 * Stand-in for a network PostScript printer with a hard disk, to try and test Font Downloader
 * against. It is not a printer: Debian's Ghostscript interprets the jobs.
 *
 *   java stubs/PostScriptPrinter.java [--port 9100] [--dir DIR] [--password 0]
 *
 * Each TCP connection on 127.0.0.1:port is one job: what the client sends until its end of
 * stream is run by one Ghostscript process that is kept across jobs, so fonts defined after
 * "serverdict begin <password> exitserver" stay until the printer is reset; what the job prints
 * is sent back, then the connection closes. DIR/disk is the printer's disk (fonts/,
 * Resource/CIDFont/, Resource/CMap/; findfont finds fonts/<name> by its name), printed pages are written as
 * DIR/pages/page-<start time>-<job>-<page>.png. A job that quits the interpreter outside encapsulation
 * resets the printer: a new Ghostscript starts, RAM is lost, the disk stays.
 *
 * A short prologue gives Ghostscript what a printer with a disk has and it lacks: job
 * encapsulation with an exitserver that checks the password, printer-style error lines, and
 * statusdict's pagecount, diskonline, diskstatus and initializedisk. The stand-in writes each
 * job to DIR/spool/job.ps and hands its name to the interpreter on standard input.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PostScriptPrinter {

    static final String END = "\n%%STANDIN-END%%\n";
    /**
     * The disk total is fixed at 102400 blocks, 100MB, whatever the host has free; a printer's
     * diskstatus reports its own disk.
     */
    static final int DISK_KB = 102400;

    File dir, disk, pages, spool;
    String password;
    Process gs;
    OutputStream toGs;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    long started = System.currentTimeMillis();
    int jobs = 0;
    boolean ended;

    public static void main(String[] args) throws Exception {
        int port = 9100;
        String dir = "printer", password = "0";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--dir"))
                dir = args[i + 1];
            else if (args[i].equals("--password"))
                password = args[i + 1];
        }
        new PostScriptPrinter(new File(dir).getAbsoluteFile(), password).serve(port);
    }

    PostScriptPrinter(File dir, String password) throws Exception {
        this.dir = dir;
        this.password = password;
        disk = new File(dir, "disk");
        pages = new File(dir, "pages");
        spool = new File(dir, "spool");
        for (String d : new String[] { "fonts", "Resource/CIDFont", "Resource/CMap" })
            new File(disk, d).mkdirs();
        pages.mkdirs();
        spool.mkdirs();
        Files.writeString(new File(spool, "prologue.ps").toPath(), prologue());
    }

    /**
     * pagecount here counts the PNG files in the pages folder, where a printer keeps its own page
     * counter.
     */
    String prologue() {
        String areas = "[(fonts/*) (Resource/CIDFont/*) (Resource/CMap/*)]";
        return "/fdl$pw (" + password.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") def\n"
            + "/fdl$s null def\n"
            + "statusdict begin\n"
            + "/pagecount { 0 (" + pages + "/*.png) { pop 1 add } 1024 string filenameforall } bind def\n"
            + "/diskonline { true } bind def\n"
            // free and total size of the disk, in 1024-byte blocks
            + "/diskstatus { 0 " + areas + " { { status { pop pop exch pop add } if } 1024 string filenameforall } forall\n"
            + "  1023 add 1024 idiv " + DISK_KB + " exch sub " + DISK_KB + " } bind def\n"
            + "/initializedisk { [ " + areas + " { { dup length string copy } 1024 string filenameforall } forall ]\n"
            + "  { deletefile } forall } bind def\n"
            + "end\n"
            + "serverdict /exitserver {\n"
            + "  dup type /stringtype ne { 64 string cvs } if fdl$pw eq fdl$s null ne and\n"
            + "  { clear cleardictstack fdl$s restore /fdl$s null def\n"
            + "    (%%[ exitserver: permanent state may be changed ]%%\\n) print flush }\n"
            + "  { /exitserver cvx /invalidaccess signalerror } ifelse } bind put\n"
            // runs one job file encapsulated, as a printer's job server does
            + "/fdl$run { exch (r) file save /fdl$s exch def\n"
            + "  exch << /OutputFile 3 -1 roll >> setpagedevice\n"
            + "  cvx stopped { (%%[ Error: ) print $error /errorname get 64 string cvs print\n"
            + "    (; OffendingCommand: ) print $error /command get 64 string cvs print ( ]%%\\n) print } if\n"
            + "  clear cleardictstack fdl$s null ne { fdl$s restore /fdl$s null def } if\n"
            + "  (" + END.replace("\n", "\\n") + ") print flush } bind def\n"
            // the jobs' names come in on standard input, a line each
            + "{ (%stdin) (r) file 1024 string readline { cvx exec } { pop quit } ifelse } loop\n";
    }

    void startGs() throws Exception {
        ProcessBuilder pb = new ProcessBuilder("gs", "-q", "-dNOSAFER", "-dNOPAUSE", "-dLOCALFONTS",
                "-I" + new File(disk, "fonts"), "-sDEVICE=png16m",
                new File(spool, "prologue.ps").getPath());
        pb.directory(disk).redirectErrorStream(true);
        gs = pb.start();
        toGs = gs.getOutputStream();
        ended = false;
        final InputStream in = gs.getInputStream();
        Thread reader = new Thread(() -> {
            byte[] b = new byte[8192];
            int n;
            try {
                while ((n = in.read(b)) > 0) {
                    synchronized (output) {
                        output.write(b, 0, n);
                        output.notifyAll();
                    }
                }
            } catch (Exception e) {
            }
            synchronized (output) {
                ended = true;
                output.notifyAll();
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    void serve(int port) throws Exception {
        startGs();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("PostScript printer stand-in on 127.0.0.1:" + port + ", folder " + dir);
        while (true) {
            try (Socket s = server.accept()) {
                byte[] job = s.getInputStream().readAllBytes();
                s.getOutputStream().write(run(job));
            } catch (Exception e) {
                System.err.println("job failed: " + e);
            }
        }
    }

    /* Runs one job and returns what it printed. */
    byte[] run(byte[] job) throws Exception {
        File f = new File(spool, "job.ps");
        Files.write(f.toPath(), job);
        synchronized (output) {
            output.reset();
        }
        String out = String.format("%s/page-%d-%05d-%%03d.png", pages, started, ++jobs);
        toGs.write(("(" + f.getPath() + ") (" + out + ") fdl$run\n").getBytes(StandardCharsets.ISO_8859_1));
        toGs.flush();
        long deadline = System.currentTimeMillis() + 300000;
        synchronized (output) {
            while (true) {
                String text = output.toString(StandardCharsets.ISO_8859_1);
                int end = text.indexOf(END);
                if (end >= 0)
                    return text.substring(0, end).getBytes(StandardCharsets.ISO_8859_1);
                if (ended || System.currentTimeMillis() > deadline) {
                    // The job quit the interpreter (a reset) or hung: start a new one.
                    gs.destroyForcibly().waitFor();
                    startGs();
                    return text.getBytes(StandardCharsets.ISO_8859_1);
                }
                output.wait(200);
            }
        }
    }
}
