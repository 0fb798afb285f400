/*
 * Lists the device's external images grouped by album (bucket) in a grid, and hands either the
 * files picked inside an album or a fresh camera photo back to the caller before closing. onCreate
 * builds the view binding by hand and restores cameraUri, onResume derives the column count and
 * cell sizes, and onStart runs loadFolders, which fills folderNames and folderIds and then shows
 * either the empty view or a new FolderPickerAdapter. The adapter and the grid's click listener
 * both index folderNames by position, so the list, the map and the adapter must be rebuilt
 * together. A tap goes through openFolder, whose result callback forwards the chosen files with
 * setResult and finishes.
 */
package net.daum.android.mail.write.photo

import android.content.ContentUris
import app.ui.Logger2
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.view.LayoutInflater
import app.base.BaseAppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import app.ui.DisplayUtils
import databinding.FolderPickerBinding
import databinding.FolderPickerItemBinding
import android.Manifest
import android.app.Activity
import android.content.Intent
import app.mail.sync5.MailSyncHelper
import net.daum.android.mail.R
import app.settings.ThemeResolver
import app.view.animation.getThemeDrawable
import net.daum.android.mail.legacy.model.MediaStoreFileInfo
import androidx.viewbinding.ViewBindings

/**
 * 이메일 작성 화면의 사진 첨부 > 앨범 선택 단계
 */
class FolderPickerActivity : BaseAppCompatActivity() {

    /**
     * Album names in the order first seen; since the query sorts newest-modified first, the album
     * holding the latest image comes first.
     */
    val folderNames = ArrayList<String>()
    /**
     * Album name to its image _ID strings, newest first; the first id is the one shown as the
     * album thumbnail.
     */
    val folderIds = HashMap<String, ArrayList<String>>()
    /**
     * Set by CameraCallback before the capture starts, and saved in onSaveInstanceState so the
     * result handler can still report it if the activity is recreated.
     */
    var cameraUri: Uri? = null
    /**
     * Cell edge in pixels (screen width / numColumns), applied to each cell's image view in
     * getView.
     */
    var itemSize = 0
    /**
     * Half of itemSize, used as the Glide decode size for thumbnails.
     */
    var thumbnailSize = 0
    var numColumns = 0

    lateinit var binding: FolderPickerBinding
    lateinit var emptyView: View

    val fileGrid: GridView
        get() = binding.fileGrid

    val gridWrap: FrameLayout
        get() = binding.gridWrap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The root is inflated without a parent, and each required child lookup throws a
        // NullPointerException naming the missing resource id.
        val view = layoutInflater.inflate(R.layout.media_store_folder_picker_main_grid, null, false)
        // 필수 뷰가 없으면 해당 ID 로 예외 발생
        ViewBindings.findChildViewById<View>(view, R.id.cutout_area_padding)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.cutout_area_padding)}")
        val grid = ViewBindings.findChildViewById<View>(view, R.id.fileGrid) as GridView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.fileGrid)}")
        val wrap = ViewBindings.findChildViewById<View>(view, R.id.grid_wrap) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.grid_wrap)}")
        val cameraBtn = ViewBindings.findChildViewById<View>(view, R.id.image_camera_btn) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.image_camera_btn)}")
        val closeBtn = ViewBindings.findChildViewById<View>(view, R.id.image_close_btn) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.image_close_btn)}")
        ViewBindings.findChildViewById<View>(view, R.id.scroll_shadow_layout_folder) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.scroll_shadow_layout_folder)}")
        // Only the root, grid, wrapper and the two buttons are kept in the binding; the other
        // lookups just check that those views exist.
        binding = FolderPickerBinding(
            view as LinearLayout,
            grid,
            wrap,
            cameraBtn,
            closeBtn
        )
        setContentBinding(binding)

        // Restores the uri saved in onSaveInstanceState so a photo taken before recreation can
        // still be returned.
        if (savedInstanceState != null) {
            savedInstanceState.getString("CAMERA_URI")?.let {
                Uri.parse(it)?.let { uri -> cameraUri = uri }
            }
        }

        // 전체 닫기 버튼 동작
        binding.imageCloseBtn.setOnClickListener { finish() }

        // 카메라 실행 버튼 동작
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // Devices without any camera get no camera button at all.
            binding.imageCameraBtn.setOnClickListener { openCamera() }
        } else {
            binding.imageCameraBtn.visibility = View.GONE
        }

        // Built once and reused whenever the listing is empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.media_grid_empty, null).apply {
            // Match-parent params so the empty view fills gridWrap when swapped in for the grid.
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            findViewById<ImageView>(R.id.empty_image).background = getThemeDrawable(this@FolderPickerActivity, R.drawable.img_empty_media)
        }
    }

    override fun onResume() {
        super.onResume()
        // Worked example: 1080 px wide in portrait gives 2 columns, itemSize 540 and thumbnailSize
        // 270; 2400 px in landscape gives 3, 800 and 400.
        val screenWidth = DisplayUtils.getScreenSize(this).x
        val columnCount = if (isLandscape) 3 else 2
        numColumns = columnCount
        itemSize = screenWidth / numColumns
        thumbnailSize = itemSize / 2
        fileGrid.run {
            numColumns = this@FolderPickerActivity.numColumns
            // The position is looked up in folderNames when clicked, so it relies on the list
            // matching what the adapter rendered.
            onItemClickListener = android.widget.AdapterView.OnItemClickListener { _, _, position, _ -> openFolder(folderNames[position]) }
        }
    }

    /**
     * The uri is written before calling super so it is part of the saved state.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        cameraUri?.let {
            savedInstanceState.putString("CAMERA_URI", it.toString())
        }
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Any failure while listing is logged and shown as a long toast of the error_temp text
        // plus the message; the screen stays open.
        val error = try {
            loadFolders() // 이미지 폴더 리스팅
            null
        } catch (e: Throwable) {
            Logger2.error("extension", "tryException=", e)
            e
        }
        if (error != null) {
            Toast.makeText(this@FolderPickerActivity, "${getString(R.string.error_temp)} (${error.localizedMessage})", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The camera needs its permission first (CameraCallback then starts it).
     */
    fun openCamera() {
        // CameraCallback acts only when given true: it inserts a new JPEG entry into MediaStore,
        // stores its uri in cameraUri and launches the capture.
        MailSyncHelper.checkPermission(Manifest.permission.CAMERA, CameraCallback(this), this)
    }

    /**
     * An album titled "Take a Photo" opens the camera; any other opens the album's images. Files
     * chosen there come back under "mfilelist" and are handed on, and this screen closes.
     */
    fun openFolder(folderName: String) {
        // This album name is treated as a camera shortcut here, and the adapter shows it with an
        // empty title.
        if (folderName == "Take a Photo") {
            openCamera()
            return
        }
        val intent = Intent(this, FilePickerActivity::class.java).putExtra("PHOTO_FOLDER_NAME", folderName)
        // The result is forwarded only when it is RESULT_OK with a non-empty "mfilelist"; a cancel
        // or empty pick leaves this screen open.
        launchForResult(intent) { result ->
            val files = result.data?.getParcelableArrayListExtra<MediaStoreFileInfo>("mfilelist")
            if (result.resultCode == Activity.RESULT_OK && !files.isNullOrEmpty()) {
                // The launching intent is reused as the result intent, as CameraCallback does for
                // camera results.
                setResult(Activity.RESULT_OK, getIntent().putParcelableArrayListExtra("mfilelist", files))
                finish()
            }
        }
    }

    /**
     * 외부 저장소의 이미지를 폴더(앨범)별로 모은다.
     */
    fun loadFolders() {
        // Cleared first because onStart runs loadFolders on every return to the screen.
        folderNames.clear()
        folderIds.clear()

        // SDK 레벨에 관계없이 동작하도록...
        val cols = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.IS_PENDING)
        } else {
            arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME)
        }

        // external storage, 사이즈가 0 보다 큰 file list
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols,
            "${MediaStore.Images.Media.SIZE} > 0", null, "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
        )?.apply {
            // 기기에 저장되어 있는 모든 이미지 파일을 추출
            if (this.moveToFirst()) do {

                // Each row has its own try, so a row that fails is logged and skipped while the
                // loop goes on.
                try {
                    val folderName = getString(getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) // 현재 이미지의 album 명
                    val isPending = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        getInt(getColumnIndexOrThrow(MediaStore.Images.Media.IS_PENDING))
                    } else { 0 }
                    val imageId = getString(getColumnIndexOrThrow(MediaStore.Images.Media._ID)) // 현재 이미지의 ID

                    // 폴더명이 없거나 pending 상태인 file 이라면 skip
                    if (folderName.isNullOrBlank() || isPending != 0) {
                        // In a do-while, continue jumps to the moveToNext condition, so skipping
                        // still advances the cursor.
                        continue
                    }

                    // file이 존재 하는 경우에는 ALBUM 리스트를 추출
                    val imageIds = folderIds[folderName]
                    // The first image of an album creates its entry and records its name; later
                    // ones are appended, so the first id stays the newest.
                    if (imageIds != null) imageIds.add(imageId) else {
                        folderNames.add(folderName)

                        ArrayList<String>().let {
                            it.add(imageId)
                            folderIds[folderName] = it
                        }
                    }
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            } while (this.moveToNext())

            close()
        }

        // No view changes once the activity is finishing.
        if (isFinishing) {
            return
        }

        // With no albums the grid is removed and the empty view takes its place.
        if (folderNames.size == 0) {
            gridWrap.removeAllViews()
            gridWrap.addView(emptyView)
        } else {
            // The grid may have been removed by an earlier empty load, so it is re-added only when
            // it has no parent.
            gridWrap.removeView(emptyView)
            if (fileGrid.parent == null) gridWrap.addView(fileGrid)
            // A new adapter each load makes the grid reflect the refilled lists.
            fileGrid.adapter = FolderPickerAdapter(this)
        }
    }

    // 앨범 리스트 표현 어댑터
    inner class FolderPickerAdapter(val context: Context) : BaseAdapter() {
        override fun getCount(): Int {
            return folderNames.size
        }

        override fun getItem(position: Int): Any {
            return folderNames[position]
        }

        /**
         * Ids are positions, since album names have no numeric id.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new cell is inflated only when there is no recycled view; otherwise its ViewHolder
         * comes from the view tag.
         */
        override fun getView(position: Int, v: View?, viewgroup: ViewGroup): View {
            val vh: ViewHolder
            if(v == null) {
                val itemView: View = LayoutInflater.from(context).inflate(R.layout.media_store_folder_picker_item, null, false)
                val countView = ViewBindings.findChildViewById<View>(itemView, R.id.grid_item_count) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: ${itemView.resources.getResourceName(R.id.grid_item_count)}")
                val photoView = ViewBindings.findChildViewById<View>(itemView, R.id.grid_item_photoImage) as ImageView?
                    ?: throw NullPointerException("Missing required view with ID: ${itemView.resources.getResourceName(R.id.grid_item_photoImage)}")
                val titleView = ViewBindings.findChildViewById<View>(itemView, R.id.grid_item_title) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: ${itemView.resources.getResourceName(R.id.grid_item_title)}")
                val binding = FolderPickerItemBinding(
                    itemView as FrameLayout,
                    countView,
                    photoView,
                    titleView
                )
                vh = ViewHolder(binding)
                val imageView = vh.photoImage
                val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams
                // Makes the image a square of itemSize, so cells follow the column count set in
                // onResume.
                layoutParams.height = itemSize
                layoutParams.width = itemSize
                imageView.layoutParams = layoutParams
                itemView.tag = vh
            } else { vh = v.tag as ViewHolder }

            val folderName = folderNames[position]
            val imageIds = folderIds[folderName]

            vh.titleText.text = if (folderName == "Take a Photo") "" else folderName // 앨범명이 Take a Photo 인 경우 공백으로 표시
            // Shows the number of images grouped under the album, or 0 when it has none.
            vh.countText.text = if (!imageIds.isNullOrEmpty()) "${imageIds.size}" else "0"

            // Only albums with at least one image load a thumbnail, from the content uri built
            // from the first (newest) id.
            if (!imageIds.isNullOrEmpty()) {
                val imageId = imageIds[0]

                // 폴더의 첫 번째 이미지를 썸네일로 표시
                Glide.with(context).load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId.toLong()))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(ColorDrawable(ThemeResolver.instance.getColor(context, R.color.file_picker_image_item_bg)))
                    .transition(DrawableTransitionOptions())
                    .override(thumbnailSize, thumbnailSize)
                    .into(vh.photoImage)
            }

            // The theme is applied on every bind, to new and recycled cells alike.
            return vh.binding.root.also {
                ThemeResolver.instance.applyThemeToView(R.layout.media_store_folder_picker_item, it)
            }
        }

        /**
         * Holds the cell's views so recycled cells skip the lookups.
         */
        inner class ViewHolder (val binding: FolderPickerItemBinding) {
            val photoImage: ImageView = binding.gridItemPhotoImage
            val titleText: TextView = binding.gridItemTitle
            val countText: TextView = binding.gridItemCount
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
