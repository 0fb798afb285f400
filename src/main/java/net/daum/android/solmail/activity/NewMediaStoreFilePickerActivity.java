/*
 * Shows a grid of media file thumbnails, lets the user select up to 50 of them, and returns the
 * selection to the caller as a parcelable FileItem list. invokeActivity puts the list and title in
 * static fields before starting the activity. onResume then sizes the grid, takes the list stashed
 * in MailApplication if there is one, and calls updateSystemUi to rebuild selectedFiles and the
 * grid. Each MediaStoreFileInfo carries selected and checked flags that the click listener, the
 * adapter and the reset code all read and write alongside selectedFiles. getThemeResId redraws the
 * header after each change, and attach or back ends the activity with RESULT_OK or
 * RESULT_CANCELED.
 */
package net.daum.android.solmail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Arrays;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.loader.ImageFileLoader;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.model.MediaStoreFileInfo;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;

public class NewMediaStoreFilePickerActivity extends BaseFragmentActivity {

    /**
     * Intent extra key under which the chosen FileItem list is returned to the caller.
     */
    public static final String PARAM_MEDIA_FILE_LIST = "mfilelist";

    @BindView(R.id.file_list_title_normal)
    RelativeLayout titleBarNormal;

    @BindView(R.id.file_list_title_checked)
    RelativeLayout titleBarChecked;

    @BindView(R.id.fileGrid)
    GridView gridView;

    @BindView(R.id.back_btn)
    ImageView cancelBtn;

    @BindView(R.id.attach_btn)
    TextView attachBtn;

    @BindView(R.id.image_title)
    TextView titleTv;

    @BindView(R.id.image_count)
    TextView checkedCount;

    @BindView(R.id.image_total_size)
    TextView totalSize;

    @BindView(R.id.scroll_shadow_layout_file)
    LinearLayout scrollShadow;

    /**
     * Square cell edge in pixels, which is screen width divided by columnCount.
     */
    private int thumbnailSize;
    /**
     * Half of thumbnailSize, used as the decode size given to the loader.
     */
    private int loadSize;
    private int columnCount;

    /**
     * True while the checked title bar is showing; only setModeUI changes it.
     */
    private boolean checkedMode = false;

    /**
     * Static so invokeActivity can hand data over before the instance exists; every instance of
     * this activity shares these two values.
     */
    private static ArrayList<MediaStoreFileInfo> fileInfos;
    private static String title;

    private FileAdapter adapter;
    public ImageFileLoader loader;
    /**
     * Recreated empty on each onResume and refilled from the selected flags, so it mirrors the
     * flags of fileInfos.
     */
    private ArrayList<FileItem> selectedFiles;

    /**
     * Size of fileInfos when the grid was built; clicks and rows at or past it are ignored.
     */
    private int fileCount;
    private Unbinder unbinder;

    /**
     * Stores the list and title statically, then starts the picker for a result on the caller's
     * request code.
     */
    public static void invokeActivity(Activity activity, String title, ArrayList<MediaStoreFileInfo> fileInfos, final int requestCode,
                                      ArrayList<FileItem> files) {
        final Context context = activity.getApplicationContext();

        NewMediaStoreFilePickerActivity.fileInfos = fileInfos;

        NewMediaStoreFilePickerActivity.title = title;

        // Clearing the stashed list makes the next onResume use the list just passed in rather
        // than one saved by an earlier session.
        MailApplication.getInstance().setAttachGridviewFileList(null);
        Intent intent = new Intent(context, NewMediaStoreFilePickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_store_file_picker_main_new);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        int screenWidth = 0;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // The layout's tag on the grid picks the column count: "grid-landscape" gives 4 columns,
        // any other tag gives 3.
        if (((String) gridView.getTag()).equals("grid-landscape")) {
            columnCount = 4;
        } else {
            columnCount = 3;
        }

        // fileInfos 가 있을 때만 재설정한다
        ArrayList<MediaStoreFileInfo> files = MailApplication.getInstance().getAttachGridviewFileList();
        // A non-empty stashed list replaces the static one, keeping the same objects and flags
        // saved by getThemeResId.
        if (files != null && files.size() > 0) {
            fileInfos = files;
        }

        // Example: a 1080 px wide screen with 3 columns gives thumbnailSize 360 and loadSize 180.
        thumbnailSize = screenWidth / columnCount;
        loadSize = thumbnailSize / 2; // 가로세로 1/2 사이즈 로딩

        selectedFiles = new ArrayList<>();
        loader = new ImageFileLoader(true);
        loader.setImageSize(loadSize, loadSize);
        loader.setMinSize(loadSize, loadSize);

        // With no list from either source there is nothing to show, so the activity closes before
        // touching the grid.
        if (fileInfos == null) {
            finish();
            return;
        }

        updateSystemUi();
        titleTv.setText(title);
    }

    /**
     * Shows counts of 100 or less as a number and anything above 100 as the max-count string. It
     * sums the byte sizes of selectedFiles: items of 1000, 2000 and 500 bytes give 3500, which is
     * passed to FileUtils.getFileSize. A count above zero switches to the checked title bar and
     * hides the scroll shadow.
     */
    private void getThemeResId(int selectedCount) {
        if (selectedCount <= 100) {
            checkedCount.setText(Integer.toString(selectedCount));
        } else if (selectedCount >= 100) {
            checkedCount.setText(getResources().getString(R.string.attach_file_count_max_number));
        }

        long totalSizeValue = 0;
        for (FileItem file : selectedFiles) {
            totalSizeValue += file.getSize();
        }

        totalSize.setText(FileUtils.getFileSize(totalSizeValue));

        if (selectedCount > 0) {
            setModeUI(1);
            scrollShadow.setVisibility(View.GONE);
        } else {
            setModeUI(0);
            scrollShadow.setVisibility(View.VISIBLE);
        }
        // Saving the list here lets a later onResume restore the current selection flags.
        MailApplication.getInstance().setAttachGridviewFileList(fileInfos);

    }

    /**
     * Mode 0 selects the normal title bar and any other value selects the checked bar; the status
     * bar style follows the mode.
     */
    protected void setModeUI(int mode) {
        if (mode == 0) {
            titleBarNormal.setVisibility(View.VISIBLE);
            titleBarChecked.setVisibility(View.GONE);
            setStatusBarStyleLight(false);
            checkedMode = false;
        } else {
            titleBarNormal.setVisibility(View.GONE);
            titleBarChecked.setVisibility(View.VISIBLE);
            setStatusBarStyleLight(true);
            checkedMode = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The launching intent is returned unchanged with RESULT_CANCELED.
        setResultMail(RESULT_CANCELED, getIntent());
        // 취소 버튼은 한번 선택된 것이라도 해지시켜야 하므로
        // 임시로 저장된 리스트를 삭제
        resetGridViewSelectedItems();

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unbinder is null if onCreate never reached the bind call.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick({
            R.id.back_btn,
            R.id.back_btn_white,
            R.id.attach_btn
    })
    public void ButtonClick(View view) {
        // Both back buttons share onBackPressed, so cancelling always clears the selection the
        // same way.
        switch (view.getId()) {
            case R.id.back_btn_white:
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.attach_btn:

                // The result reuses the launching intent and gets one new FileItem per selected
                // entry, in grid order.
                Intent result = getIntent();
                ArrayList<FileItem> addList = new ArrayList<FileItem>();
                for (MediaStoreFileInfo fileInfo : fileInfos) {
                    if (fileInfo.getSelected()) {
                        if (!Arrays.asList(selectedFiles.toArray()).contains(fileInfo.getFilePath())) {
                            addList.add(new FileItem(fileInfo.getFileName(), fileInfo.getFilePath(), fileInfo.getFileSize()));
                        }
                    }
                }
                result.putParcelableArrayListExtra(PARAM_MEDIA_FILE_LIST, addList);
                setResultMail(RESULT_OK, result);
                finish();
                break;
            default:
                break;
        }
    }

    // 선택 상태를 정리하고 그리드를 구성한다
    private void updateSystemUi() {
        // Keeps selected entries and adds them to selectedFiles, and clears both flags on the
        // others. Afterwards it sets up the grid and its listeners.
        for (MediaStoreFileInfo fileInfo : fileInfos) {
            if (fileInfo.getSelected()) {
                fileInfo.setSelected(true);
                addList(fileInfo);
            }else {
                fileInfo.setChecked(false);
                fileInfo.setSelected(false);
            }
        }
        getThemeResId(selectedFiles.size());

        gridView.setNumColumns(columnCount);
        fileCount = fileInfos.size();

        adapter = new FileAdapter(this, fileInfos);
        gridView.setAdapter(adapter);

        // Restores the scroll position held in MailApplication; resetGridViewSelectedItems sets it
        // back to 0.
        int position = MailApplication.getInstance().getAttachGridViewScrollPosition();

        gridView.setSelection(position);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on positions at or past fileCount are ignored.
                if (position >= fileCount) {
                    return;
                }

                // Deselecting rebuilds selectedFiles without any entry that equals a FileItem
                // freshly built from this file's name, path and size.
                if (fileInfos.get(position).getSelected()) {
                    MediaStoreFileInfo fileInfo = fileInfos.get(position);
                    FileItem current = new FileItem(fileInfo.getFileName(), fileInfo.getFilePath(),fileInfo.getFileSize());

                    ArrayList<FileItem> tempList = new ArrayList<FileItem>();
                    int selectedFilesSize = selectedFiles.size();
                    for (int i = 0; i < selectedFilesSize; i++) {
                        if (!selectedFiles.get(i).equals(current)) {
                            tempList.add(selectedFiles.get(i));
                        }
                    }

                    selectedFiles = tempList;
                    fileInfos.get(position).toggleSelection();
                    // Invalidating the data set redraws every row, so the selected mark follows
                    // the toggled flag.
                    adapter.notifyDataSetInvalidated();

                } else {
                    // With 50 already selected, the 51st tap shows a toast and returns early,
                    // leaving the flags and header unchanged.
                    if (selectedFiles.size() >= 50) {
                        CharSequence message = SStringUtils.getTemplateMessage(NewMediaStoreFilePickerActivity.this, R.string.write_attach_file_number_limit, Integer.toString(50));
                        MailToast.makeText(message.toString()).show();
                        return;
                    } else {
                        //선택된 아이템일 경우에는 체크된 것으로 표시하고 추가 리스트에 옮긴다.
                        addList(fileInfos.get(position));

                        // toggle selection
                        fileInfos.get(position).toggleSelection();
                        adapter.notifyDataSetInvalidated();

                    }
                }
                // The header is refreshed after both select and deselect.
                getThemeResId(selectedFiles.size());
            }
        });

        // The listener returns false for every position, so long presses are never consumed.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= fileCount) {
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Appends a FileItem built from the file's name, path and size to selectedFiles.
     */
    public void addList(MediaStoreFileInfo fileInfo) {
        // 기존에 있던 데이터인지 확인
        if (!Arrays.asList(selectedFiles.toArray()).contains(fileInfo)) {
            FileItem fileItem = new FileItem(fileInfo.getFileName(), fileInfo.getFilePath(),fileInfo.getFileSize());
            selectedFiles.add(fileItem);
        }

    }

    /**
     * Resets the scroll position to 0 and clears both flags on every file. getThemeResId(0) then
     * shows the normal title bar and saves the cleared list to MailApplication.
     */
    protected void resetGridViewSelectedItems() {
        MailApplication.getInstance().setAttachGridViewScrollPosition(0);
        for (MediaStoreFileInfo fileInfo : fileInfos) {
            fileInfo.setChecked(false);
            fileInfo.setSelected(false);
        }
        getThemeResId(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When an activity started with request code 0 returns RESULT_OK, the current
        // selectedFiles go back to this activity's caller.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Intent result = getIntent();
            result.putParcelableArrayListExtra(PARAM_MEDIA_FILE_LIST, selectedFiles);
            setResultMail(RESULT_OK, result);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapts the same list object as fileInfos, so flag changes made by the listeners show up on
     * the next redraw.
     */
    public class FileAdapter extends ArrayAdapter<MediaStoreFileInfo> {

        private ArrayList<MediaStoreFileInfo> files = null;

        public FileAdapter(Context context, ArrayList<MediaStoreFileInfo> files) {
            super(context, R.layout.media_store_file_picker_item, files);
            this.files = files;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = null;
            ItemHolder holder;
            // A new row is inflated and given an ItemHolder; a recycled row reuses the holder from
            // its tag.
            if (convertView == null) {
                v = MailLayoutInflater.inflate(getContext(), R.layout.media_store_file_picker_item, null);
                holder = new ItemHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ItemHolder) v.getTag();
            }

            // Each row view finds and squares its thumbnail only once, at thumbnailSize by
            // thumbnailSize.
            if (holder.thumbnail == null) {
                holder.thumbnail = (ImageView) holder.itemView.findViewById(R.id.grid_item_photoImage); // 썸네일 이미지
                ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
                params.width = thumbnailSize;
                params.height = thumbnailSize;
                holder.thumbnail.setLayoutParams(params);
            }
            ImageView thumbImageView = holder.thumbnail;
            if (position >= fileCount) {
                thumbImageView.setTag(null);
            } else {
                MediaStoreFileInfo fileInfo = this.files.get(position);
                if (fileInfo == null) {
                    return v;
                }
                // The image view is tagged with the file path before the load is started.
                thumbImageView.setTag(fileInfo.getFilePath());

                ColorDrawable thumbBackground = new ColorDrawable(0xffd6d6d6);
                // The loader was set in onResume to decode at loadSize square and gets a light
                // gray ColorDrawable along with the path and view.
                loader.load(fileInfo.getFilePath(), thumbImageView, thumbBackground, null, null);

                MediaStoreFileInfo info = fileInfos.get(position);
                // An unchecked entry is matched against selectedFiles only once and then marked
                // checked, so later redraws skip the loop. updateSystemUi and the reset code clear
                // the flag to force a new match.
                if (!info.isChecked()) {
                    String currentFile = info.getFilePath();
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        if (selectedFiles.get(i).equals(currentFile)) {
                            info.setSelected(true);
                            break;
                        }
                    }
                    //선택된 것을 확인하고 다시 보여주는 것이니까 이제 true 이다
                    info.setChecked(true);
                }
                // The selected flag alone decides whether the overlay mark is shown.
                if (info.getSelected()) {
                    holder.getSelectedMark().setVisibility(View.VISIBLE);
                } else {
                    holder.getSelectedMark().setVisibility(View.GONE);
                }
            }
            return v;
        }

        /**
         * Caches a row's views; the selected mark is looked up and squared to thumbnailSize the
         * first time it is asked for.
         */
        final class ItemHolder {
            View itemView;
            private FrameLayout selectedMark;
            ImageView thumbnail;

            ItemHolder(View view) {
                this.itemView = view;
            }

            public final FrameLayout getSelectedMark() {
                if (selectedMark == null) {
                    selectedMark = (FrameLayout) itemView.findViewById(R.id.grid_item_selected_mark); // 선택
                    ViewGroup.LayoutParams params = selectedMark.getLayoutParams();
                    params.width = thumbnailSize;
                    params.height = thumbnailSize;
                    selectedMark.setLayoutParams(params);
                }
                return selectedMark;
            }
        }

        /**
         * Row ids are list positions, so an id is only stable while the list keeps its order.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
