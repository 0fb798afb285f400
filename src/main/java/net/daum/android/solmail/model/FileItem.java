package net.daum.android.solmail.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.send.AttachmentUriHelper;
import net.daum.android.solmail.util.CommonUtils;

import org.apache.commons.lang.StringUtils;

public class FileItem implements Parcelable {

    private String name;
    private String path;
    private long size = 0;
    private String imagePath = null;

    private boolean isDirectory = false;
    private boolean isChecked = false;
    private boolean isImage = false;
    private boolean isBig = false;
    private boolean isDummy = false;
    private boolean isDownloaded = false;
    private int fileList;
    private int tabIndex;

    private boolean isSdcard = false;

    private long accountId;

    /**
     * These are optional and stay null unless set; only the six-argument constructor sets them at
     * creation.
     */
    private String fileType;
    private String cidFilePath;
    private String cinnamonFilePath;

    /**
     * Prefix of the reference form built by the four-argument constructor and recognised by
     * isAttachedByMail.
     */
    public static final String ATTACH_DUMMY_PREFIX = "attach://";

    /**
     * Taking a name and a path, this form always marks the item as a directory and leaves size at
     * 0.
     */
    public FileItem(String name, String path) {
        this.name = name;
        this.path = path;
        this.isDirectory = true;
    }

    public FileItem(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public FileItem(String name, long size, long messageId, long attachId) {
        this.name = name;
        this.size = size;
        this.path = ATTACH_DUMMY_PREFIX + messageId + ":" + attachId;
    }

    public FileItem(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public FileItem(String name, String path, long size, String fileType, String cidPath, String cinnamonPath) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.fileType = fileType;
        this.cidFilePath = cidPath;
        this.cinnamonFilePath = cinnamonPath;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, with booleans as single bytes
     * where 1 means true. Adding or moving a field requires changing both methods together.
     */
    public FileItem(final Parcel source) {
        name = source.readString();
        path = source.readString();
        size = source.readLong();
        isDirectory = source.readByte() == 1;
        isChecked = source.readByte() == 1;
        isImage = source.readByte() == 1;
        isBig = source.readByte() == 1;
        isDummy = source.readByte() == 1;
        fileList = source.readInt();
        tabIndex = source.readInt();
        isDownloaded = source.readByte() == 1;
        isSdcard = source.readByte() == 1;
        accountId = source.readLong();
        imagePath = source.readString();
        fileType = source.readString();
        cidFilePath = source.readString();
        cinnamonFilePath = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeByte((byte) (isDirectory ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isImage ? 1 : 0));
        dest.writeByte((byte) (isBig ? 1 : 0));
        dest.writeByte((byte) (isDummy ? 1 : 0));
        dest.writeInt(fileList);
        dest.writeInt(tabIndex);
        dest.writeByte((byte) (isDownloaded ? 1 : 0));
        dest.writeByte((byte) (isSdcard ? 1 : 0));
        dest.writeLong(accountId);
        dest.writeString(imagePath);
        dest.writeString(fileType);
        dest.writeString(cidFilePath);
        dest.writeString(cinnamonFilePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel source) {
            return new FileItem(source);
        }
        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean isImage) {
        this.isImage = isImage;
    }

    public boolean isBig() {
        return isBig;
    }

    public void setBig(boolean isBig) {
        this.isBig = isBig;
    }

    public boolean isDummy() {
        return isDummy;
    }

    public void setDummy(boolean isDummy) {
        this.isDummy = isDummy;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isAttachedByMail() {
        return isAttachedByMail(path);
    }

    public int getFileList() {
        return fileList;
    }

    public void setFileList(int fileList) {
        this.fileList = fileList;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FileItem)) {
            return false;
        }

        // Identity is name plus path only; size, flags and optional paths are ignored, so two
        // entries for the same file with different sizes are equal. hashCode uses the same two
        // fields.
        FileItem other = (FileItem) o;

        return CommonUtils._equals(this.getName(), other.getName())
                && CommonUtils._equals(this.getPath(), other.getPath());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                this.getName(),
                this.getPath()
        });
    }

    public void setSdcard(boolean sdcard) {
        isSdcard = sdcard;
    }

    public boolean isSdcard() {
        return isSdcard;
    }

    /**
     * A null path is never a reference.
     */
    public static boolean isAttachedByMail(String path) {
        return path != null ? path.startsWith(ATTACH_DUMMY_PREFIX) : false;
    }

    public static long [] getIds(String path) {
        long[] ids = null;
        if (isAttachedByMail(path)) {
            path = path.replaceFirst(ATTACH_DUMMY_PREFIX, "");
            String[] tokens = path.split(":");
            if (tokens.length == 2) {
                try {
                    ids = new long[] {Long.parseLong(tokens[0]), Long.parseLong(tokens[1])};
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return ids;
    }

    public static long getAttachmentId(String path) {
        if (isAttachedByMail(path)) {
            int index = path.lastIndexOf(":");
            if (index != -1 && index + 1 < path.length()) {
                return Long.parseLong(path.substring(index + 1));
            }
        }
        return 0;
    }

    /**
     * The item token joins the fields inside one entry and the list token joins entries. parse
     * splits on both as regular expressions, which works because they contain only letters and
     * underscores.
     */
    public static final String FILE_ITEM_JOIN_TOKEN = "i_t_k_n";
    public static final String FILE_LIST_JOIN_TOKEN = "l_t_k_n";

    /**
     * Writes six fields joined by the item token, in the order name, path, size, fileType,
     * cidFilePath, cinnamonFilePath. A null field is written as the text null, which parse reads
     * back as null. Flags, ids and imagePath are not included.
     */
    public String toFileString() {
        return String.format("%1$s%2$s%3$s%4$s%5$d%6$s%7$s%8$s%9$s%10$s%11$s", name, FILE_ITEM_JOIN_TOKEN, path, FILE_ITEM_JOIN_TOKEN, size, FILE_ITEM_JOIN_TOKEN, fileType, FILE_ITEM_JOIN_TOKEN, cidFilePath, FILE_ITEM_JOIN_TOKEN, cinnamonFilePath);
    }

    public static List<FileItem> parse(String fileString, boolean attachedByMail) {
        List<FileItem> fileList = new ArrayList<FileItem>();

        // Returns an empty list for null or empty input, and for text that contains neither token.
        if (StringUtils.isEmpty(fileString)
                || (!fileString.contains(FILE_LIST_JOIN_TOKEN) && !fileString.contains(FILE_ITEM_JOIN_TOKEN))) {
            return fileList;
        }

        String[] fileArr = fileString.split(FILE_LIST_JOIN_TOKEN);
        if (fileArr.length > 0) {
            for (int index = 0; index < fileArr.length; index++) {
                // The -1 limit keeps trailing empty fields, so an entry whose last fields are
                // empty still splits into six parts. An entry with fewer than six parts is
                // skipped, and a non-numeric size throws NumberFormatException out of parse.
                String[] file = fileArr[index].split(FILE_ITEM_JOIN_TOKEN, -1);
                if (file.length >= 6) {
                    FileItem temp = new FileItem(file[0], file[1], Long.parseLong(file[2]), nullIfEmpty(file[3]), nullIfEmpty(file[4]), nullIfEmpty(file[5]));
                    // Items rebuilt for an attached-by-mail list are flagged big; no other flag is
                    // set here.
                    if (attachedByMail) {
                        temp.setBig(true);
                    }
                    fileList.add(temp);
                }
            }
        }

        return fileList;
    }

    /**
     * Turns the text null, which String.format writes for null fields in toFileString, back into
     * null, and also maps empty text to null.
     */
    private static String nullIfEmpty(String value) {
        return StringUtils.isEmpty(value) || "null".equals(value) ? null : value;
    }

    /**
     * Chooses the source by the path's scheme. Content URIs go through AttachmentUriHelper with
     * the application context, file URIs open their path part, and a path with any other scheme or
     * no scheme is opened as a plain file path.
     */
    public InputStream getInputStream() throws FileNotFoundException {
        InputStream in = null;
        Uri uri = Uri.parse(path);

        if (StringUtils.equals(ContentResolver.SCHEME_CONTENT, uri.getScheme())) {
            in = AttachmentUriHelper.getInputStream(MailApplication.getInstance().getApplicationContext(), path);
        } else if (StringUtils.equals(ContentResolver.SCHEME_FILE, uri.getScheme())) {
            in = new FileInputStream(new File(Uri.parse(path).getPath()));
        } else {
            in = new FileInputStream(new File(path));
        }

        return in;
    }

    /**
     * Never returns null: an unset type reads as normal, while the field itself, and so
     * toFileString, keeps null.
     */
    public String getFileType() {
        if(fileType == null) return "normal";
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getCidFilePath() {
        return cidFilePath;
    }

    public void setCidFilePath(String cidFilePath) {
        this.cidFilePath = cidFilePath;
    }

    public String getCinnamonFilePath() {
        return cinnamonFilePath;
    }

    public void setCinnamonFilePath(String cinnamonFilePath) {
        this.cinnamonFilePath = cinnamonFilePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
