/*
 * Feeds a grid view with a message's attachments, putting a null spacer entry at each end, showing
 * downloaded images as thumbnails and other attachments as file tiles with a progress overlay. The
 * list is rebuilt from the AttachmentModel on every notifyDataSetChanged, and only the first build
 * may start automatic downloads. Download state is shared through two maps keyed by message id and
 * attachment id: downloadStatusMap holds START or DOWNLOAD progress, and viewHolderMap holds the
 * file tiles bound to attachments not yet on disk. Download events reach onEvent, which finds each
 * tracked tile by the key in its progress view's tag, updates the overlay and status, and passes
 * finishes and failures to the state-change listener.
 */
package net.daum.android.solmail.activity.read.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.read.ReadFragment;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader;
import net.daum.android.solmail.activity.read.attachment.AttachmentListModeController;
import net.daum.android.solmail.activity.read.attachment.AttachmentModel;
import net.daum.android.solmail.activity.read.attachment.AttachmentView;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.loader.ImageFileLoader;
import net.daum.android.solmail.loader.ImageLoader;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class AttachmentGridAdapter extends BaseAdapter implements AttachDownloadListener {

    /**
     * Notified from onEvent with the raw download message whenever a download finishes or fails.
     */
    public interface AttachDownloadStateChangeListener {
        void onChange(Message msg);
    }

    /**
     * Per-attachment download record that lets a tile be redrawn with the right overlay after it
     * is rebound or after another attachment's event arrives; progress stays 0 until a DOWNLOAD
     * update sets it.
     */
    static final class DownloadStatus {
        public Status status;
        public int progress;

        public DownloadStatus(Status status) {
            this.status = status;
        }

        public DownloadStatus(Status status, int progress) {
            this.status = status;
            this.progress = progress;
        }

        public enum Status {
            START,
            DOWNLOAD,
            FINISH;
        }
    }

    /**
     * Holds one null spacer at index 0 and one at the end, with attachments between them, so
     * getCount is always the number of attachments plus two once updateList has run.
     */
    ArrayList<DAttachment> attachList = new ArrayList<>();
    /**
     * Keys come from AttachmentListModeController.getKey; a holder recycled to another item can
     * stay under its old key, so onEvent decides by the holder's tag, not by this key.
     */
    HashMap<String, FileViewHolder> viewHolderMap = new HashMap<>();
    HashMap<String, DownloadStatus> downloadStatusMap = new HashMap<>();
    /**
     * Held weakly so the adapter does not keep the fragment alive; every call that uses it assumes
     * the fragment is still reachable.
     */
    WeakReference<ReadFragment> fragmentRef;
    AttachmentModel attachmentModel;
    private ImageFileLoader imageLoader;
    AttachDownloadStateChangeListener stateChangeListener;

    public AttachmentGridAdapter(ReadFragment fragment, AttachmentModel attachmentModel, ImageFileLoader imageLoader) {
        setFragment(fragment);
        this.imageLoader = imageLoader;
        this.attachmentModel = attachmentModel;
        updateList(true);
    }

    /**
     * Builds the adapter without a model and without calling updateList, so the list stays empty
     * until a model is supplied.
     */
    public AttachmentGridAdapter(ReadFragment fragment, ImageFileLoader imageLoader) {
        setFragment(fragment);
        this.imageLoader = imageLoader;
        this.attachmentModel = null;
    }

    /**
     * Creating both maps here drops any state tracked for an earlier fragment.
     */
    private void setFragment(ReadFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.viewHolderMap = (new HashMap<>());
        this.downloadStatusMap = (new HashMap<>());
    }

    private Activity getActivity2() {
        return fragmentRef.get().getActivity();
    }

    /**
     * Rebuilds the entries from the model: spacer, each entry whose isAttachment holds, spacer.
     * When isInitLoad is true and auto download is enabled for an attachment, it is marked START
     * first so its tile shows the overlay on the next bind, then the download is requested.
     * Non-attachment entries are skipped and never auto-downloaded.
     */
    public void updateList(boolean isInitLoad) {
        this.attachList.clear();
        this.attachList.add(null); // leading spacer item
        // Reinitialising with the model's own message refreshes its attachment list before it is
        // read.
        attachmentModel.init(attachmentModel.getMessage());
        ArrayList<DAttachment> list = attachmentModel.getAttachList(false);

        for (DAttachment attachment : list) {
            if(!attachment.isAttachment()) {
                continue;
            }
            this.attachList.add(attachment);
            if (isInitLoad && AttachmentModel.isEnableAutoDownload(getActivity2(), attachment)) {
                LogUtils.d("AttachmentGridAdapter", "auto download start ");
                downloadStatusMap.put(AttachmentListModeController.getKey(attachmentModel.getMessage().getId(), attachment.getId()),
                        new DownloadStatus(DownloadStatus.Status.START));
                AttachmentDownloader.getInstance().download(fragmentRef.get().getActivity(), attachmentModel.getMessage(), attachment, false, false, false, () -> false, null);
            }
        }
        this.attachList.add(null); // trailing spacer item
    }

    /**
     * Every refresh rebuilds the list through updateList(false), so the data is reread from the
     * model but auto download is not repeated.
     */
    @Override
    public void notifyDataSetChanged() {
        updateList(false);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attachList.size();
    }

    @Override
    public Object getItem(int i) {
        return attachList.get(i);
    }

    /**
     * The position is the id, so ids shift whenever the list is rebuilt.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Must match the three values getItemViewType returns: 0 downloaded image, 1 other attachment,
     * 2 spacer.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * An image not yet on disk gets type 1, so it shows as a file tile with a progress overlay
     * until downloaded; after that it switches to type 0 and a picture layout.
     */
    @Override
    public int getItemViewType(int position) {
        DAttachment d = attachList.get(position);
        if (d == null) {
            return 2;
        } else if (d.isImage() && DAttachment.isDownloaded(MailApplication.getInstance().getApplicationContext(), d)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DAttachment item = attachList.get(position);
        int type = getItemViewType(position);

        if (convertView == null) {
            final ViewHolder viewHolder;
            if (type == 0) {
                convertView = MailLayoutInflater.inflate(getActivity2(), R.layout.read_attachment_grid_item_picture, parent, false);
                viewHolder = new PictureViewHolder();
                final PictureViewHolder pictureHolder = ((PictureViewHolder) viewHolder);
                pictureHolder.imageView = ((ImageView) convertView.findViewById(R.id.attach_grid_item_img));
                pictureHolder.shadowView = convertView.findViewById(R.id.attach_grid_item_shadow);
                pictureHolder.titleView = ((TextView) convertView.findViewById(R.id.attach_grid_item_txt));
                pictureHolder.sizeView = ((TextView) convertView.findViewById(R.id.attach_grid_item_size));
            } else if (type == 1) {
                convertView = MailLayoutInflater.inflate(getActivity2(), R.layout.read_attachment_grid_item_file, parent, false);
                viewHolder = new FileViewHolder();
                final FileViewHolder fileHolder = ((FileViewHolder) viewHolder);
                fileHolder.fileTypeBgView = ((TextView) convertView.findViewById(R.id.attach_grid_item_file_type_bg));
                fileHolder.titleView = ((TextView) convertView.findViewById(R.id.attach_grid_item_txt));
                fileHolder.sizeView = ((TextView) convertView.findViewById(R.id.attach_grid_item_size));
                fileHolder.progressLayer = ((ViewGroup) convertView.findViewById(R.id.progress_layer));
                fileHolder.progressView = ((CircularProgressView) convertView.findViewById(R.id.progress));
            } else if (type == 2) {
                // The spacer is a plain transparent view as wide as the
                // read_left_padding_for_gridview dimension; the empty click listener keeps it
                // clickable so a tap on it does nothing, and it is hidden from accessibility
                // services.
                convertView = new View(getActivity2());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(((int) getActivity2().getResources().getDimension(R.dimen.read_left_padding_for_gridview)), ViewGroup.LayoutParams.MATCH_PARENT);
                convertView.setLayoutParams(layoutParams);
                convertView.setOnClickListener((View.OnClickListener) v -> { });
                convertView.setBackgroundColor(0);
                ViewCompat.setImportantForAccessibility(convertView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                return convertView;
            } else {
                throw new RuntimeException("no type");
            }
            convertView.setTag(viewHolder);
        } else if (type == 2) {
            return convertView;
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // The filename is NFC-normalised and fitted to a 124 dp width before display; the same
        // text goes into the content description after the attachment label.
        final String title = AttachmentView.makeAttachmentTitle(holder.titleView,
                SStringUtils.normalizeToNFC(item.getFilename()),
                "",
                UIUtils.convertDipToPx(getActivity2(), 124), 0);
        holder.titleView.setText(title);
        holder.titleView.setContentDescription(convertView.getContext().getString(R.string.accessibility_read_attachment) + " " + title);
        // Size text is built from the account and the item's size through
        // FileUtils.fromBase64FileFormattedSize, then inserted into the size template.
        holder.sizeView.setText(SStringUtils.getTemplateMessage(getActivity2(), R.string.read_attachment_size_no_brace_template, FileUtils.fromBase64FileFormattedSize(this.fragmentRef.get().getAccount(), item.getSize())));
        holder.sizeView.setContentDescription(convertView.getContext().getString(R.string.accessibility_read_attachment_size) + " " + holder.sizeView.getText());
        if (type == 0) {
            final PictureViewHolder pictureHolder = ((PictureViewHolder) holder);
            // Reset to the blank image first because a recycled view may still show the previous
            // item's picture while the new one loads.
            pictureHolder.imageView.setImageResource(R.drawable.blank_image);
            final View shadowView = pictureHolder.shadowView;
            imageLoader.load(item.getPath(convertView.getContext()),
                    pictureHolder.imageView,
                    null,
                    null,
                    new ImageLoader.OnLoadListener() {

                        @Override
                        public final void onPreLoad(View v) {
                            // Thumbnail and shadow start invisible so they can fade in together
                            // when the bitmap arrives.
                            v.setAlpha(0);
                            shadowView.setAlpha(0);
                        }

                        @Override
                        public final void onSuccess(View v, Bitmap bitmap, boolean isCachedShow) {
                            // Only a fresh load fades in (duration 400 with offset 100); a bitmap
                            // from cache is shown at once. Alpha then ends at 1 in both cases.
                            if (!isCachedShow) {
                                AnimUtils.alphaAnim(shadowView,
                                        0f,
                                        1.0f,
                                        100, 400);
                                AnimUtils.alphaAnim(v,
                                        0f,
                                        1f,
                                        100, 400);
                            }
                            shadowView.setAlpha(1f);
                            v.setAlpha(1f);
                        }

                        @Override
                        public final void onError(View v) {
                            // On a failed load both views are made visible again so the tile does
                            // not stay transparent.
                            v.setAlpha(1f);
                            shadowView.setAlpha(1f);
                        }

                        @Override
                        public final void onIgnoreSuccess(View v, Bitmap bitmap, boolean isCachedShow) {
                        }
                    });
        } else if (type == 1) {
            final FileViewHolder fileHolder = ((FileViewHolder) holder);
            item.applyAttachIcon(fileHolder.fileTypeBgView);
            String key = AttachmentListModeController.getKey(attachmentModel.getMessage().getId(), item.getId());
            // A downloaded file needs no overlay: the tag becomes an empty string, which matches
            // no event key, and the tile stops being tracked.
            if (DAttachment.isDownloaded(MailApplication.getInstance().getApplicationContext(), item)) {
                fileHolder.progressLayer.setVisibility(ViewGroup.GONE);
                fileHolder.progressView.setTag("");
                viewHolderMap.remove(key);
            } else {
                // The overlay shows when the downloader reports the item in progress or a status
                // was recorded, e.g. after downloadAll marked it START before the download began.
                if(AttachmentDownloader.getInstance().isDownloading(item)
                            || downloadStatusMap.containsKey(AttachmentListModeController.getKey(attachmentModel.getMessage().getId(), item.getId()))) {
                    fileHolder.progressLayer.setVisibility(ViewGroup.VISIBLE);
                } else {
                    fileHolder.progressLayer.setVisibility(ViewGroup.GONE);
                }
                // Removing then putting keeps exactly one tracked holder per key, and the tag set
                // in between is the key onEvent compares against.
                viewHolderMap.remove(key);
                fileHolder.progressView.setTag(key);
                viewHolderMap.put(key, fileHolder);
            }

        }

        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView sizeView;
    }

    final class PictureViewHolder extends ViewHolder {
        ImageView imageView;
        View shadowView;
    }

    final class FileViewHolder extends ViewHolder {
        TextView fileTypeBgView;
        ViewGroup progressLayer;
        CircularProgressView progressView;
    }

    /**
     * Same key as AttachmentListModeController.getKey; used inside the anonymous listener in
     * startDownload.
     */
    static String getAttachmentKey(long messageId, long attachId) {
        return AttachmentListModeController.getKey(messageId, attachId);
    }

    /**
     * Marks every attachment START and requests its download with all three flags true, then
     * refreshes so each file tile shows its overlay at once. Spacer nulls are skipped.
     */
    public void downloadAll() {
        LogUtils.i("AttachmentGridAdapter", "[attachment] download all");
        for (DAttachment attachment : attachList) {
            if (attachment != null && attachment.isAttachment()) { // spacer entries are null (see updateList)
                downloadStatusMap.put(AttachmentListModeController.getKey(attachmentModel.getMessage().getId(), attachment.getId()), new DownloadStatus(DownloadStatus.Status.START));
                LogUtils.i("AttachmentGridAdapter", "[attachment] download item:" + attachment.getFilename());
                AttachmentDownloader.getInstance().download(fragmentRef.get().getActivity(), attachmentModel.getMessage(), attachment, true, true, true, () -> false, null);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * isOnlySave is passed for all three download flags. The interceptor's preProcess records
     * START and refreshes the grid before forwarding to the caller's listener when one is given.
     */
    public void startDownload(final DAttachment attachment, final boolean isOnlySave, AttachDownloadListener listener) {
        LogUtils.i("AttachmentGridAdapter", "[attachment] start download adapter attachID:" + attachment.getId() + " isOnlySave:" + isOnlySave + " messageId:" + attachmentModel.getMessage().getId());
        AttachmentDownloader.getInstance().download(fragmentRef.get().getActivity(), attachmentModel.getMessage(), attachment, isOnlySave, isOnlySave, isOnlySave, null, new AttachmentDownloader.DownloadListenerIntercepter(listener) {
            @Override
            public void preProcess(long attachmentId) {
                downloadStatusMap.put(getAttachmentKey(attachmentModel.getMessage().getId(), attachment.getId()), new DownloadStatus(DownloadStatus.Status.START));
                AttachmentGridAdapter.this.notifyDataSetChanged();
                if (listener != null) {
                    listener.preProcess(attachmentId);
                }
            }
        });
    }

    public void setOnStateChangeListener(AttachDownloadStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * Reads attachmentId and messageId from the message bundle and handles the event once for each
     * tracked file tile. Code 1 is success; 2, 3, 6 and 8 are failures; 4 is progress; 5 is start.
     * Other codes are ignored.
     */
    @Override
    public void onEvent(Message msg) {
        Bundle data = msg.getData();
        long attachId = data.getLong("attachmentId");
        long messageId = data.getLong("messageId");
        String currentKey = AttachmentListModeController.getKey(messageId, attachId);
        Iterator<FileViewHolder> itr = viewHolderMap.values().iterator();
        while (itr.hasNext()) {
            FileViewHolder holder = itr.next();
            // Every holder in the map got a key tag in getView before it was put, so a null tag
            // breaks that rule and ends with an exception.
            if (holder.progressView.getTag() == null) {
                throw new RuntimeException("no tag in attach grid view");
            }
            String savedKey = (String) holder.progressView.getTag();
            LogUtils.v("AttachmentGridAdapter", "download savedKey:" + savedKey + " what:" + msg.what);
            switch (msg.what) {
                // On success the grid is rebuilt and the model's list refreshed, then control
                // falls through to the shared end-of-download steps below.
                case 1:
                    notifyDataSetChanged();
                    attachmentModel.refreshAttachList();
                    // 1 ends the download successfully; the codes below end it with a failure
                case 2:
                case 3:
                case 6:
                case 8:
                    if (msg.what != 1) {
                        LogUtils.i("AttachmentGridAdapter", "[attachment] download fail:" + msg.what);
                    }
                    // The record is removed for the event's key whether or not this holder
                    // matches, so the next bind no longer forces the overlay on.
                    downloadStatusMap.remove(AttachmentListModeController.getKey(messageId, attachId));
                    // Only the tile bound to the finished attachment hides its overlay; clearing
                    // its tag stops later events from matching it.
                    if (currentKey.equals(savedKey)) {
                        LogUtils.v("AttachmentGridAdapter", "[attachment] download adapter over ");
                        holder.progressLayer.setVisibility(ViewGroup.GONE);
                        holder.progressView.setTag("");
                    }

                    if (stateChangeListener != null) {
                        stateChangeListener.onChange(msg);
                    }
                    break;
                // For the tile bound to the event's attachment, shows the overlay if no status was
                // recorded and it is hidden (a download started elsewhere), then sets the ring and
                // stores the new progress. Other tiles are redrawn from their own stored status.
                case 4:
                    if (currentKey.equals(savedKey)) {
                        if (!downloadStatusMap.containsKey(savedKey) && holder.progressLayer.getVisibility() != ViewGroup.VISIBLE) {
                            LogUtils.v("AttachmentGridAdapter", "[attachment] download adapter progress from list");
                            holder.progressLayer.setVisibility(ViewGroup.VISIBLE);
                            notifyDataSetChanged();
                        }
                        Bundle msgData = msg.getData();
                        // Percent of bytes received; the defaults 0 and 100 apply when the bundle
                        // lacks a value. Example: downloadSize 250 and fileSize 1000 give 250 *
                        // 100 / 1000 = 25.
                        int progress = (int) (((double) msgData.getLong("downloadSize", 0)) * 100 / ((double) msgData.getLong("fileSize", 100)));
                        LogUtils.v("AttachmentGridAdapter", "[attachment] download adapter progress " + String.valueOf(progress));
                        if (holder.progressView != null) {
                            // Only a value strictly between 0 and 100 draws a determinate ring; 0
                            // or 100 and above show the indeterminate spinner, as at the start and
                            // end of a transfer.
                            if (progress != 0 && progress < 100) {
                                if (holder.progressView.isIndeterminate()) {
                                    holder.progressView.setIndeterminate(false);
                                }

                                holder.progressView.setProgress((int) progress);
                            } else {
                                if (holder.progressView.isIndeterminate() == false) {
                                    holder.progressView.setIndeterminate(true);
                                }
                                holder.progressView.setProgress(0f);
                            }
                        }
                        // The status switches to DOWNLOAD with the latest percent so rebinding or
                        // the else branch below can restore the same ring.
                        if (downloadStatusMap.containsKey(savedKey)) {
                            downloadStatusMap.get(savedKey).progress = progress;
                            downloadStatusMap.get(savedKey).status = DownloadStatus.Status.DOWNLOAD;
                        } else {
                            downloadStatusMap.put(savedKey, new DownloadStatus(DownloadStatus.Status.DOWNLOAD, progress));
                        }
                    } else {
                        // Tiles without a record are left as they are; a START record shows the
                        // spinner and a DOWNLOAD record shows its stored percent.
                        DownloadStatus status = downloadStatusMap.get(savedKey);
                        if (status != null && status.status != DownloadStatus.Status.DOWNLOAD) {
                            LogUtils.v("AttachmentGridAdapter", "[attachment] download adapter change state to indeterminate");
                            if (holder.progressView.isIndeterminate() == false) {
                                holder.progressView.setIndeterminate(true);
                            }
                            holder.progressView.setProgress(0f);
                        } else if (status != null && status.status == DownloadStatus.Status.DOWNLOAD) {
                            LogUtils.v("AttachmentGridAdapter", "[attachment] download adapter change state to download");
                            if (holder.progressView.isIndeterminate()) {
                                holder.progressView.setIndeterminate(false);
                            }
                            holder.progressView.setProgress((int) status.progress);
                        }
                    }
                    break;
                // On start the matching tile gets a START record unless one exists, so a DOWNLOAD
                // record with progress is kept, and then its overlay is shown and the grid
                // refreshed.
                case 5:
                    if (currentKey.equals(savedKey)) {
                        if (!downloadStatusMap.containsKey(savedKey)) {
                            downloadStatusMap.put(savedKey, new DownloadStatus(DownloadStatus.Status.START));
                        }
                        holder.progressLayer.setVisibility(ViewGroup.VISIBLE);
                        notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Left empty; download state for this adapter is driven through onEvent and the interceptor in
     * startDownload.
     */
    @Override
    public void preProcess(long messageId) {

    }

    @Override
    public void onFail(AttachmentDownloader.PreDownloadErrorCode result) {

    }

}
