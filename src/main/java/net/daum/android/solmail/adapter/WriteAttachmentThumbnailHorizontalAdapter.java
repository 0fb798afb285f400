/*
 * Feeds a horizontal RecyclerView of attachment cards for mail being written, framed by a small
 * spacer view at each end. Adapter position 0 is the leading spacer, position items.size()+1 the
 * trailing one, and every position between maps to items[position - 1]. Cards show name, size and
 * either a type icon on a flat background or an image thumbnail loaded by ImageFileLoader. Because
 * card holders are recycled between image and non-image files, each holder records its layout's
 * default colors and background at creation and the image branch restores them. Delete taps are
 * passed, with the item index, to the listener set through setHorizontalListener.
 */
package net.daum.android.solmail.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.loader.ImageFileLoader;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class WriteAttachmentThumbnailHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileItem> items;
    private Context context;
    private ImageFileLoader imageLoader;
    /**
     * The leading spacer is a square this many dp per side; the trailing one uses trailingSizeDp.
     */
    private final float leadingSizeDp = 16.0f; // unit is dp
    private final float trailingSizeDp = 11.5f; // unit is dp
    private WriteThumbnailDeleteListener listener;

    // ViewHolder create
    final class TrailingViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        public TrailingViewHolder(View itemView) {
            super(itemView);
            // The item view is the ImageView itself, built in onCreateViewHolder with no layout
            // file.
            icon = (ImageView)itemView;
        }
    }

    // ViewHolder create
    final class LeadingViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        public LeadingViewHolder(View view) {
            super(view);
            icon = (ImageView) view;
        }
    }

    final class AttachmentViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView thumbnailBackground;
        TextView fileName;
        TextView fileSize;
        TextView bigFileSize;
        ImageView fileTypeIcon;
        ImageView deleteButton;

        String imagePath;
        Bitmap bitmap;

        ColorStateList defaultFileNameColors;
        ColorStateList defaultFileSizeColors;
        Drawable.ConstantState defaultThumbnailBackground;
        int defaultThumbnailBackgroundVisibility;

        public AttachmentViewHolder(View view) {
            super(view);
            thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
            thumbnailBackground = (ImageView)view.findViewById(R.id.thumbnail_bg);
            fileName = (TextView)view.findViewById(R.id.file_name);
            fileSize = (TextView)view.findViewById(R.id.file_size);
            bigFileSize = (TextView)view.findViewById(R.id.file_size_big);
            fileTypeIcon = (ImageView)view.findViewById(R.id.file_type_icon);
            deleteButton = (ImageView)view.findViewById(R.id.delete_button);
            // Read once from the freshly inflated layout, before any bind changes them, so they
            // hold the layout's defaults.
            defaultFileNameColors = fileName.getTextColors();
            defaultFileSizeColors = fileSize.getTextColors();
            // Stores the ConstantState so each restore builds a fresh Drawable with newDrawable
            // instead of sharing one instance between views.
            defaultThumbnailBackground = thumbnail.getBackground() != null ? thumbnail.getBackground().getConstantState() : null;
            defaultThumbnailBackgroundVisibility = thumbnailBackground.getVisibility();
            imagePath = null;
            bitmap = null;
        }
    }

    // Construct the data source
    public WriteAttachmentThumbnailHorizontalAdapter(Context context, List<FileItem> list) {
        this.context = context;
        this.items = list;
        // One loader serves every card holder of this adapter.
        imageLoader = ImageFileLoader.createLoader(context);
    }

    public interface WriteThumbnailDeleteListener {
        void deleteButtonClicked(int position);
    }

    public void setHorizontalListener(WriteThumbnailDeleteListener writeThumbnailDeleteListener) {
        listener = writeThumbnailDeleteListener;
    }

    // Override all abstract methods
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // View types come from getItemViewType: 0 leading, 1 trailing, any other value a card.
        if(viewType == 0) {
            // The dp size is converted to pixels for the current screen density before sizing the
            // square.
            int finalSize = UIUtils.convertDipToPx(context, leadingSizeDp);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(
                    new RecyclerView.LayoutParams(
                            finalSize,
                            finalSize
                    ));
            LeadingViewHolder leadingViewHolder = new LeadingViewHolder(imageView);
            return leadingViewHolder;
        } else if(viewType == 1) {
            int finalSize = UIUtils.convertDipToPx(context, trailingSizeDp);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(
                    new RecyclerView.LayoutParams(
                            finalSize,
                            finalSize
                    ));
            TrailingViewHolder trailingViewHolder = new TrailingViewHolder(imageView);
            return trailingViewHolder;
        } else {
            View contactView = MailLayoutInflater.inflate(context, R.layout.write_attach_thumbnail_item, parent, false);
            AttachmentViewHolder attachmentViewHolder = new AttachmentViewHolder(contactView);
            return attachmentViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Spacer holders need no binding.
        if(viewHolder instanceof AttachmentViewHolder) {
            // Get the data model based on position
            final int itemPosition = position - 1;
            final FileItem fileItem = items.get(itemPosition);
            final AttachmentViewHolder vh = ((AttachmentViewHolder)viewHolder);
            vh.fileName.setText(fileItem.getName());
            final int resourceId = DAttachment.getAttachIconResource(fileItem.getName());
            vh.fileTypeIcon.setBackgroundResource(resourceId);
            // Big files show the size followed by ", " and reveal the extra label; other files
            // hide it, which a recycled card needs.
            if (fileItem.isBig()) {
                //오버사이즈
                vh.fileSize.setText(FileUtils.getFileSize(fileItem.getSize()) +", ");
                vh.bigFileSize.setVisibility(View.VISIBLE);
            } else {
                // A negative size is treated as unknown and shows an error string.
                if (fileItem.getSize() >= 0) {
                    vh.fileSize.setText(FileUtils.getFileSize(fileItem.getSize()));
                } else {
                    vh.fileSize.setText(R.string.error_unknown);
                }
                vh.bigFileSize.setVisibility(View.GONE);
            }

            // Non-image cards override colors and background; the image branch below undoes those
            // changes when the holder is reused.
            if (!DAttachment.isImage(fileItem.getName())) {
                vh.thumbnail.setImageBitmap(null);
                vh.thumbnail.setBackgroundColor(0xffefefef);
                vh.thumbnailBackground.setVisibility(View.GONE);
                vh.fileName.setTextColor(0xff111111);
                vh.fileSize.setTextColor(0xffa7a7a7);
                vh.fileTypeIcon.setVisibility(View.VISIBLE);
            } else {
                // A dedicated image path wins; otherwise the file's own path is loaded.
                if (!TextUtils.isEmpty(fileItem.getImagePath())) {
                    vh.imagePath = fileItem.getImagePath();
                } else {
                    vh.imagePath = fileItem.getPath();
                }

                vh.thumbnail.setBackground(vh.defaultThumbnailBackground != null ? vh.defaultThumbnailBackground.newDrawable() : null);
                vh.thumbnailBackground.setVisibility(vh.defaultThumbnailBackgroundVisibility);
                vh.fileName.setTextColor(vh.defaultFileNameColors);
                vh.fileSize.setTextColor(vh.defaultFileSizeColors);

                // Loads the image at vh.imagePath into the thumbnail view, handing the blank image
                // drawable to the loader alongside.
                imageLoader.load(vh.imagePath, vh.thumbnail, ResourcesCompat.getDrawable(context.getResources(), R.drawable.blank_image, null), null, null);
                vh.fileTypeIcon.setVisibility(View.GONE);
            }
            // The lambda keeps the index from this bind; onDeleteClicked checks it against the
            // current list size, since items may shrink before the tap.
            vh.deleteButton.setOnClickListener((v) -> {
                onDeleteClicked(itemPosition, v);
            });
        }
    }

    private void onDeleteClicked(int position, View v) {
        LogUtils.d("TEST", "========= CLICKED !!!!!!!   itemList.size() : "+ items.size()+ ", position : "+ position);
        // An index at or past the end, such as one left from a removed last item, is ignored.
        if(position < items.size()) listener.deleteButtonClicked(position);
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // +2 means leading view and trailing view
        return items.size()+2;
    }

    // [ViewType List]
    //
    // 0 : leading
    // 1 : trailing
    // 5 : attach item

    @Override
    public int getItemViewType(int position) {
        // Example with two items: 0 is the leading spacer, 1 and 2 are cards, 3 is the trailing
        // spacer.
        if(position == 0) {
            return 0;
        } else if(position == items.size() + 1) {
            return 1;
        } else {
            return 5;
        }
    }
}
