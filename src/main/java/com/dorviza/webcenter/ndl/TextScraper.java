package com.dorviza.webcenter.ndl;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.tunnel.tcp.impl.TunnelMgrFactory;
import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class TextScraper extends TextScraperUtil {
    static final Logger log = LogMgr.getLogger(TextScraper.class);
    private static final String LOCKFILE = "textscraper.lock";
    private static double totalScrapeDuration = 0;
    private static int totalNoScrapes = 0;
    private static int totalNoScrapesFailed = 0;
    private static ExecutorService NDLTextScraperExecutorService = null;

    /**
     * execute the textscraper
     *
     * @param inputFile full path of input file
     * @param outputDir directory to write the SVG file and the log files into
     * @return true if the textscraper succeeded and the SVG file is in place
     * @throws IOException if program fails on FS access
     */
    protected static boolean runTextScraper(String inputFile, String outputDir) throws IOException {
        // The view file is the one in outputDir whose extension is ".0". Without it there is no
        // name for the SVG, so the method fails before launching anything.
        String viewFilePath = GraphicFileAssets.FindFileWithExtension(null, outputDir, ".0", true);
        if (!StringUtils.checkForValue(viewFilePath)) {
            log.logp(Level.SEVERE, "TextScraper", "runTextScraper", "No graphics view file found!");
            return false;
        }

        // This relative Windows path is resolved against the JVM's working directory, not against
        // outputDir.
        File programDir = new File("native\\NDLWebServer-WCR.app\\Contents\\Windows\\");
        File program = new File(programDir, "textscraper.exe");
        String viewFileBaseName = FilenameUtils.getBaseName(viewFilePath);

        List<String> commandBuilder = new ArrayList<>();
        commandBuilder.add(program.getAbsolutePath());
        commandBuilder.add("-timeout=600");
        // The double quotes are part of the argument text, so the quotes themselves reach
        // textscraper.exe.
        commandBuilder.add("-out=\"" + outputDir + "\"");
        // -outputname is passed only when the names differ. For example, input "a.pdf" with view
        // file "123.0" adds -outputname="123".
        if(!viewFileBaseName.equals(FilenameUtils.getBaseName(inputFile))) {
            commandBuilder.add("-outputname=\"" + (new String(viewFileBaseName.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8)) + "\"");
        }
        commandBuilder.add("\"" + inputFile + "\"");
        String logParameters = "";
        // Index 0 is the absolute executable path, so the log lists only the arguments.
        for (int i = 1; i < commandBuilder.size(); i++) {
            logParameters += commandBuilder.get(i) + " ";
        }
        log.log(Level.INFO, "Running textscraper operation: textscraper.exe " + logParameters);
        long start = System.currentTimeMillis();
        ProcessBuilder pb = new ProcessBuilder(commandBuilder);
        // The program runs with its own folder as its working directory.
        pb.directory(programDir);
        // Output and errors go to files in outputDir, replaced on each run, so nothing is read
        // from the process pipes here.
        pb.redirectOutput(new File(outputDir, "textscraper_out.log"));
        pb.redirectError(new File(outputDir, "textscraper_err.log"));
        Process process = pb.start();

        // This blocks until the process exits, and duration covers the whole wait.
        int exitState = ProcessUtils.waitForExitState(process);
        long stop = System.currentTimeMillis();
        long duration = stop-start;
        // These totals are static and add up over every call in this JVM, under the class's lock
        // since the pool's scrapes finish concurrently. totalNoScrapes is at least 1 when the
        // average below is computed.
        synchronized (TextScraper.class) {
            totalScrapeDuration += duration;
            totalNoScrapes++;
            if(exitState!=0) {
                totalNoScrapesFailed++;
            }
            log.log(Level.INFO,"Textscraper operation took: "+duration+" ms. (Total: "+totalScrapeDuration+" ms for "+totalNoScrapes+" files of which "+totalNoScrapesFailed+" failed; Average is "+(totalScrapeDuration/totalNoScrapes)+" ms");
        }
        if (exitState != 0) {
            String errMsg;
            // Exit codes 1 to 4 get a description. Any other non-zero code is reported as
            // undocumented.
            switch (exitState) {
                case 1:
                    errMsg = "NotFound. The document could not be found at the specified path. Input file: " + inputFile;
                    break;
                case 2:
                    errMsg = "UnsupportedFormat. The document is in a format that is not supported. Input file: " + inputFile;
                    break;
                case 3:
                    errMsg = "WriteError. Cannot write to the specified path " + outputDir;
                    break;
                case 4:
                    errMsg = "CreateDirectoryError. Cannot create output directory " + outputDir;
                    break;
                default:
                    errMsg = "Undocumented error code. Input file: " + inputFile;
                    break;
            }
            log.logp(Level.SEVERE, "TextScraper", "runTextScraper", "Textscraper operation failed with error code " + exitState + " (" + errMsg + ")");
            return false;
        } else {
            // This drops the trailing ".0" that FindFileWithExtension matched. For example,
            // ".../123/123.0" becomes ".../123/123.svg".
            String finalSvgPath = viewFilePath.substring(0, viewFilePath.length()-2)+".svg";
            File finalSvg = new File(finalSvgPath);
            if(finalSvg.exists()) {
                //The SVG file is next to the view file: the trailing .0 is replaced by .svg.
                return true;
            } else {
                //Otherwise the SVG file is expected one folder above the view file's folder and is moved into place.
                File expectedSvg = new File(finalSvg.getParentFile().getParentFile(), viewFileBaseName+".svg");
                // The SVG is moved to finalSvg only when it is missing next to the view file, so
                // both locations never hold it at once.
                if(expectedSvg.exists()) {
                    try {
                        FileUtils.moveFile(expectedSvg, finalSvg);
                        return true;
                    } catch (IOException e) {
                        log.logp(Level.SEVERE, "TextScraper", "runTextScraper", "Failed to move SVG file \""+expectedSvg.getAbsolutePath()+"\" to \""+finalSvg.getPath()+"\"", e);
                        return false;
                    }
                } else {
                    log.logp(Level.SEVERE, "TextScraper", "runTextScraper", "Failed to locate SVG file in any of the expected locations \""+expectedSvg.getAbsolutePath()+"\" or \""+finalSvg.getPath()+"\"");
                    return false;
                }
            }
        }
    }


    /**
     * Identifies the path of the original document on the disk
     * @param docVersionID the ID of the DocVersion to locate
     * @param ctx the current AppContext
     * @return a String version of the local path
     */
    private static String getDocumentPath(AppContext ctx, String docVersionID) throws SQLException {
        // The version record is loaded from the database first, and the file location is then
        // resolved from that record.
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        docVersionDB.load(ctx, docVersionID, docVersion);
        return ctx.getDocVersionFile(docVersion).getAbsolutePath();
    }

    /**
     * Adds a lock to a given folder
     * @param docFolderPath the path of the folder to add the lock to
     * @return a boolean indicating if the file was successfully created
     */
    public static boolean addLock(String docFolderPath) {
        // createNewFile returns false when the lock already exists, so a second request for the
        // same folder starts no scrape.
        File lockFile = new File(docFolderPath, LOCKFILE);
        try {
            return lockFile.createNewFile();
        } catch (IOException e) {
            log.logp(Level.SEVERE, "TextScraper", "addLock", "Textscraper failed to create lock file", e);
            return false;
        }
    }

    /**
     * Generates the metadata and fields needed for searching
     *
     * @param docVersionID the ID of the doc to generate metadata for
     * @param async whether the textscraper runs in the background executor
     * @return always true; failures are only logged
     */
    private static boolean textScraper(String docVersionID, boolean async) {
        // Connect to WCR
        EjbSetup _setupUtil = new EjbSetup();

        // Whatever happens, the finally block releases the connections opened by the setup calls.
        try {
            // BEGIN KEEPING CONNECTIONS OPEN
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();

            AppContext ctx = _setupUtil.getWebCenterContext();

            try {
                String docFilePath = getDocumentPath(ctx, docVersionID);

                // Unsupported file types are skipped without any log entry.
                if (supportedFileType(docFilePath)) {
                    // The output folder is the docVersionID subfolder of the viewer data location.
                    String viewFilePath = new File(ctx.getViewerDataLocation(docVersionID), docVersionID).getAbsolutePath();
                    if (addLock(viewFilePath)) {
                        if(async) {
                            // The pool is created on the first async call, under the class's lock so that
                            // concurrent first calls make one pool, and reused afterwards. Its size comes
                            // from getExecCount.
                            synchronized (TextScraper.class) {
                                if (NDLTextScraperExecutorService == null) {
                                    NDLTextScraperExecutorService = Executors.newFixedThreadPool(getExecCount(), new ThreadFactory() {
                                        private final ThreadGroup tg = new ThreadGroup(TunnelMgrFactory.class.getName()+"-ThreadGroup");
                                        private final AtomicLong counter = new AtomicLong(0);
                                        @Override
                                        public Thread newThread(Runnable r) {
                                            Thread t = new Thread(tg, r, "NDLTextScraperDefaultTaskExecuter-EXEC-" + counter.getAndIncrement());
                                            // Daemon threads do not keep the JVM alive while scrapes
                                            // are queued or running.
                                            t.setDaemon(true);
                                            return t;
                                        }
                                    });
                                }
                            }
                            // This returns at once, and the task only logs the outcome.
                            NDLTextScraperExecutorService.execute(new TextScraperTask(docFilePath,viewFilePath));
                        } else {
                            // The result is not used, and the method returns true either way.
                            runTextScraper(docFilePath, viewFilePath);
                        }
                    }
                }
            } catch (SQLException e) {
                // Failures are logged here and not rethrown.
                log.logp(Level.SEVERE, "TextScraper", "textScraper", "Textscraping Failed", e);
            } catch (IOException e) {
                log.logp(Level.SEVERE, "TextScraper", "textScraper", "Textscraping Failed", e);
            }
        } catch (SQLException e) {
            // Setup failures are logged and still return true.
            log.logp(Level.SEVERE, "TextScraper", "textScraper", "Failed to setup AppContext", e);
            return true;
        } catch (NamingException e) {
            log.logp(Level.SEVERE, "TextScraper", "textScraper", "Failed to setup Environment", e);
            return true;
        } finally {
            _setupUtil.releaseConnections();
            // END KEEPING CONNECTIONS OPEN
        }
        return true;
    }

    /**
     * Generates the metadata and fields needed for searching
     * @param docVersionID the ID of the doc to generate metadata for
     * @return always true; failures are only logged
     */
    public static boolean textScraper(String docVersionID) {
        return textScraper(docVersionID, false);
    }

    /**
     * Generates the metadata and fields needed for searching asynchronously
     * @param docVersionID the ID of the doc to generate metadata for
     */
    public static void asyncTextScraper(String docVersionID) {
        // The caller gets no result. Failures appear only in the log.
        textScraper(docVersionID, true);
    }
}
