/*
 * Sends each log call down one path: it builds a header from the log directory name and the SDK
 * version, puts the tag in front of the message, prints it to logcat and queues appends to dated
 * text files. Static state set when the class loads decides where the files go: the log directory
 * under external storage, whether it existed then, and the names of its subdirectories. Writes to
 * the main directory and to matching subdirectories happen only when that directory existed; a
 * non-empty adsId adds a copy in a folder of that name, which is created if needed. All file
 * writes run one at a time on a single background thread, so callers never wait on disk I/O.
 */
package com.smart.system.advertisement.debug;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *
 * Logger that prints to logcat and appends to log files under the external storage directory.
 *
 */

public class AdLogger {

    /**
     * Absolute path of the log directory, set by setLogDirectory and used as the base of every
     * file path.
     */
    private static  String logDirPath;// log path

    // logging time in the log header format
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // log file name date format
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    //log name
    private static String logDirName;
    /**
     * Read from disk only when setLogDirectory runs, so a directory created later is ignored until
     * setLogDirectory is called again.
     */
    private static boolean logDirExists;
    /**
     * Filled only once, by the static block; a later setLogDirectory call does not reload it.
     */
    private static List<String> logDirNames = new ArrayList<String>();
    /**
     * One thread and an unbounded queue, so tasks run in the order they were submitted and lines
     * in a file keep the order of the calls; the keep-alive applies only to threads beyond the
     * core size, so the single thread stays.
     */
    private static ExecutorService logExecutor = new ThreadPoolExecutor(1, 1,
            5, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy());

    // logcat output below Error level is enabled when the debug marker file exists
    private static boolean consoleEnabled = TextUtils.isEmpty("Smart_System_Environment_Config/Smart_Advertisement_Sdk_debug")||new File(Environment.getExternalStorageDirectory(),
            "Smart_System_Environment_Config/Smart_Advertisement_Sdk_debug").exists();
    /**
     * Added to every header after the directory name.
     */
    private static String sdkVersion = "4.6.24";

    static  {
        // Must run before loadLogDirNames, which reads logDirExists and logDirPath set here.
        setLogDirectory("adsk");
        loadLogDirNames();
    }

    /**
     * Collects the names of the subdirectories of the log directory;
     * messages containing such a name are also written into that subdirectory.
     */
    private static void loadLogDirNames() {
        if (!logDirExists) {
            return;
        }
        File file = new File(logDirPath);
        // listFiles returns null when the path is not a directory or cannot be read, which the
        // next check covers.
        File fileArr[] = file.listFiles();
        if (fileArr == null || fileArr.length == 0) {
            return;
        }
        for(File f : fileArr){
            if(f.isDirectory()){
                // Only directories count; for a folder named Splash inside the log directory, any
                // message containing "Splash" is also copied there.
                logDirNames.add(f.getName());
            }
        }
    }

    /**
     * Output logging error message
     * @logTag Type of Log
     * @message Error Message
     */
    public static void logError(String logTag, String message) {
        // An empty adsId means writeToLogFile skips the per-ad copy.
        logError(logTag,message,"");
    }

    /**
     * Builds the log header from the log directory name and the SDK version.
     */
    private static String getLogHeader() {
        // For the default directory the header is "adsk --> " followed by the version.
        StringBuilder header = new StringBuilder(logDirName);
        header.append(" --> ");
        header.append(sdkVersion);
        return header.toString();
    }

    /**
     * Sets the log directory name under external storage; defaults to "adsk".
     * @param logDirName log directory
     */
    public static void setLogDirectory(String logDirName) {
        AdLogger.logDirName = logDirName;
        // Resolves to a folder such as /storage/emulated/0/adsk; the directory is not created
        // here.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AdLogger.logDirName);
        logDirPath = dir.getAbsolutePath();
        logDirExists = dir.exists();
    }

    public static void logError(String logTag, String message, String adsId) {
        logMessage(logTag,message, LogLevel.ERROR, adsId);
    }

    /**
     * Output debug log information
     * @param logTag Tag
     * @param message debug log information
     */
    public static void logDebug(String logTag, String message){
        logMessage(logTag,message, LogLevel.DEBUG, "");
    }

    public static void logWarn(String logTag, Exception e){
        // String concatenation uses the exception's toString, so only its class name and message
        // are logged, with no stack trace.
        logMessage(logTag, "" + e, LogLevel.WARN, "");
    }

    /**
     * Logs at the default level, which is Error
     * @param logTag Tag
     * @param message Information
     */
    public static void logDefault(String logTag, String message) {
        logError(logTag,message);
    }

    //// ----------------------- level log information Start --------------------
    /**
     *
     * Output Error log
     * @logTag Type of Log
     * @message Error
     * @throwable Error exception
     */
    public static void logError(String logTag, String message, Throwable throwable) {
        logError(logTag,message,throwable,"");
    }

    /**
     *
     * Output Error log
     * @logTag Type of Log
     * @message Error
     * @throwable Error exception
     * @adsId the adsId id exception
     */
    public static void logError(String logTag, String message, Throwable throwable, String adsId) {
        // The stack trace is folded into the message text, so it travels to logcat and to every
        // file like any other message.
        logMessage(logTag, formatException(message, throwable), LogLevel.ERROR, adsId);
    }



    private static enum LogLevel{
        ERROR,WARN,INFO,DEBUG,VERBOSE
    }

    /**
     * For tag "Splash" and message "loaded" this gives "Splash --> loaded", the text that the
     * subdirectory matching later searches.
     */
    private static String formatMessage(String tag, String message){
        StringBuilder sb  = new StringBuilder(tag);
        sb.append(" --> ");
        sb.append(message);
        return sb.toString();
    }
    public static String formatException(String message, Throwable throwable) {
        final StringBuilder sb  = new StringBuilder(message);
        sb.append(" --> exception --->");
        sb.append(getStackTraceString(throwable));
        return sb.toString();
    }

    /**
     * One call can give one logcat line and several file lines: the main file, each matching
     * subdirectory, and the adsId folder.
     */
    private static void logMessage(String logTag, String message,LogLevel logLevel, String adsId){
        String header = getLogHeader();
        String formatMessage = formatMessage(logTag,message);
        printToLogcat(header, formatMessage, logLevel); // output to the console
        writeToLogFiles(header, formatMessage, logLevel);
        writeToLogFile(header, formatMessage, logLevel, adsId);
    }
    private static void printToLogcat(String header, String message,LogLevel logLevel){
        // ERROR always reaches logcat; DEBUG, INFO and WARN only when consoleEnabled is true, and
        // VERBOSE has no case, so it is never printed.
        switch (logLevel) {
            case DEBUG:
                if (consoleEnabled)
                    Log.d(header, message);
                break;
            case INFO:
                if (consoleEnabled)
                    Log.i(header, message);
                break;
            case WARN:
                if (consoleEnabled)
                    Log.w(header, message);
                break;
            case ERROR:
                Log.e(header, message);
                break;
        }
    }
    private static void writeToLogFiles(String header, String message,LogLevel logLevel){
        if (!logDirExists) {
            return;
        }
        // The level is written by its enum name, for example ERROR.
        writeToFile(logLevel.toString(), header, message,logDirPath);

        if (logDirNames == null || logDirNames.size() == 0) {
            return;
        }
        // Matching is a plain substring test on the whole tagged message, so one message can match
        // several names and is written once into each of them.
        for(String name : logDirNames){
            if (TextUtils.isEmpty(name)) continue;
            if (message.contains(name)) {
                StringBuilder tempPath = new StringBuilder(logDirPath);
                tempPath.append(File.separator);
                tempPath.append(name);
                writeToFile(logLevel.toString(), header, message,tempPath.toString());
            }
        }
    }
    private static void writeToLogFile(String header, String message,LogLevel logLevel, String adsId){
        if (TextUtils.isEmpty(adsId)) {
            return;
        }
        // The adsId becomes a path segment; this copy does not check logDirExists, and
        // ensureFileExists creates the folders if they are missing.
        writeToFile(logLevel.toString(), header, message,logDirPath + File.separator + adsId);
    }
    /**
     * Thread-safe way to write data to a log file specified
     *
     * @param message message to log
     */
    private static void writeToFile(final String logLevel, final String header, final String message, final String tempPath) {
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String fileName = null;
                // The date is taken when the task runs on the executor thread, not when the call
                // was made, and the same Date feeds both the timestamp and the file name so they
                // agree; the shared date formats are only used from this one thread.
                Date d = new Date();
                String fileDate = dateFormat.format(d);
                StringBuilder sb = new StringBuilder();
                sb.append(timeFormat.format(d));
                sb.append("   ");
                sb.append(logLevel);
                sb.append("   ");
                sb.append(header);
                sb.append("   ");
                sb.append(message);
                // Gives a path like <tempPath>/adsk_yyyy-MM-dd_Log.txt, so each folder gets a new
                // file for each day.
                StringBuilder fileNameSb = new StringBuilder(tempPath);
                fileNameSb.append(File.separator);
                // logDirName is read when the task runs, so a setLogDirectory call made while the
                // task is queued changes the file name but not tempPath.
                fileNameSb.append(logDirName);
                fileNameSb.append("_");
                fileNameSb.append(fileDate);
                fileNameSb.append("_Log.txt");
                fileName = fileNameSb.toString();


                File file = new File(fileName);
                FileOutputStream fileOutputStream = null;
                OutputStreamWriter outputStreamWriter = null;
                BufferedWriter bufferedWriter = null;
                // If the file cannot be created, the line is dropped without any error.
                if(file.exists() || ensureFileExists(fileName)){
                    try {
                        // append to the existing file
                        fileOutputStream = new FileOutputStream(file, true);
                        outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
                        bufferedWriter = new BufferedWriter(outputStreamWriter);
                        bufferedWriter.write(sb.toString());
                        // Each entry ends with the platform line separator, one line per call.
                        bufferedWriter.newLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the writer chain from the outermost writer inward; IOExceptions
                        // are printed and swallowed, so the executor thread keeps running.
                        if (null != bufferedWriter) {
                            try {
                                bufferedWriter.close();
                            } catch (IOException io) {
                                io.printStackTrace();
                            }
                        }
                        if(null != bufferedWriter) {
                            try {
                                outputStreamWriter.close();
                            } catch (IOException io) {
                                io.printStackTrace();
                            }
                        }
                        if(null != bufferedWriter) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException io) {
                                io.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

    }
    private static String getStackTraceString(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Prints the throwable itself, then the loop prints each cause in its chain in turn.
        t.printStackTrace(printWriter);
        Throwable cause = t.getCause();
        while(cause != null){
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return stringWriter.toString();
    }

    /**
     * Returns true if the file already exists; otherwise it creates any missing parent folders and
     * the file itself.
     */
    public static boolean ensureFileExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }

        File parent = file.getParentFile();
        if(!parent.exists()) {
            // A false return from mkdirs ends the attempt, and the caller skips the write.
            boolean result = parent.mkdirs();
            if(!result) {
                return false;
            }
        }
        try {
            // createNewFile returns false if the file appeared in the meantime, and an IOException
            // also ends in false.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
