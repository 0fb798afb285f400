/*
 * Lets the user browse device storage either to pick files to attach or to choose a folder as the
 * download path, depending on the type extra. All navigation goes through loadDirectory: onCreate,
 * item taps and the back key call it. It clears the shared fileItems list, updates the path label
 * and title through updatePathDisplay, refills the list and notifies the adapter. A virtual root
 * lists the known storage roots. The currentPath and parentPath fields record where the action
 * button and back navigation act. In file mode the checked items go back to the caller in the
 * result intent; in folder mode the current path becomes the download path.
 */
package net.daum.android.solmail.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.adapter.FileExplorerAdapter;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.util.ExternalStorageUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SStringUtils;

import org.apache.commons.lang.ArrayUtils;

public class FileExplorer extends BaseFragmentActivity  implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Sentinel used as both name and path of one root entry, shown only in write mode on Lollipop
     * and later; loadDirectory lists nothing under it but a "../" entry back to the root.
     */
    public static final String EXTERNAL_STORAGE	=	"ExternalStorage";
    /**
     * Key under which the checked FileItems are put on the result intent.
     */
    public final static String KEY_DATA = "fileList";
    /**
     * Extras read in onCreate; a missing type means TYPE_FILE and a missing permission means
     * PERMISSION_READ.
     */
    public final static String KEY_TYPE = "type";
    public final static String KEY_PERMISSION = "permission";
    public static final int TYPE_DIR = 1;
    public static final int TYPE_FILE = 2;

    public static final int PERMISSION_READ = 1;
    public static final int PERMISSION_WRITE = 2;

    // 저장소 목록을 보여주는 가상의 최상위 경로
    private static final String VIRTUAL_ROOT = "$$VIRTUAL_ROOT$$";

    private int type;
    private int permission;

    private BaseAdapter adapter;
    /**
     * Field initializers run in order, so the map is filled before the two lookups below; either
     * root is null when the map has no entry under that key, and every use checks for that.
     */
    private Map<String, File> storageLocations = ExternalStorageUtils.getAllStorageLocations();
    private File sdCard = storageLocations.get("sdCard");
    private File externalSdCard = storageLocations.get("externalSdCard");
    /**
     * Set by loadDirectory to the place the back key goes; it is the virtual root at a storage
     * root or under the EXTERNAL_STORAGE sentinel.
     */
    private String parentPath;
    /**
     * Set only by updatePathDisplay, which loadDirectory calls first, so onClick and onBackPressed
     * always see the directory that is shown.
     */
    private String currentPath;

    /**
     * The adapter gets this same list instance, so loadDirectory changes it in place and then
     * calls notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<FileItem> fileItems;

    @BindView(R.id.file_explorer_list)
    protected ListView listView;

    @BindView(R.id.action)
    protected TextView attachBtn;

    @BindView(R.id.title)
    protected TextView title;

    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer);
        // Binding must come before the list, button and title fields are used below.
        unbinder = ButterKnife.bind(this);

        fileItems = new ArrayList<FileItem>();
        adapter = new FileExplorerAdapter(getApplicationContext(), fileItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_FILE);
        permission = getIntent().getIntExtra(KEY_PERMISSION, PERMISSION_READ);

        // In file mode this starts the button with the plain attach label and disabled until a
        // file is checked.
        updateAttachCount(0);

        attachBtn.setVisibility(View.VISIBLE);

        // In folder mode a saved "downPath" preference equal to the sentinel reopens the sentinel
        // entry; otherwise the current download path opens only if it is set and writable, else
        // the virtual root. File mode always starts at the virtual root.
        if(type == TYPE_DIR) {
            String path = PreferenceUtils.getSharedPreference(this, "downPath", "");

            if(EXTERNAL_STORAGE.equals(path)) {
                loadDirectory(path);
            } else {
                String downPath = EnvManager.getInstance().getDownloadPath();

                if (!SStringUtils.isEmpty(downPath)) {
                    File f = new File(downPath);
                    // canWrite is also false for a path that does not exist, so a stale download
                    // path falls back to the root.
                    if(f.canWrite()) {
                        loadDirectory(downPath);
                    } else {
                        loadDirectory(VIRTUAL_ROOT);
                    }
                } else {
                    loadDirectory(VIRTUAL_ROOT);
                }
            }
        } else {
            loadDirectory(VIRTUAL_ROOT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(unbinder!=null) {
            unbinder.unbind();
        }
    }

    /**
     * Does nothing outside file mode. For example, count 3 shows the counted label with 3 and
     * enables the button, and 100 or more shows the max label; a negative count matches no branch
     * and leaves the button unchanged.
     */
    private void updateAttachCount(int count) {
        if(type != TYPE_FILE) {
            return;
        }

        if(count == 0) {
            attachBtn.setText(getResources().getString(R.string.attach_file_btn));
            attachBtn.setEnabled(false);
        } else if(count > 0 && count < 100) {
            attachBtn.setText(String.format(getResources().getString(R.string.attach_file_count), count));
            attachBtn.setEnabled(true);
        } else if(count >= 100) {
            attachBtn.setText(getResources().getString(R.string.attach_file_count_max));
            attachBtn.setEnabled(true);
        }
    }

    @Override
    @OnClick({R.id.prev_icon, R.id.action})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev_icon :
                finish();
                break;

            // At the virtual root the action button does nothing and the activity stays open.
            case R.id.action :
                if(currentPath.equals(VIRTUAL_ROOT)) {

                } else {
                    switch (type) {
                        case TYPE_DIR:
                            EnvManager.getInstance().setDownloadPath(currentPath);
                            break;
                        case TYPE_FILE:
                            // Collects only the checked items; for example, 5 listed with 2
                            // checked returns a list of 2. With an empty list no result is set,
                            // but the activity still finishes.
                            if(fileItems.size() >0) {
                                ArrayList<FileItem> fileList = new ArrayList<FileItem>();
                                for (FileItem item : fileItems) {
                                    if (item.isChecked()) {
                                        fileList.add(item);
                                    }
                                }
                                // The launching intent is reused as the result, so its extras go
                                // back too.
                                Intent resultIntent = getIntent();
                                resultIntent.putParcelableArrayListExtra(KEY_DATA, fileList);
                                setResultMail(RESULT_OK, resultIntent);
                            }
                            break;
                        default:
                            // An unknown type returns without finishing.
                            return;
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        FileItem item = (FileItem)arg0.getAdapter().getItem(pos);
        // Folders, including the "../" entries, navigate by their stored path; other items toggle
        // their check.
        if (item.isDirectory() == true) {
            loadDirectory(item.getPath());
        } else {
            // Counts the items checked before this toggle.
            int selectCount = 0;
            for (FileItem fileItem : fileItems) {
                if (fileItem.isChecked()) {
                    selectCount++;
                }
            }

            // A new check is refused once 50 are checked, but unchecking is always allowed.
            if(!item.isChecked() && selectCount >= 50) {
                snackbar(SStringUtils.getTemplateMessage(this, R.string.write_attach_file_number_limit, Integer.toString(50)).toString(), null, null);
                return;
            }
            item.setChecked(!item.isChecked());

            // The new count comes from the old one: with 2 checked, checking gives 3 and
            // unchecking gives 1.
            updateAttachCount(selectCount + (item.isChecked()?1:-1));

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // At the virtual root back leaves the activity; anywhere else it goes up to parentPath.
        if(currentPath.equals(VIRTUAL_ROOT)) {
            super.onBackPressed();
        } else {
            loadDirectory(parentPath);
        }
    }

    private void loadDirectory(String path) {
        // Clearing first drops the old listing and any check marks before the new path is shown.
        fileItems.clear();

        updatePathDisplay(path);

        switch (type) {
            case TYPE_DIR:
                attachBtn.setText(R.string.done);
                break;
            case TYPE_FILE:
                attachBtn.setText(getResources().getString(R.string.attach_file_btn));
                break;
        }

        // The virtual root lists the internal root and, in read mode, the external card by its
        // real path. In write mode the card appears only as the sentinel entry, and only on
        // Lollipop and later, so below that it is not listed.
        if(path.equalsIgnoreCase(VIRTUAL_ROOT)) {
            if(sdCard != null) {
                fileItems.add(new FileItem(sdCard.getName(), sdCard.getAbsolutePath()));
            }

            if(externalSdCard != null) {
                if (permission != PERMISSION_WRITE) {//permission이 READ권한만 있는 경우
                    FileItem item = new FileItem(externalSdCard.getName(), externalSdCard.getAbsolutePath());
                    item.setSdcard(true);
                    fileItems.add(item);
                } else  if(permission == PERMISSION_WRITE) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        FileItem item = new FileItem(EXTERNAL_STORAGE, EXTERNAL_STORAGE);
                        item.setSdcard(true);
                        fileItems.add(item);
                    }
                }
            }

            // Returns before touching the file system, because the virtual root is not a real
            // path.
            adapter.notifyDataSetChanged();
            return ;
        } else if(path.equals(EXTERNAL_STORAGE)) {
            fileItems.add(new FileItem("../", VIRTUAL_ROOT));
            parentPath = VIRTUAL_ROOT;

            adapter.notifyDataSetChanged();
            return;
        }

        File f = new File(path);

        if(f.exists()) {
            // Folders and files are listed separately so that, after each part is sorted, all
            // folders come before all files. listFiles returns null for a non-directory or on an
            // I/O error, which is why both arrays are null-checked.
            File[] dirs = f.listFiles(new FileFilter() {
                public boolean accept(File file)
                {
                    return isDirectory(file);
                }
            });

            File[] files = f.listFiles(new FileFilter() {
                public boolean accept(File file)
                {
                    return isFile(file);
                }
            });

            // At a storage root, "../" leads to the virtual root instead of the real parent
            // folder.
            if(isSdCardPath(path)) {
                fileItems.add(new FileItem("../", VIRTUAL_ROOT));
                parentPath = VIRTUAL_ROOT;
            } else {
                fileItems.add(new FileItem("../", f.getParent()));
                parentPath = f.getParent();
            }

            if(dirs != null) {
                Arrays.sort(dirs, fileNameComparator);
            }

            if(files != null) {
                Arrays.sort(files, fileNameComparator);
            }

            // ArrayUtils.addAll copies the other side when one array is null and returns null only
            // when both are null.
            File[] fileList = (File[])ArrayUtils.addAll(dirs, files);

            if(fileList != null) {
                for (File tmp : fileList) {
                    // Hidden entries are skipped, and plain files are listed, with their size,
                    // only in file mode.
                    if (tmp.exists() && !tmp.isHidden()) {
                        if (tmp.isDirectory()) {
                            fileItems.add(new FileItem(tmp.getName(), tmp.getAbsolutePath()));
                        } else {
                            if (type == TYPE_FILE) {
                                fileItems.add(new FileItem(tmp.getName(), tmp.getAbsolutePath(), tmp.length()));
                            }
                        }
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Compares names lower-cased in the default locale, so "apple" sorts before "Banana".
     */
    private Comparator<File> fileNameComparator = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            return String.valueOf(			f1.getName().toLowerCase(Locale.getDefault()))
                    .compareTo(
                            f2.getName().toLowerCase(Locale.getDefault())
                    );
        }
    };

    private static boolean isDirectory(File file){
        if(file.isDirectory()){
            return true;
        }
        return false;
    }

    /**
     * Accepts any entry that is not a directory.
     */
    private static boolean isFile(File file){
        if(!file.isDirectory()){
            return true;
        }
        return false;
    }

    /**
     * Matches only the exact root paths, not folders beneath them.
     */
    private boolean isSdCardPath(String path) {
        return (sdCard!=null&&sdCard.getAbsolutePath().equals(path)) || (externalSdCard!=null && externalSdCard.getAbsolutePath().equals(path));
    }

    private void updatePathDisplay(String path) {
        // Set before anything else so that even the virtual root records currentPath.
        currentPath = path;

        TextView pathTxt = (TextView)findViewById(R.id.file_explorer_path);
        View sdCardText = findViewById(R.id.file_explorer_sd);
        // The SD badge is hidden by default and shown again below only under the external card.
        sdCardText.setVisibility(View.GONE);

        if(path.equalsIgnoreCase(VIRTUAL_ROOT)) {
            pathTxt.setText(File.separator + "storage");
            switch (type) {
                case TYPE_DIR:
                    title.setText(getResources().getString(R.string.setting_data_download_path));
                    break;
                case TYPE_FILE:
                    title.setText("storage");
                    break;
            }
            return;
        }

        // In file mode the last path segment becomes the title.
        String[] parts = path.split(File.separator);
        String currentDirName = parts[parts.length-1];

        // Rewrites the shown prefix, not the real path. For a root at /storage/emulated/0 named
        // "0", the path /storage/emulated/0/Download shows as /storage/0/Download.
        if(sdCard != null) {
            String sdCardPath = sdCard.getAbsolutePath();
            if(path.startsWith(sdCardPath)) {
                path = path.replace(sdCardPath, File.separator + "storage" + File.separator + sdCard.getName());
            }
        }

        if(externalSdCard != null) {
            String externalPath = externalSdCard.getAbsolutePath();

            // This check runs on the already rewritten text; a match also shows the SD badge.
            if(path.startsWith(externalPath)) {
                sdCardText.setVisibility(View.VISIBLE);
                path = path.replace(externalPath, File.separator + "storage" + File.separator + externalSdCard.getName());
            }
        }

        pathTxt.setText(path);

        switch (type) {
            case TYPE_DIR:
                title.setText(getResources().getString(R.string.setting_data_download_path));
                break;
            case TYPE_FILE:
                title.setText(currentDirName);
                break;
        }
    }
}
