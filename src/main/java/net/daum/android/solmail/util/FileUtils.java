/*
 * Static helpers for external-storage paths, file names, MIME types, size formatting and file
 * copy, cleanup and deletion used across the mail app. Path helpers create the directories they
 * return and yield null when the storage path cannot be built. MIME lookups go either through
 * MimeTypeRegistry, a lazily built map from extensions (with a leading dot) to types read from an
 * XML resource, or through Android's MimeTypeMap. Size helpers share the sizeUnits table, so
 * formatting with getFileSize and parsing with getBytes use the same 1024-based units.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class FileUtils {


    @Deprecated
    public static boolean isMediaMounted() {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!mounted) {
            Toast.makeText(MailApplication.getInstance(), R.string.empty_media_mounted, Toast.LENGTH_SHORT).show();
        }
        return mounted;
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Creates only the last path segment, so a nested path whose parent is missing is returned
     * without being created; the caught NullPointerException turns the result into null.
     */
    public static String getSDCardPath(String path) {
        String fullPath = getSDCardPath();
        if (!SStringUtils.isEmpty(path)) {
            fullPath += File.separator + path;
        }
        try {
            File file = new File(fullPath);
            if(!file.isDirectory()) {
                file.mkdir();
            }
        } catch (NullPointerException e) {
            fullPath = null;
        }
        return fullPath;
    }

    public static String getTempPath() {
        // Uses mkdirs below, so every missing level of Android/data/<package>/.temp is created.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + MailApplication.getInstance().getPackageName() + "/.temp";
        try {
            File file = new File(path);
            if(!file.isDirectory()) {
                file.mkdirs();
            }
        } catch (NullPointerException e) {
            path = null;
        }

        return path;
    }

    /**
     * URL로부터 파일명만 추출한다.
     *
     * @param url : 파일명이 포함된 URL
     * @return 마지막 '/' 기준 우측의 문자열을 파일명으로 리턴한다. 단, 문자열에 .:/,%?&= 등이 포함된 경우 한 번 가공처리된다.
     */
    public static String getFileNameFromURL(String url) {
        String fileName = "temp";
        String[] split = url.split("/");
        if (1 < split.length) {
            fileName = split[split.length - 1];
            if(fileName.matches(".*[.:/,%?&=].*")) {
                fileName = getFileNameFromUrl(fileName);
            }
        }
        return fileName;
    }

    /**
     * .:/,%?&= 문자를 '+'로 지우면서 변경한다. ex)LG.mp3 => LG+mp3, s.py:56 => s+py+56
     */
    public static String getFileNameFromUrl(String url) {
        // The second replace collapses runs, so "a?b=c" becomes "a+b+c" and not "a++b+c".
        return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
    }

    public static String getFileNameFromPath(String path) {
        // String.split drops trailing empty strings, so "dir/file/" returns "file"; a path without
        // '/' is returned whole.
        String[] split = path.split("/");
        return split[split.length - 1];
    }

    public static String getFileExtension(String fileName) {
        // Only the last dot counts: "archive.tar.gz" gives "gz", and a name with no dot comes back
        // whole.
        String[] split = fileName.split("\\.");
        return split[split.length - 1];
    }

    public static String makeSafeFilename(String origin) {
        if (origin == null || origin.trim().length() == 0) {
            return "NONAME";
        }
        // Only '?' is replaced; other characters pass through unchanged.
        return origin.replaceAll("\\?", "_");
    }

    public static String appendExtension(String fileName, String mimeType) {
        String extension = "";

        boolean isExtension = false;
        // Names that already contain a dot keep no extension appended, whatever the MIME type
        // says.
        if(0 > fileName.indexOf(".")) {
            final String type = mimeType.trim();
            final MimeTypeRegistry lookup = MimeTypeRegistry.getInstance();
            if(null != lookup.mimeTypes){
                // Registry keys carry their leading dot, so "report" with "application/pdf"
                // becomes "report.pdf" when ".pdf" maps to that type; with several matching keys
                // the HashMap iteration order decides which one is used.
                for(final String extensionRaw : lookup.mimeTypes.keySet()){
                    if(type.equals(lookup.mimeTypes.get(extensionRaw))){
                        extension = extensionRaw;
                        isExtension = true;
                    }
                    if(isExtension) break; //1개만 찾게 함
                }
            }
        }
        return fileName + extension;
    }


    public static String getMimetype(String value) {
        String mimeType = null;

        // Excludes a name whose only dot is the first character, such as ".jpg"; a name without
        // any dot is looked up by its whole text.
        if (null != value && 0 != value.lastIndexOf(".")) {
            MimeTypeRegistry lookup = MimeTypeRegistry.getInstance();
            String ext = getFileExtension(value);
            mimeType = "";
            if (null != lookup.mimeTypes) {
                // Returns null when the lowercased extension is not in the registry.
                mimeType = lookup.mimeTypes.get("."+ext.toLowerCase(Locale.ENGLISH));
            }
        }

        return mimeType;
    }

    public static String fromBase64FileFormattedSize(long length) {
        return getFileSize(fromBase64FileSize(length));
    }

    public static long fromBase64FileSize(long length) {
        // Base64 encodes 3 bytes as 4 characters, so 4000 encoded characters give 3000 bytes.
        return Math.round(length * 0.75);
    }

    public static String toBase64FileFormattedSize(long length) {
        return getFileSize(toBase64FileSize(length));
    }

    public static long toBase64FileSize(double length) {
        // 1.33 approximates 4/3, so 3000 bytes give round(3990.0) = 3990.
        return Math.round(length * 1.33);
    }

    private static final String[] sizeUnits = new String[] {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * 실제 byte에서 어떤 포맷을 적용하고, 이때 사용된 단위를 구한다.
     *
     * @param size byte 값
     * @return 단위가 적용된 파일용량 문자열
     */
    public static String getFileSize(long size) {
        // The floor of log base 1024 picks the unit: 1536 gives i = 1 and "2KB" (no decimals below
        // MB), 3145728 gives i = 2 and "3.00MB"; for 0 the log is negative infinity, i is negative
        // and the plain "0" is returned.
        final int i = (int) Math.floor(Math.log(size) / Math.log(1024));
        return i < 0 || i >= sizeUnits.length ? String.valueOf(size) : String.format(Locale.getDefault(), i < 2 ? "%.0f%s" : "%.2f%s", (size / Math.pow(1024, Math.floor(i))), sizeUnits[i]);
    }

    public static String getFileUnit(long size) {
        // Sizes below 1024, and 0 or negative sizes whose index is negative, keep "B".
        final int i = (int) Math.floor(Math.log(size) / Math.log(1024));
        String unit = sizeUnits[0];
        if (0 < i && i < sizeUnits.length) {
            unit = sizeUnits[i];
        }
        return unit;
    }


    /**
     * 단위 표시가 된 문자열로부터 byte수를 구한다
     *
     * @param sizeString
     * @return Byte
     */
    public static long getBytes(String sizeString) {
        long value = 0;
        // Group 1 is the number and group 2 an optional unit like "KB"; "1.5 KB" gives 1.5 * 1024
        // = 1536, and with several matches only the last one is kept.
        final Pattern p = Pattern.compile("(\\d+\\.?\\d*) ?(.?B)?");
        final Matcher m = p.matcher(sizeString);
        while (m.find()) {
            long sizeUnit = 1;
            if (1 < m.groupCount() && null != m.group(2)) {
                sizeUnit = (long) Math.pow(1024, Math.floor(ArrayUtils.indexOf(sizeUnits, m.group(2), 0)));
            }
            value = (long) (Double.parseDouble(m.group(1)) * sizeUnit);
        }
        return value;
    }

    static final class MimeTypeRegistry {
        /**
         * Keys are extensions including the dot, values are MIME types; the map is filled once in
         * the constructor.
         */
        HashMap<String, String> mimeTypes = new HashMap<String, String>();
        private static MimeTypeRegistry instance = null;

        private MimeTypeRegistry() {
            XmlResourceParser parser = null;
            try {
                parser = MailApplication.getInstance().getApplicationContext().getResources().getXml(R.xml.mimetypes);
                    // Each <type> element contributes its first attribute as key and its second as
                    // value, so attribute order in the XML matters.
                    for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (parser.getName().equals("type")) {
                                    mimeTypes.put(parser.getAttributeValue(0), parser.getAttributeValue(1));
                                }
                                break;
                        }
                    }

            } catch (Exception e) {
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
        }

        public static MimeTypeRegistry getInstance() {
            // Built on first use; later calls reuse the same parsed map.
            if (instance == null) {
                instance = new MimeTypeRegistry();
            }
            return instance;
        }
    }

    /**
     * MimeType을 추측하여 얻는다.
     *
     * @param filename 대상 파일명
     * @return found MIME type
     */
    public static String guessContentType(String filename) {
        String contentType = null;

        // Get the mime-type for the filename
        final String extension = getFileExtension(StringUtils.lowerCase(filename, Locale.ENGLISH));

        if (StringUtils.isNotEmpty(extension)) {
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        // In case of failure, set default content-type
        if (StringUtils.isEmpty(contentType)) {
            // Callers always get a non-empty type.
            contentType = "*/*";
        }

        return contentType;
    }

    public static void refreshSDCard(String path) {
        MediaScanClient client = new MediaScanClient(path);
        // The client is the connection's callback and gets the connection before connect() starts
        // the asynchronous scan.
        client.connection = new MediaScannerConnection(MailApplication.getInstance(), client);
        client.connection.connect();
    }

    static public void copy(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        // Both streams are closed when the copy ends, so this method takes ownership of them.
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
        } finally {
            try {
                input.close();
            } finally {
                output.close();
            }
        }
    }

    static public void copy(String inputFile, String outputFile) throws IOException {
        FileInputStream fis = new FileInputStream(inputFile);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(outputFile);
        } catch (IOException e) {
            // Only the input stream is open at this point, so it is closed before rethrowing; once
            // both are open, copy(InputStream, OutputStream) closes them.
            fis.close();
            throw e;
        }
        copy(fis, fos);
    }

    /**
     * 파일명을 가공해서 반환한다. (이미 있으면 +1씩 붙임)
     */
    public static String findDownloadFilename(String dirPath, String filename) {
        int n = 1;
        String ofile = filename;
        String sfile;
        for (; ; ) {
            sfile = ofile;
            if (!new File(dirPath + File.separator + ofile).exists()) {
                break;
            }
            int i;
            // Suffixes are always built from the original name, so with "a.txt" and "a-1.txt"
            // present the result is "a-2.txt" and not "a-1-1.txt"; a leading-dot name like ".rc"
            // gets ".rc-1".
            i = filename.lastIndexOf('.');
            if (i > 0) {
                ofile = filename.substring(0, i) + "-" + n + filename.substring(i);
            } else {
                ofile = filename + "-" + n;
            }
            n++;
        }
        return sfile;
    }

    public static Uri makeImageUri() {
        String filePath = getTempPath();
        // Null when the temp directory path could not be built.
        if(SStringUtils.isEmpty(filePath)) {
            return null;
        }

        String fileName = DateUtils.makeFileName() + ".jpg";
        Uri imageUri = Uri.fromFile(new File(filePath, fileName));
        return imageUri;
    }

    public static void cleanAttachTempFile(final Context context) {
        // Runs on a new thread, so the caller returns before any file is removed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File tmp = new File(context.getCacheDir() + "/attach_tmp");
                    if (tmp.exists() && tmp.isFile()) {
                        // deleteOnExit only schedules removal when the JVM exits.
                        tmp.deleteOnExit();
                    }

                    if (!tmp.exists() && !tmp.isDirectory()) {
                        tmp.mkdirs();
                    }

                    // Passing the directory as both arguments removes its contents while keeping
                    // the directory itself.
                    deleteRecursive(tmp, tmp);
                } catch (Exception e) {
					e.printStackTrace();
				}
                LogUtils.v("clean tmp file");
            }
        }).start();
    }

    public static void deleteRecursive(File fileOrDirectory, File root) {
        if (fileOrDirectory.isDirectory()) {
            // Children are removed before their parent so each directory is empty when delete() is
            // called on it.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child, root);
            }
        }

        // Compared by reference, so only the exact root object passed in is kept.
        if (fileOrDirectory != root) {
            LogUtils.v(fileOrDirectory.getAbsolutePath() + " is deleted");
            fileOrDirectory.delete();
        }
    }

    public static void delete(File file) {
        if(file != null && file.exists()) {
            try {
                // FileDeleteStrategy.FORCE deletes directories together with their contents;
                // failures are only printed.
                FileDeleteStrategy.FORCE.delete(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static long getSize(File file) {
        long size = 0;
        if(file != null && file.exists()) {
            if(file.isFile()) {
                // Only the top-level file's length is added; a top-level directory's own entry
                // length is not counted.
                size = size + file.length();
            } else if(file.isDirectory()) {
                File[] listFiles = file.listFiles();
                for (File child : listFiles) {
                    if(child.isFile()) {
                        size = size + child.length();
                    } else if(child.isDirectory()) {
                        // Nested directories add their own length plus the recursive total of
                        // their contents.
                        size = size + child.length() + FileUtils.getSize(child);
                    }
                }
            }
        }
        return size;
    }

    public void makeDir(String path) throws IOException {
        File dir = new File(path);
        // A path that already exists, even as a file, is accepted without error.
        if (!dir.exists() && !dir.mkdirs())
            throw new IOException();
    }

}
