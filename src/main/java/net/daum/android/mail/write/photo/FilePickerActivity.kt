/*
 * Shows the images of one MediaStore bucket, named by the "PHOTO_FOLDER_NAME" extra, as a
 * square-celled grid and lets the user pick several to return to the caller. onCreate queries the
 * images once into allFilesList. onResume sizes the grid and installs the adapter and the tap
 * listener. A tap toggles the file in selectedFiles, and the adapter and title bar both redraw
 * from that list. Attach returns the selection with RESULT_OK, while back first clears the
 * selection and then exits with RESULT_NONE.
 */
package net.daum.android.mail.write.photo

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter

import android.view.LayoutInflater

import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.MediaStoreFileInfo
import app.settings.ThemeResolver

import android.content.ContentUris
import android.content.Intent

import com.bumptech.glide.Glide
import app.ui.DisplayUtils

import app.base.BaseAppCompatActivity

import databinding.FilePickerBinding
import databinding.ItemFilePickerBinding

import app.ui.FileUtils

class FilePickerActivity : BaseAppCompatActivity() {

    /**
     * Filled once in onCreate; the adapter wraps this same list, so grid positions index straight
     * into it.
     */
    private val allFilesList = arrayListOf<MediaStoreFileInfo>()
    /**
     * Kept in tap order; remove and contains test membership, so they follow MediaStoreFileInfo's
     * equality.
     */
    private val selectedFiles = arrayListOf<MediaStoreFileInfo>()
    /**
     * Pixel side of each square cell, set in onResume and read by the adapter when binding views.
     */
    private var gridItemSize= 0
    private var columnCount= 0
    lateinit var binding: FilePickerBinding


    companion object{
        /**
         * Has the same value as Activity.RESULT_CANCELED.
         */
        const val RESULT_NONE = 0
    }

    // Back first clears the current selection; only with nothing selected does it leave the picker.
    override fun handleOnBackPress() {
        if (selectedFiles.isNotEmpty()) {
            // getView reads selectedFiles, so clearing it and then notifying hides every cell's
            // mark.
            selectedFiles.clear()
            (binding.fileGrid.adapter as BaseAdapter).notifyDataSetChanged()
            binding.fileListTitleNormal.visibility = View.VISIBLE
            binding.fileListTitleChecked.visibility = View.GONE
            setCheckedMode(false)
        } else {
            exitPicker()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FilePickerBinding.bind(layoutInflater.inflate(R.layout.media_store_file_picker_main_new, null, false))
        setContentBinding(binding)
        // Without this extra the list stays empty and the grid shows nothing, but the buttons
        // below are still wired.
        intent.extras?.getString("PHOTO_FOLDER_NAME")?.let { folderName ->
            binding.imageTitle.text = folderName

            val files = ArrayList<MediaStoreFileInfo>()
            // Keeps only rows in the named bucket with a size above zero, newest modification
            // first.
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The VOLUME_NAME column exists only from Q on, so older releases use a
                    // shorter projection.
                    arrayOf(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.VOLUME_NAME
                    )
                } else {
                    arrayOf(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.SIZE
                    )
                },
                "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} =? and ${MediaStore.Images.Media.SIZE} > 0",
                arrayOf(folderName),
                "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    // The image is opened through its content uri, on its own volume from Q on.
                    val volumeUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.Images.Media.getContentUri(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.VOLUME_NAME)))
                    } else {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    files.add(
                        MediaStoreFileInfo(
                            id.toString(),
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)),
                            ContentUris.withAppendedId(volumeUri, id).toString(),
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
                        )
                    )
                }
            }
            // Rows are gathered in a local list and appended in one step.
            allFilesList.addAll(files)
        }
        binding.backBtn.setOnClickListener { handleOnBackPress() }
        binding.backBtnWhite.setOnClickListener { handleOnBackPress() }
        binding.attachBtn.setOnClickListener { attachImage() }
    }

    override fun onResume() {
        super.onResume()
        val screenWidth = DisplayUtils.getScreenSize(this).x
        // With a 1080 px wide phone this gives 3 columns of 360 px each, and on a tablet 4 columns
        // of 270 px; integer division drops any remainder.
        columnCount = if(isTabletMode) 4 else 3
        gridItemSize = screenWidth / columnCount
        binding.fileGrid.numColumns = columnCount
        binding.fileGrid.setOnItemClickListener { _, _, position, _ ->
            val file = allFilesList[position]
            // remove returns false when the file was not selected, so a single tap either
            // unselects or selects.
            if (!selectedFiles.remove(file)) {
                selectedFiles.add(file)
            }
            (binding.fileGrid.adapter as BaseAdapter).notifyDataSetChanged()
            updateSelectionUi()
        }
        updateSelectionUi()
        // A new adapter is made on each resume so cells pick up the fresh gridItemSize;
        // selectedFiles is kept, so marks survive.
        binding.fileGrid.adapter = FilePickerAdapter(this, allFilesList)
    }

    fun getStorageMode(): Long {
        // Returns 0 below Android R and 1 from R on.
        return if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
            0L
        }else {
            1L
        }
    }

    /**
     * The checked title bar has a light status bar (dark icons), the normal one white icons.
     */
    private fun setCheckedMode(checked: Boolean) {
        updateStatusBarMode(!checked)
    }

    /**
     * The selected files go back (under "mfilelist") to the album screen, which hands them on.
     */
    private fun attachImage() {
        // The extra takes a copy of the selection, and putParcelableArrayListExtra needs
        // MediaStoreFileInfo to be Parcelable.
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra("mfilelist", ArrayList(selectedFiles)))
        finish()
    }

    private fun exitPicker(){
        setResult(RESULT_NONE, null)
        // The base class's back handling runs after the result is set, so the caller sees
        // RESULT_NONE.
        super.handleOnBackPress()
    }

    private fun updateSelectionUi() {
        val selectedCount = selectedFiles.size
        var fileSize = 0L
        // Sums the byte sizes of all selected files for the size label.
        selectedFiles.forEach {
            fileSize += it.fileSize
        }
        // Up to 100 the count is shown as a number; at 101 or more the string resource is shown
        // instead.
        binding.imageCount.text =  if (selectedCount <= 100) selectedCount.toString() else getString(R.string.attach_file_count_max_number)
        binding.imageTotalSize.text = FileUtils.formatSize(fileSize)
        // With no selection the normal title comes back, which matches what the back handler sets
        // by hand.
        if (selectedCount > 0) {
            binding.fileListTitleNormal.visibility = View.GONE
            binding.fileListTitleChecked.visibility = View.VISIBLE
            setCheckedMode(true)
        } else {
            binding.fileListTitleNormal.visibility = View.VISIBLE
            binding.fileListTitleChecked.visibility = View.GONE
            setCheckedMode(false)
        }
    }

    inner class FilePickerAdapter(context: Context, items: ArrayList<MediaStoreFileInfo>) : ArrayAdapter<MediaStoreFileInfo>(context, R.layout.media_store_file_picker_item, items) {
        private val mItems: ArrayList<MediaStoreFileInfo> = items
        /**
         * Taken from allFilesList when the adapter is built, so positions at or beyond this count
         * get an unbound view.
         */
        private val itemCount: Int = allFilesList.size

        override fun getItem(position: Int): MediaStoreFileInfo {
            return mItems[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            lateinit var viewHolder: ViewHolder
            // A new cell is inflated only when there is no view to recycle; the holder rides on
            // the root's tag so a reused view skips the binding lookup.
            if (convertView == null) {
                val binding = ItemFilePickerBinding.bind(LayoutInflater.from(context).inflate(R.layout.media_store_file_picker_item, null,false))
                viewHolder = ViewHolder(binding)
                binding.root.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            if (position<itemCount) {
                val grid_item_selected_mark = viewHolder.selectedMark
                // Both the photo and the mark overlay are forced to gridItemSize squares, so the
                // mark covers the whole photo.
                viewHolder.photoImage.layoutParams?.let {
                    it.width = gridItemSize
                    it.height = gridItemSize
                    viewHolder.photoImage.layoutParams = it
                }
                grid_item_selected_mark.layoutParams?.let {
                    it.width = gridItemSize
                    it.height = gridItemSize
                    grid_item_selected_mark.layoutParams = it
                }


                // The mark shows only while this position's file is in selectedFiles.
                grid_item_selected_mark.visibility = if(selectedFiles.contains(allFilesList[position])) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // override makes Glide decode at cell size instead of the full image size.
                Glide.with(context).load(mItems[position].filePath).override(gridItemSize, gridItemSize).into(viewHolder.photoImage)
            }
            return viewHolder.binding.root.also {
                // The theme is applied again on every bind, so recycled views take on the current
                // theme too.
                ThemeResolver.instance.applyThemeToView(R.layout.media_store_file_picker_item, it)
            }
        }

        inner class ViewHolder constructor(val binding: ItemFilePickerBinding) {
            val selectedMark = binding.gridItemSelectedMark
            val photoImage = binding.gridItemPhotoImage
        }
    }
}
