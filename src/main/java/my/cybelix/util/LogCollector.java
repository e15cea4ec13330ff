/*
 * Gathers diagnostic logs and sends them by mail. start builds logcat arguments and launches a
 * CollectLogTask. On its background thread that task calls readLogcat, requestLogStream and
 * sendLog, and sendLog writes the logcat text and the app log stream to cache files and attaches
 * them to an SMTP message. The task also drives showProgress and hideProgress on the UI thread,
 * and cancelling the progress dialog leads to cancel, which stops the running task. The task,
 * dialog and stream handler fields are per-collector state shared by these calls.
 */
package my.cybelix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.jalvatra.logstorage.FileLogStorage;
import com.jalvatra.logstorage.ILogStorage;
import com.jalvatra.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import my.cybelix.R;
import my.cybelix.VippieApplication;

public final class LogCollector {
    /**
     * Extra logcat arguments that start appends after the verbosity pair; null adds nothing.
     */
    private String[] logcatArgs;
    /**
     * Value for a "-v" logcat option; start leaves the pair out when this is null.
     */
    private String verbosity;
    
    /**
     * Line separator written between logcat lines in readLogcat and between header lines in
     * writeLogFile.
     */
    private static final String lineSeparator = System.getProperty("line.separator");
    private ProgressDialogHolder dialog;
    private CollectLogTask task;
    /**
     * Handler of the pending stream request; set only while requestLogStream waits and cleared
     * once the stream is taken.
     */
    private LogStreamHandler streamHandler;
    
    /**
     * Method requests input stream from log storage
     * <br /><br />
     * <strong>Warning:</strong> this method is a blocking one, should not run from UI or event processing thread! 
     * @return input stream to read logs, null if stream could not be retrieved
     */
    final InputStream requestLogStream() {
        InputStream result = null;
        ILogStorage logStorage = VippieApplication.getLogStorage();
        // Only file-backed storage is asked for a stream; any other storage, or none, gives null.
        // The storage is flushed before its stream is requested.
        if (logStorage instanceof FileLogStorage) {
            logStorage.flush();
            // The lock is held while the request is made, so the handler's notifyAll, which needs
            // the same monitor, cannot slip in between the ready check and wait. wait releases the
            // monitor to let the callback run. If the callback runs on this thread inside
            // requestLogInputStream, the reentrant lock lets it set ready at once and the loop is
            // skipped.
            Object lock = new Object();
            synchronized (lock) {
                try {
                    streamHandler = new LogStreamHandler(this, lock);
                    logStorage.requestLogInputStream(streamHandler);
                    // The loop re-checks ready, so a spurious wakeup waits again rather than
                    // reading a stream that is not yet set.
                    while (!streamHandler.ready) {
                        com.jalvatra.util.Log.v("LogCollectory waiting for log storage stream...");
                        lock.wait();
                    }
                    // After the exception callback, ready is true but stream stays null, so null
                    // is returned.
                    InputStream stream = streamHandler.stream;
                    com.jalvatra.util.Log.v("LogCollectory log storage stream available: " + (stream != null));
                    result = stream;
                    streamHandler = null;
                } catch (Exception e) {
                    // An interrupted wait or a failing request also leaves the result null.
                    com.jalvatra.util.Log.w("Log storage input stream request failed: " + e);
                }
            }
        }
        return result;
    }

    /**
     * Method reads the current logcat output, keeping at most the last 500000 characters
     * 
     * @param args logcat arguments
     * @return StringBuilder containing output
     */
    static StringBuilder readLogcat(ArrayList... args) {
        StringBuilder result = new StringBuilder();
        try {
            // The command is "logcat -d -v time" followed by the caller's extra arguments. -d
            // makes logcat dump the current buffer and exit, so readLine reaches end of stream.
            ArrayList logcat = new ArrayList();
            logcat.add("logcat");
            logcat.add("-d");
            logcat.add("-v");
            logcat.add("time");
            // Only args[0] is used; with no list, logcat runs with the fixed options alone.
            ArrayList arguments = args != null && args.length > 0 ? args[0] : null;
            if (arguments != null) {
                logcat.addAll(arguments);
            }
            String[] commands = new String[logcat.size()];
            logcat.toArray(commands);
            com.jalvatra.util.Log.v("LogCollector executing command: " + Arrays.toString(commands));

            Process process = Runtime.getRuntime().exec(commands);
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                    result.append(lineSeparator);
                }
            } finally {
                // The reader is closed and the process destroyed even when reading throws.
                try {
                    reader.close();
                } catch (Exception e) {
                }
                process.destroy();
            }
            com.jalvatra.util.Log.v("LogCollector successfully gathered logs from logcat");
            int length = result.length();
            // Keeps the newest output. Example: 600000 characters give startAt 100000, so the
            // first 100000 are deleted and the last 500000 stay; at 500000 or fewer nothing is
            // removed.
            int startAt = Math.max(length - 500000, 0);
            if (startAt > 0) {
                com.jalvatra.util.Log.v(String.format("LogCollector log is too big:%d trimming to:%d: ", length, startAt));
                result.delete(0, startAt);
            }
        } catch (Exception e) {
            // On failure, whatever was appended so far, possibly nothing, is still returned, so
            // sendLog goes ahead.
            com.jalvatra.util.Log.e("CollectLogTask.doInBackground failed", e);
        }
        return result;
    }

    /**
     * Builds a mail from the fixed SMTP settings, adds the optional body and reply-to, attaches
     * the logcat text and the app log, and sends on the calling thread. Returns false when a
     * setting is empty; otherwise returns what send reports. _hld supplies writeLogFile.
     */
    static boolean sendLog(LogCollector _hld, StringBuilder sysLog, InputStream logStream, String replyToEmail, String body) {
        boolean result = false;
        MailBuilder builder = null;
        {
            String smtpHost = "mail.example";
            String smtpUsername = "logsender@mail.example";
            String smtpPassword = "SMTP_PASSWORD_PLACEHOLDER";
            String smtpFrom = "logsender@mail.example";
            String smtpTo = "support@mail.example";
            // Any empty setting leaves builder null, so nothing is written or sent and false is
            // returned.
            if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(smtpFrom) || StringUtils.isEmpty(smtpUsername) || StringUtils.isEmpty(smtpTo)
                || StringUtils.isEmpty(smtpPassword)) {
                builder = null;
            } else {
                // The TO and CC settings are ";"-separated lists, each split into separate
                // addresses.
                String[] toAddresses = smtpTo.split(";");
                SmtpMailBuilder smtpBuilder = new SmtpMailBuilder().setHost(smtpHost).enableAuth().setUsername(smtpUsername).setPassword(smtpPassword).setFrom(smtpFrom).setRecipients(toAddresses)
                                                                   .setCcRecipients("crashes@mail.example".split(";"));
                builder = smtpBuilder;
            }
        }
        if (builder != null) {
            if (body != null) {
                builder.setBody(body);
            }
            if (!StringUtils.isEmpty(replyToEmail)) {
                builder.setReplyTo(replyToEmail);
            }
            // Files keep fixed names in the cache directory, so each send overwrites the previous
            // sys_log.txt and app_log.txt.
            File file = _hld.writeLogFile(sysLog, cachePath("sys_log.txt"));
            if (file != null) {
                builder.attachFile(file);
            }
            if (logStream != null) {
                // saveStreamToFile consumes and closes the stream.
                File logFile = saveStreamToFile(logStream, cachePath("app_log.txt"));
                if (logFile != null) {
                    builder.attachFile(logFile);
                }
            }
            result = builder.send(false);
        }
        return result;
    }

    /**
     * Method writes log content to cache file
     * 
     * @param builder log content
     * @param logPath path of the file to write
     * @return log file
     */
    private File writeLogFile(StringBuilder builder, String logPath) {
        // Writes a header, then each logcat line ending in "\n". The header, surrounded by blank
        // lines, holds the account ID or "not available", the current date, the device model with
        // OS release, and the package version. Errors are logged and the File is returned anyway,
        // possibly partial or empty.
        File logFile = new File(logPath);
        // LogLineReader splits only on "\n", matching the separator readLogcat put between lines.
        LogLineReader reader = new LogLineReader(builder);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(logFile));
            Context context = VippieApplication.getAppContext();
            StringBuffer startMsg = new StringBuffer();
            String id = VippieApplication.getSettings().getAccountId();
            startMsg.append(String.format("Account ID: %s", id == null ? "not available" : id)).append(lineSeparator);
            startMsg.append(String.format("Date: %s", new Date())).append(lineSeparator);
            startMsg.append(String.format("Device: %s (%s)", Build.MODEL, Build.VERSION.RELEASE)).append(lineSeparator);
            startMsg.append(String.format("Package version: %s", getAppVersion(context)));
            writer.newLine();
            writer.write(startMsg.toString());
            writer.newLine();
            writer.newLine();
            String data;
            while ((data = reader.readLine()) != null) {
                writer.write(data);
                writer.write("\n");
            }
        } catch (Exception e) {
            Log.w(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
        return logFile;
    }

    /**
     * Returns the package's versionName, or "?" when the package manager cannot find this package.
     */
    private static String getAppVersion(Context _ctx) {
        String versionInfo = "?";
        try {
            PackageInfo packageInfo = _ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), 0);
            versionInfo = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionInfo;
    }

    /**
     * @param stream
     * @param logPath
     * @return file to which stream is saved
     */
    private static File saveStreamToFile(InputStream stream, String logPath) {
        // Copies the stream into the file in 10 KB chunks until end of stream, then closes both. A
        // read error is logged and the partial file is still returned.
        File file = new File(logPath);
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(file);
            int bytesRead;
            byte[] buffer = new byte[1024 * 10];
            while ((bytesRead = stream.read(buffer)) > 0) {
                fileOut.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            Log.w(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (Exception e) {
                }
            }
        }
        return file;
    }

    /**
     * @return path for cache file
     */
    private static String cachePath(String _name) {
        // The cache directory path plus the platform separator and the file name.
        return VippieApplication.getAppContext().getCacheDir() + File.separator + _name;
    }

    /**
     * Only a RUNNING task is cancelled; cancel(true) may interrupt its background thread. A
     * cancelled AsyncTask skips onPostExecute, so no result toast appears. A task that is pending
     * or finished is left alone and its reference kept.
     */
    final void cancel() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Extra logcat arguments are "-v" plus verbosity when set, then each logcatArgs entry. The
     * list is passed as the single varargs element, which readLogcat reads as args[0].
     * AsyncTask.execute must be called on the UI thread.
     */
    public final void start(String replyAddress, String message) {
        ArrayList arrayList = new ArrayList();
        if (verbosity != null) {
            arrayList.add("-v");
            arrayList.add(verbosity);
        }
        if (logcatArgs != null) {
            for (String stringArg : logcatArgs) {
                arrayList.add(stringArg);
            }
        }
        task = (CollectLogTask) new CollectLogTask(this, replyAddress, message).execute(new ArrayList[] { arrayList });
    }

    final synchronized void showProgress() {
        // Shows at most one dialog per collector; while dialog is set, further calls do nothing.
        if (dialog == null) {
            dialog = new ProgressDialogHolder(this, (byte) 0);
            GlobalDialog.show(dialog);
        }
    }

    public final synchronized void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Method creates alert dialog displaying collect logs confirmation
     * 
     * @param context
     */
    public static void showCollectDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // OK opens the log input screen through LogDialogOkListener; cancelling only closes the
        // dialog.
        builder.setTitle(R.string.log_dialog_title).setMessage(R.string.log_dialog_text).setCancelable(true).setPositiveButton(R.string.button_ok, new LogDialogOkListener(context));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
