/*
 * Buffers log lines in memory and writes them to a private log file on one background
 * HandlerThread, with each line Base64-encoded on its own line. Once that file passes a size limit
 * it is rotated into numbered gzip archives. WriteLog, flush and copyToPublicDir only post work to
 * the shared workerHandler, so buffering, writing, rotation and export run one after another in
 * posting order. Writing, rotation and export each hold an exclusive FileLock on the live log file
 * while they work. Export joins the archives, oldest first, and then the live file into one gzip
 * file on external storage, and reports its path through an rx Observer.
 */
package net.daum.android.solmail.util;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.IntRange;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.mf.common.BuildSettings;

import rx.Observer;

public class FileLogUtil {
    /**
     * Minimum free space of 30 MiB, required in the files directory before a flush and in the
     * export directory before an export; it does not limit the size of the log.
     */
    private final int maxFileSize = 30 * 1024 * 1024;
    /**
     * Number of buffered lines at which appendLine writes the buffer out.
     */
    private final int flushThreshold = 100;
    /**
     * Number of slots, 0 to 9: slot 0 is the live uncompressed file and slots 1 to 9 are gzip
     * archives.
     */
    private final int maxLogFileCount = 10;
    /**
     * When the live file is longer than 1 MiB, it is rotated before the next batch is written.
     */
    private final int rotateThreshold = 1024 * 1024;

    private final String solLogFileName = "solMail.log";
    private final String solTempDir = "SolMail/Temp";
    private final String daumTempDir = "DaumMail/Temp";
    private final String logTag = "log";

    /**
     * Lines waiting to be written; they are added, written and cleared on the worker thread.
     */
    private CopyOnWriteArrayList<String> pendingLines = new CopyOnWriteArrayList<>();

    /**
     * Static, so the HandlerThread is created once; every post goes to this single looper, which
     * keeps all file work serialized.
     */
    private static Handler workerHandler;
    /**
     * Prefix of every log path, computed on first use of getLogPath.
     */
    private String logBasePath = null;

    /**
     * Private; the one instance is created by InstanceHolder.
     */
    private FileLogUtil() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("FileWriter");
            thread.setDaemon(true);
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        // Legacy cleanup runs on the worker thread after a 2 second delay, not in the constructor.
        workerHandler.postDelayed(this::deleteLegacyLogs, 2000);
    }

    /**
     * Removes the old solMail.log and the uncompressed slot-1 path; rotation only ever writes slot
     * 1 as a .gz file, so deleting the plain name leaves the archive alone.
     */
    private void deleteLegacyLogs() {
        String oldlogFilePath =  MailApplication.getInstance().getApplicationContext().getFilesDir() + File.separator + solLogFileName;
        File oldLogFile = new File(oldlogFilePath);
        FileUtils.delete(oldLogFile);
        File oldMailLogFile = new File(getLogPath(1, false));
        FileUtils.delete(oldMailLogFile);
    }

    public static FileLogUtil getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Example: index 3 with compression gives "<filesDir>/daummail_log_3.log.gz", and index 0
     * without it gives "<filesDir>/daummail_log_0.log". IntRange is only a lint hint and is not
     * checked at run time.
     */
    public String getLogPath(@IntRange(from = 0, to = 9) int index, boolean doCompress) {
        if (logBasePath == null) {
            logBasePath = MailApplication.getInstance().getApplicationContext().getFilesDir() + File.separator + "daummail_log";
        }
        return logBasePath + "_" + index + ".log" + (doCompress ? ".gz" : "");
    }

    /**
     * 로그 레벨과 함께 파일로 로그를 기록
     *
     * @param level 로그 레벨
     * @param tag 태그
     * @param text 내용
     * @param flush true일 경우 바로 파일에 기록
     */
    public void WriteLog(final String level, final String tag, final String text, final boolean flush) {
        // Before the application context exists, the call is dropped without any output.
        if (MailApplication.getInstance() == null || MailApplication.getInstance().getApplicationContext() == null) {
            return;
        }
        final int version = MailApplication.getInstance() == null ? -1 : MailApplication.getInstance().getVersionCode();
        // Thread id and time are taken on the caller's thread, because the line is formatted later
        // on the worker thread.
        final long tid = Thread.currentThread().getId();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Fields are not zero-padded, and MONTH gets +1 because Calendar months start at 0: March
        // 5 at 09:07:03 becomes "3-5 9:7:3".
        final String time = String.format("%d-%d %d:%d:%d",
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        );
        // Returns at once; the line enters the buffer only when the worker runs this task.
        workerHandler.post(() -> writeLogLine(version, level, time, tid, tag, text, flush));
    }

    private void writeLogLine(int version, final String level, final String time, final long tid, final String tag, final String text, final boolean flush) {
        try {
            // The record is version, level, time, thread id, tag and text joined by single spaces,
            // for example "1234 D 3-5 9:7:3 42 Tag hello".
            appendLine(version + " " + level + " " + time + " " + tid + " " + tag  + " " + text);
            if (flush) {
                writeBufferToFile();
            }
        } catch (Throwable e) {
            // Any Throwable goes to a crash report, so a logging failure is never thrown on the
            // worker looper.
            LogUtils.makeCrashReport("file logging fail", e);
        }
    }

    public void copyToPublicDir(final boolean decodeBase64, final Observer<String> observer) {
        // Because it is queued behind earlier posts, lines logged before this call are in the
        // buffer by the time the export runs.
        workerHandler.post(() -> copyLogsAndEmit(observer, decodeBase64));

    }

    private void copyLogsAndEmit(Observer<String> observer, final boolean decodeBase64) {
        try {
            // Writes pending lines first, so they appear in the export as part of the live file.
            writeBufferToFile();
            // onNext receives the export path, null when storage is unavailable or the export
            // fails, or "" when free space is too low.
            observer.onNext(exportLogToPublicDir(decodeBase64));
        } catch (Exception e) {
            // An exception is reported as an empty string, and onCompleted follows in every case.
            observer.onNext("");
        } finally {
            observer.onCompleted();
        }
    }

    private void flushOnThread() {
        writeBufferToFile();
    }

    public void flush() {
        // Asynchronous; the buffer is written later on the worker thread.
        workerHandler.post(this::flushOnThread);
    }

    private void appendLine(String text) {
        pendingLines.add(text);
        // For example, the 100th buffered line triggers a write of all 100.
        if (pendingLines.size() >= flushThreshold) {
            writeBufferToFile();
        }
    }

    /**
     * queue에 들어 있는 내용을 하나의 파일에 적는다.
     * RandomAccessFile를 활용하고 Lock을 걸어 동시에 여러 프로세스에서 접근 시 에러 나지 않도록 한다.
     */
    private void writeBufferToFile() {
        if (BuildSettings.getInstance().isDebug()) {
            Log.v("FileLogUtil", "flushArray count " + pendingLines.size());
        }
        // With an empty buffer, the file is not opened and no rotation is checked.
        if (pendingLines.size() == 0) {
            Log.v("FileLogUtil", "fail flushArray caused guardsize");
            return;
        }

        File filesDir = MailApplication.getInstance().getApplicationContext().getFilesDir();
        // With less than 30 MiB free, it returns and the lines stay in the buffer for a later
        // attempt. A null files directory skips this check.
        if (filesDir != null && filesDir.getUsableSpace() < maxFileSize) {
            return;
        }

        // Rotation comes before the file is opened, so this batch starts a fresh file when the old
        // one is over 1 MiB.
        rotateIfTooLarge();

        File logFile =  new File(getLogPath(0, false));

        RandomAccessFile fileAccess = null;
        FileChannel channel = null;
        FileLock lock = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Mode "rw" creates the file if it is missing. This channel only provides the lock;
            // the writing goes through a separate append stream.
            fileAccess = new RandomAccessFile(logFile, "rw");
            channel = fileAccess.getChannel();
            // Exclusive lock over the whole file, held until the finally block; this call waits
            // while another process holds the lock.
            lock = channel.lock(0, Long.MAX_VALUE, false);
            try {
                fileOutputStream = new FileOutputStream(logFile, true);
                for (String item : pendingLines) {
                    // Each line becomes one Base64 line, so a message that contains newlines still
                    // takes one physical line.
                    fileOutputStream.write(encodeLine(item));
                }
            } catch (Exception e) {
                // 쓰기에 실패해도 버퍼는 비운다
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                    }
                }
                // The buffer is cleared even if writing failed, so a failed batch is dropped, not
                // retried. If opening or locking fails first, the outer catch runs and the buffer
                // is kept.
                pendingLines.clear();
            }
        } catch (Exception e) {
            Log.e("FileLogUtil", Log.getStackTraceString(e));
        } finally {
            try {
                if (lock != null) {
                    lock.release();
                }
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                LogUtils.exception(e);
            }
            if (BuildSettings.getInstance().isDebug()) {
                Log.v("FileLogUtil", "File Log Flush Done " + pendingLines.size() + " file:" + logFile.length());
            }
        }
    }


    /**
     * 압축된 로그 파일의 번호를 하나씩 뒤로 밀어 순환시킴
     *
     * @throws IOException
     */
    private void rotateLogFiles() throws IOException {
        // Moves from high to low so no slot is overwritten before it has moved on: with 10 slots,
        // i goes from 8 down to 1 (8→9, 7→8, … 1→2). If one move fails, it is logged and the loop
        // continues.
        for (int i = maxLogFileCount - 2; i > 0; i--) {
            try {
                FileUtils.move(getLogPath(i, true), getLogPath(i + 1, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * daummail_log_x.gz를 y+1으로 daummail_log_x.log를 daummail_log_y.gz로 순환시킴
     */
    private void rotateIfTooLarge() {
        File sourceFile = new File(getLogPath(0, false));

        // length() is 0 for a missing file, so a missing log never rotates.
        if (sourceFile.length() > rotateThreshold) {
            RandomAccessFile fileAccess = null;
            FileChannel channel = null;
            FileLock lock = null;

            try {
                fileAccess = new RandomAccessFile(sourceFile, "rw");
                channel = fileAccess.getChannel();
                lock = channel.lock(0, Long.MAX_VALUE, false);

                try {
                    rotateLogFiles();
                    // Slot 1 is removed after the shift, so the zip step writes to an empty
                    // target.
                    FileUtils.delete(new File(getLogPath(1, true)));
                    if (sourceFile.exists()) {
                        // 현재로그를 가장 최근 로그로 Zip해서 복사
                        FileUtils.zipAndcopy(getLogPath(0, false), getLogPath(1, true));
                    }
                    // The live file is deleted only after it has been archived; if archiving
                    // throws, this line is skipped and the live file stays.
                    FileUtils.delete(sourceFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This return skips recreating the file, but the finally below still releases
                    // the lock and channel.
                    return;
                }
                // Recreates an empty live file so that slot 0 exists after rotation.
                File tmpLogFile = new File(getLogPath(0, false));
                if (!tmpLogFile.exists()) {
                    tmpLogFile.createNewFile();
                }
            } catch (Exception e) {
                // 잠금이나 파일 생성 실패는 무시
            } finally {
                try {
                    if (lock != null) {
                        lock.release();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                } catch (IOException e) {
                    LogUtils.exception(e);
                }
            }
        }
    }

    /**
     * 로그를 zip으로 압축하고 확인한다.
     *
     * @param doEncode true일 경우 base64 decode를 활용하여 실제 읽을 수 있는 문자열로 복호화해서 파일로 만듬.
     * @return 만들어진 파일의 경로, 실패 시 null
     */
    private String exportLogToPublicDir(final boolean doEncode) {
        // The export folder depends on the application type; for any other type, the path stays
        // the bare storage root.
        String dirname = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            if (AppProperties.getApplicationType() == ApplicationType.SOL) {
                path += solTempDir;
            } else if (AppProperties.getApplicationType() == ApplicationType.DAUM) {
                path += daumTempDir;
            } else if (AppProperties.getApplicationType() == ApplicationType.DEV) {
                path += "DaumMailDev/Temp";
            }

            File outDir = new File(path);

            // 저장 디렉토리 생성
            if (outDir.exists() || outDir.mkdirs()) {
                dirname = outDir.getAbsolutePath();
            }
        }
        // Null when external storage is not mounted or the folder can't be created.
        if (dirname == null) {
            return null;
        }

        File targetDir = new File(dirname);
        // Low space gives "", which copyLogsAndEmit passes on as a separate result from null.
        if (targetDir.getUsableSpace() < maxFileSize) {
            Log.v("FileLogUtil", "fail copy caused guardsize");
            return "";
        }

        if (BuildSettings.getInstance().isDebug()) {
            // Debug builds list the size of every file whose name contains "daummail_log".
            File[] files = MailApplication.getInstance().getApplicationContext().getFilesDir().listFiles(FileLogUtil::isLogFile);
            if (files != null) {
                for (File file : files) {
                    Log.v("FileLogUtil", "[file:" + file.getAbsolutePath() + "] size:" + (file.length() / 1024) + "k");
                }
            }
        }

        RandomAccessFile fileAccess = null;
        FileChannel channel = null;
        FileLock lock = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        try {
            String sourceFileName = getLogPath(0, false);
            File sourceFile = new File(sourceFileName);
            fileAccess = new RandomAccessFile(sourceFile, "rw");
            channel = fileAccess.getChannel();
            // Holding the live file's lock during the export stops another process that also locks
            // this file from writing or rotating in the middle.
            lock = channel.lock(0, Long.MAX_VALUE, false);
            MailApplication app = MailApplication.getInstance();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            int suffixCount = 0;
            File file;
            // Finds the first free name
            // "log_<model>_<versionCode>_<versionName>_<yyyy-MM-dd>.log.gz", then the same with
            // "_1", "_2" and so on; a second export on the same day gets "_1".
            while (true) {
                StringBuilder builder = new StringBuilder(dirname);
                builder.append("/");
                builder.append(("log_" + Build.MODEL + "_" + app.getVersionCode() + "_" +
                                app.getVersionName() + "_" + dateFormat.format(new Date())));
                builder.append(suffixCount > 0 ? ("_" + suffixCount) : "");
                builder.append(".log.gz");
                file = new File(builder.toString());
                suffixCount++;
                if (!file.exists()) {
                    writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file))));
                    break;
                }
            }

            // Slots 9 down to 1 are oldest to newest, so the archives are written in time order;
            // missing slots are skipped.
            for (int i = 9; i > 0; i--) {
                File targetFile = new File(getLogPath(i, true));
                if (!targetFile.exists()) {
                    continue;
                }
                // Archives are gzip streams, while the live file below is read as plain text.
                reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(targetFile))));
                try {
                    String chunk;
                    while ((chunk = reader.readLine()) != null) {
                        // When doEncode is true, each Base64 line is decoded back to text; when
                        // false, the encoded line is copied as it is.
                        if (doEncode) {
                            writer.write(decodeLine(chunk));
                            writer.newLine();
                        } else {
                            writer.write(chunk);
                            writer.newLine();
                        }
                    }
                    // Each archive ends with blank lines and a separator line that names its path.
                    writer.newLine();
                    writer.newLine();
                    Log.v("FileLogUtil", "------------ old file ( " + targetFile.getAbsolutePath() + " ) end --------------");
                    writer.write("------------ old file ( " + targetFile.getAbsolutePath() + " ) end --------------");
                    writer.newLine();
                    writer.newLine();
                } finally {
                    reader.close();
                }
            }

            // Set to null because the last archive reader is already closed and, if the live file
            // is missing, no new reader is opened for the finally block to close.
            reader = null;
            sourceFileName = getLogPath(0, false);
            sourceFile = new File(sourceFileName);
            Log.v("FileLogUtil", "------------ old file ( " + sourceFile.getAbsolutePath() + " ) end --------------");
            writer.write("------------ recent file ( " + sourceFile.getAbsolutePath() + " ) start --------------");
            writer.newLine();
            writer.newLine();

            if (sourceFile.exists()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile)));
                // Reads while the reader reports that input is ready.
                while (reader.ready()) {
                    String chunk = reader.readLine();
                    if (doEncode) {
                        writer.write(decodeLine(chunk));
                        writer.newLine();
                    } else {
                        writer.write(chunk);
                        writer.newLine();
                    }
                }
            }

            // The path is returned before the finally block closes the writer, and that close is
            // what finishes the gzip stream.
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (lock != null) {
                    lock.release();
                }
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                // 닫기에 실패하면 만든 파일을 믿을 수 없으므로 null을 돌려준다
                LogUtils.exception(e);
                // A return inside finally replaces any path returned earlier, so a failed close
                // gives null.
                return null;
            }
        }
    }

    /**
     * Matches both the live file and the archives, since all of them share the "daummail_log"
     * prefix.
     */
    private static boolean isLogFile(File file) {
        return file.getName().contains("daummail_log");
    }

    /**
     * Runs on the caller's thread, not on the worker. It deletes slot 0 as plain text and slots 1
     * to 9 as .gz files.
     */
    public void deleteLogFile() {
        FileUtils.delete(new File(getLogPath(0, false)));

        for (int i = 1; i < maxLogFileCount; i++) {
            FileUtils.delete(new File(getLogPath(i, true)));
        }
    }

    private static byte[] encodeLine(String line) {
        // NO_WRAP keeps the encoded text free of line breaks, so every record is exactly one line;
        // "hi" becomes "aGk=\n". The getBytes calls use the platform default charset.
        byte[] data = Base64.encode(line.getBytes(), Base64.NO_WRAP);
        return (new String(data) + "\n").getBytes();
    }

    private static String decodeLine(String encodedLine) {
        byte[] code = encodedLine.getBytes();
        // Inverse of encodeLine. Malformed input makes Base64.decode throw, and
        // exportLogToPublicDir turns that into a null result.
        byte[] data = Base64.decode(code, Base64.NO_WRAP);
        return new String(data);
    }

    final static class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first loaded by getInstance.
         */
        static volatile FileLogUtil instance = new FileLogUtil();
    }
}
