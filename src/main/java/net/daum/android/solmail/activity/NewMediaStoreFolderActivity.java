/*
 * Lets the user pick images from the device's MediaStore, grouped by folder, or take a new photo,
 * and returns the choice to the launching activity. On each resume it sizes the grid, checks write
 * storage permission and, once granted, runs FolderLoadTask, which fills folderNames and
 * folderFiles and attaches a FolderAdapter. Tapping a folder opens NewMediaStoreFilePickerActivity
 * with that folder's files and the current selection; an OK, non-empty result is passed back to
 * the caller. The camera path inserts a MediaStore row first, keeps its Uri across recreation
 * through saved state, and reports it on return.
 */
package net.daum.android.solmail.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.loader.ImageFileLoader;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.model.MediaStoreFileInfo;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailSnackbar;

public class NewMediaStoreFolderActivity  extends BaseSyncFragmentActivity {

    /**
     * Request code for the per-folder picker; onActivityResult matches the picker's results by it.
     */
    public static final int REQUEST_CODE_IMAGEVIEWER =0;
    /**
     * Current selection: read from the launching intent once, then replaced by whatever the picker
     * returns.
     */
    private ArrayList<FileItem> fileList;
    private Unbinder unbinder;
    @BindView(R.id.grid_wrap)        FrameLayout gridWrap;
    @BindView(R.id.fileGrid)         GridView gridView;
    @BindView(R.id.image_close_btn)  ImageView closeBtn;
    @BindView(R.id.image_camera_btn) ImageView cameraBtn;
    @BindView(R.id.scroll_shadow_layout_folder) LinearLayout scrollShadow;
    ArrayList<String> folderNames = new ArrayList<>(); //폴더명은 따로
    HashMap<String, ArrayList<MediaStoreFileInfo>> folderFiles = new HashMap<>(); //갤러리 이미지와 폴더 명
    View emptySelectView;
    FolderAdapter folderAdapter;
    private ImageFileLoader imageLoader;
    private int columnCount;
    private int imageSize;
    private int columnWidth;
    /**
     * MediaStore row the camera writes into; saved under "CAMERA_URI" so it survives recreation
     * while the camera is open.
     */
    private Uri cameraUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_store_folder_picker_main_grid);
        unbinder= ButterKnife.bind(this);

        // Restores the Uri written by onSaveInstanceState, so a camera result that arrives after
        // the activity was recreated can still be reported.
        if(savedInstanceState != null){
            String cameraUri = savedInstanceState.getString("CAMERA_URI");
            if(cameraUri!=null){
               Uri temp_cameraUri = Uri.parse(cameraUri);
                if(temp_cameraUri != null){
                    this.cameraUri = temp_cameraUri;
                }
            }
        }
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
	public void onResume() {
		super.onResume();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // The grid's tag tells the layout variants apart: "grid-landscape" gives 3 columns and any
        // other tag gives 2.
        if(gridView.getTag().equals("grid-landscape")){
            columnCount = 3;
        }else{
            columnCount = 2;
        }

        // Each cell takes an equal share of the screen width and the loader decodes at half of it.
        // For example, 1080 px with 2 columns gives columnWidth 540 and imageSize 270.
        // FolderItemView reads columnWidth, so it must be set before the adapter creates views.
        columnWidth = screenWidth / columnCount;
        imageSize = columnWidth / 2;

        imageLoader = new ImageFileLoader(true);
        imageLoader.setImageSize(imageSize, imageSize);
        imageLoader.setMinSize(imageSize, imageSize);

        // This runs on every resume, but the selection is read from the launching intent only
        // once, so a selection returned by the picker is kept.
        Intent preIntnet = getIntent();
        ArrayList<FileItem> temp_list = preIntnet.getParcelableArrayListExtra("mfilelist");

        if(this.fileList == null && temp_list !=null)
            this.fileList = preIntnet.getParcelableArrayListExtra("mfilelist");
        else if(this.fileList == null)
            this.fileList =  new ArrayList<>();

        gridView.setNumColumns(columnCount);
        gridView.setOnItemClickListener((parent, v, position, id)-> {
            onFolderItemClick(parent,v,position, id);
        });
        // Replaces the debounced listener the view binding attached to the same button; both
        // listeners finish the activity.
        closeBtn.setOnClickListener((View v) ->{
                onCloseButtonClick(v);
        });

        PermissionHelper permissionHelper= new PermissionHelper(this);
        permissionHelper.clean();

        // Validation runs on every resume, so each return to the screen starts a new
        // FolderLoadTask; if folders are already loaded, that task only rebuilds the adapter.
        permissionHelper.addPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGrant() {
                try{
                    new FolderLoadTask(NewMediaStoreFolderActivity.this).execute();
                }catch(NullPointerException e){
                    MailSnackbar.getInstance().snackbar(NewMediaStoreFolderActivity.this,NewMediaStoreFolderActivity.this.getString(R.string.error_temp), 1);
                }
            }

            @Override
            public void onPermissionDeny(List<String> deniedPermissionList) {
            }
        }).addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).validate();

	}

    private void onCloseButtonClick(View view) {
        finish();
    }


	/**
	 * Reached through the listeners attached by the view binding; the close button's listener is
	 * later replaced in onResume.
	 */
	@OnClick({R.id.image_camera_btn, R.id.image_close_btn})
	public void ButtonClick(View v){
		switch(v.getId()){
		case R.id.image_camera_btn:
			reverseTransition();
		break;
		case R.id.image_close_btn:
			finish();
			break;
		}
	}

    private void reverseTransition() {
        // Inserts an empty image row with a JPEG MIME type to get a content Uri the camera can
        // write to; the Uri is kept in cameraUri so the camera result can report it.
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); //image 만 받기위해 설정
        cameraUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        ActivityUtils.requestCamera(this, cameraUri);
    }



	@Override
	public void onPause() {
		super.onPause();

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(unbinder != null){
            unbinder.unbind();
        }
    }

    private void onFolderItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A folder named exactly "Take a Photo" acts as a camera shortcut instead of opening the
        // picker.
        if(folderNames.get(position).equals("Take a Photo")) {
            reverseTransition();
        }else{
            // Passes the folder name, its file list and the current selection; the picker's answer
            // comes back to onActivityResult under REQUEST_CODE_IMAGEVIEWER.
            NewMediaStoreFilePickerActivity.invokeActivity(this, (String) folderNames.get(position), folderFiles.get(folderNames.get(position)), REQUEST_CODE_IMAGEVIEWER, this.fileList);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(cameraUri !=null)
            outState.putString("CAMERA_URI", cameraUri.toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("BaseSyncFragmentActivity", "NewMediaStoreFolderActivity onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        if(requestCode == REQUEST_CODE_IMAGEVIEWER){
            // The returned selection is kept even when the picker was cancelled, so the next
            // folder opened starts from it; onResume does not overwrite a non-null fileList.
            if(data != null && data.getParcelableArrayListExtra("mfilelist") != null){
                this.fileList = data.getParcelableArrayListExtra("mfilelist");
            }
            if(resultCode == RESULT_OK && this.fileList != null && this.fileList.size() > 0){
                // The launching intent carries the result, with the selection under the same
                // "mfilelist" key it was read from.
                Intent resultIntent = getIntent();
                resultIntent.putParcelableArrayListExtra("mfilelist", this.fileList);
                setResultMail(RESULT_OK, resultIntent);
                finish();
            }
        }else if(requestCode == 997 && resultCode == RESULT_OK){
            // returning from the camera
            Intent resultIntent = getIntent();
            // The caller receives this flag and the Uri that was inserted before the camera
            // started.
            resultIntent.putExtra("FROM_CAMERA", true);
            resultIntent.putExtra("CAMERA_URI", cameraUri);
            setResultMail(RESULT_OK, resultIntent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    final class FolderItemView extends LinearLayout {

        ImageView thumbnail;
        TextView titleView;
        TextView countView;

        public FolderItemView(Context context) {
            super(context);
            MailLayoutInflater.inflate(context, R.layout.media_store_folder_picker_item,this);

            thumbnail = (ImageView) findViewById(R.id.grid_item_photoImage);
            thumbnail.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            // The thumbnail is a square the full column width; imageSize, half of that, is only
            // the size images are decoded at.
            params.width = columnWidth;
            params.height = columnWidth;
            thumbnail.setLayoutParams(params);

            titleView = (TextView) findViewById(R.id.grid_item_title);
            countView = (TextView) findViewById(R.id.grid_item_count);
        }
    }



	/**
	 * Serves folderNames to the grid by position and looks up each folder's files in folderFiles.
	 * It holds no copy, so it shows whatever FolderLoadTask has put there.
	 */
	final class FolderAdapter extends BaseAdapter {
        protected Context context;

        public FolderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getCount() {
            return folderNames.size();
        }

        @Override
        public final Object getItem(int position) {
            return folderNames.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled cell when one is given; the grid only hands back cells this
            // adapter created, so the cast holds.
            FolderItemView view = (FolderItemView) convertView;
            if (view == null) {
                view = new FolderItemView(this.context);
            }

            String key = folderNames.get(position);
            view.titleView.setText(key);



            // The camera entry gets an empty title, and no count or thumbnail is set for it.
            if(folderNames.get(position).equals("Take a Photo")){
                view.titleView.setText("");
            }else{
                ArrayList<MediaStoreFileInfo> list = folderFiles.get(key);

                view.titleView.setVisibility(View.VISIBLE);

                // The count stays "0" when the folder has no list or an empty one.
                String countStr = "0";
               if(list != null && list.size() > 0){
                  // The first file, the newest one given the date-descending query, becomes the
                  // thumbnail, with a light grey placeholder shown while it loads.
                  String imgPath = list.get(0).getFilePath();
                   if(imgPath != null && !"".equals(imgPath)){
                       Drawable loadingDrawable = new ColorDrawable(0xffd6d6d6);
                       imageLoader.load(imgPath, view.thumbnail, loadingDrawable,null,null);
                   }
                   countStr = String.valueOf(list.size());
               }
               view.countView.setText(countStr);
            }

            return view;
        }
    }

}
