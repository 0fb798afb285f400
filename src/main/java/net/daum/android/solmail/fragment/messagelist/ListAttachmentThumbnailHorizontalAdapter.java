/*
 * Shows a message's attachments, minus inline images, as horizontal thumbnail cells. Downloaded
 * images are drawn through the image loader, and every other attachment gets a file card with
 * icon, name, size and a progress overlay. The constructor registers the adapter as a global
 * download listener, and each success event reloads the list and redraws it. The downloadingIds
 * set is shared by binding and by every download callback, and it decides where the progress
 * overlay shows. Clicks go through onItemClick, which opens ready images and rfc822 messages
 * directly and sends everything else through a chooser whose open and save actions start
 * downloads.
 */
package net.daum.android.solmail.fragment.messagelist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.read.ReadFragment;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader;
import net.daum.android.solmail.activity.read.attachment.AttachmentListModeController;
import net.daum.android.solmail.activity.read.attachment.AttachmentModel;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.dialog.AttachmentActionChooser;
import net.daum.android.solmail.loader.ImageFileLoader;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class ListAttachmentThumbnailHorizontalAdapter extends RecyclerView.Adapter<ListAttachmentThumbnailHorizontalAdapter.ViewHolder> implements AttachDownloadListener{

    /**
     * Kept in a field so onChooserAction can dismiss it; each onItemClick that reaches the chooser
     * replaces it.
     */
    AttachmentActionChooser attachmentChooser;
    /**
     * Ids of attachments whose download this adapter started and which have not yet hit a success
     * or fail callback; bound file cards show the progress layer only for these ids.
     */
    HashSet<Long> downloadingIds = new HashSet<>();

    private Context context;
    private Activity activity;
    private SMessage mMessage;

    private int layoutResId;

    /**
     * 첨부파일 목록
     */
    private List<DAttachment> attachments;

    /**
     * 계정
     */
    private Account account;

    /**
     * Created once per adapter and used by every image bind to load the file path asynchronously
     * into the cell.
     */
    private ImageFileLoader imageLoader;

    // key : messageId/attachmentId, value : downloadState
    private HashMap<String, Boolean> downloadStates;

    /**
     * The attachment list is read from the DAO right away, so getItemCount is valid before any
     * update; the global listener registered here is removed only in finalize.
     */
    public ListAttachmentThumbnailHorizontalAdapter(Context context, Activity activity, SMessage mMessage, int attachLayout) {
        this.context = context;
        this.activity = activity;
        this.mMessage = mMessage;
        this.layoutResId = attachLayout;
        attachments = MessageDAO.getInstance().getAttachmentsExceptInlineImages(context, mMessage);
        account = AccountManager.getInstance().getAccount();
        imageLoader = ImageFileLoader.createLoader(context);
        downloadStates = new HashMap<>();
        AttachmentDownloader.getInstance().addGlobalAttachDownloadListener(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        AttachmentDownloader.getInstance().removeGlobalAttachDownloadListener(this);
    }

    /**
     * Clearing downloadStates drops keys from the previous message so states never carry across
     * messages; notifyDataSetChanged rebinds every cell against the new list.
     */
    public void updateAdapter(SMessage message) {
        mMessage = message;
        attachments = MessageDAO.getInstance().getAttachmentsExceptInlineImages(context, message);
        downloadStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = MailLayoutInflater.inflate(parent.getContext(), layoutResId, parent,false);
        return new ViewHolder(v);
    }

    /**
     * The attachment is stored as a tag on the item view so code holding only the view can recover
     * it. Each bind that passes the auto-download test calls download again, so rebinding the same
     * row repeats the call.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DAttachment attachment = attachments.get(position);
        holder.itemView.setTag(R.id.list_attachment_tag, attachment);
        if(account.isIncomingCinnamon() && AttachmentModel.isEnableAutoDownload(activity,attachment)) {
            // False marks the download as not finished; onEvent flips the same
            // messageId/attachmentId key to true on success.
            downloadStates.put(AttachmentListModeController.getKey(mMessage.getId(), attachment.getId()), false);

            LogUtils.d("ListAttachmentThumbnailHorizontalAdapter", "start auto download [" + attachment.getFilename() + "]");

            downloadingIds.add(attachment.getId());
            // The stop check is isStopped, which always returns false, so the downloader is never
            // told to stop this auto download; both callbacks clear the id and redraw so the
            // overlay goes away.
            AttachmentDownloader.getInstance().download(activity, mMessage, attachment, false, false, false, ()->isStopped(), new AttachmentDownloader.DownloadListener() {
                @Override
                public void successProcess(Message msg) {
                    downloadingIds.remove(attachment.getId());
                    notifyDataSetChanged();
                }

                @Override
                public void failProcess(AttachmentDownloader.PreDownloadErrorCode error) {
                    downloadingIds.remove(attachment.getId());
                    notifyDataSetChanged();
                }
            });
        }

        // Two checks must pass: isImage reads the attachment's own downloaded flag and type, while
        // DAttachment.isDownloaded is asked with the context. The blank placeholder is set before
        // the async load so a recycled cell does not briefly show another attachment's image.
        if(isImage(attachment) && DAttachment.isDownloaded(context,attachment)) {
            holder.fileLayout.setVisibility(View.GONE);
            holder.attachImage.setVisibility(View.VISIBLE);
            holder.attachImage.setImageResource(R.drawable.blank_image);
            holder.imageRounding.setVisibility(View.VISIBLE);
            holder.imageOutline.setVisibility(View.VISIBLE);
            holder.progressLayer.setVisibility(View.GONE);
            imageLoader.load(attachment.getPath(context), holder.attachImage, ResourcesCompat.getDrawable(context.getResources(), R.drawable.blank_image,null),null,null);
        } else {
            holder.attachImage.setVisibility(View.GONE);
            holder.imageRounding.setVisibility(View.GONE);
            holder.imageOutline.setVisibility(View.GONE);

            holder.fileLayout.setVisibility(View.VISIBLE);
            if (downloadingIds.contains(attachment.getId())) {
                holder.progressLayer.setVisibility(View.VISIBLE);
            } else {
                holder.progressLayer.setVisibility(View.GONE);
            }
            holder.fileLayout.setBackgroundResource(R.drawable.bg_thumbnail_l);
            holder.fileNameView.setText(SStringUtils.normalizeToNFC(attachment.getFilename()));
            holder.fileSizeView.setText(attachment.getHumanReadableSize());
            holder.attachIcon.setBackgroundResource(DAttachment.getAttachIconResource(attachment.getFilename()));

        }
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Intentionally empty: the adapter reacts only to finished downloads, not to download start.
     */
    @Override
    public void preProcess(final long id) {
        // nth
    }

    /**
     * Only what == 1 is handled; other codes fall through the switch unchanged. The reload uses
     * mMessage, not the bundle's messageId, so a success event for any message still reloads and
     * redraws this list.
     */
    @Override
    public void onEvent(final android.os.Message msg) {
        switch (msg.what) {
            case 1: {
                LogUtils.d("TEST", "------- [onEventonEvent]     MESSAGE_WHAT_SUCCESS !!!!!!!  msg : " + msg);
                Bundle bundle = msg.getData();
                long attachmentId = bundle.getLong("attachmentId");
                long messageId = bundle.getLong("messageId");
                String downloadKey = AttachmentListModeController.getKey(messageId, attachmentId);
                downloadStates.put(downloadKey, true);
                attachments = MessageDAO.getInstance().getAttachmentsExceptInlineImages(context, mMessage);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Relies on the model's own downloaded flag, not on the context-based DAttachment.isDownloaded
     * check used elsewhere.
     */
    public boolean isImage(DAttachment attachment) {
        return attachment.isDownloaded() && attachment.isImage();
    }


    /**
     * Looks up child views once per inflated cell so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView attachImage;
        private ImageView imageRounding;
        private ImageView imageOutline;

        private RelativeLayout fileLayout;

        private ImageView attachIcon;

        private TextView fileNameView;
        private TextView fileSizeView;
        private View progressLayer;


        public ViewHolder(View v) {
            super(v);
            attachImage = (ImageView) v.findViewById(R.id.attach_layout_image);
            imageRounding = (ImageView) v.findViewById(R.id.attach_layout_image_rounding);
            imageOutline = (ImageView) v.findViewById(R.id.attach_layout_image_outline);

            fileLayout = (RelativeLayout) v.findViewById(R.id.attach_layout_file);
            attachIcon = (ImageView) v.findViewById(R.id.attach_icon);
            fileNameView = (TextView) v.findViewById(R.id.list_attach_file_name);
            fileSizeView = (TextView) v.findViewById(R.id.list_attach_file_size);
            progressLayer = v.findViewById(R.id.progress_layer);
        }
    }

    /**
     * Intentionally empty; failures are handled by each download call's own failProcess.
     */
    @Override
    public void onFail(AttachmentDownloader.PreDownloadErrorCode error) {

    }

    /**
     * The click log is dropped silently when the activity is not a BaseFragmentActivity.
     */
    private void sendClickLog(String clickLog) {
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)activity).sendClick(clickLog);
        }
    }


    /**
     * A null attachment does nothing. Downloaded images and rfc822 messages open after a
     * permission check, attachments already downloading are ignored, and the rest open the
     * chooser.
     */
    public void onItemClick(final DAttachment attachment) {

        if(attachment != null ) {
            // For example, a downloaded JPEG opens in the app here, while a downloaded PDF skips
            // this branch and reaches the chooser.
            if ((DAttachment.isDownloaded(context,attachment) && (attachment.isImage() || attachment.isRfc822Message()))) {
                sendClickLog("download innerViewer");
                ReadFragment.permissionCheck(activity, new AttachmentDownloader.PreProcessDownloadingPolicy() {
                    @Override
                    public void onSuccess() {
                        ActivityUtils.openAttachment(activity, attachment, mMessage);
                    }

                    @Override
                    public void onFail(AttachmentDownloader.PreDownloadErrorCode code) {

                    }
                });
                return;
            }

            //외부 뷰어 재 다운로드 방지 처리
            if (AttachmentDownloader.getInstance().isDownloading(attachment)) {
                LogUtils.d("ListAttachmentThumbnailHorizontalAdapter",attachment.getFilename() + " is downloading");
                return;
            }

            // 외부 뷰어
            attachmentChooser = new AttachmentActionChooser(activity, (view) -> {
                onChooserAction(attachment, view);
            });

            attachmentChooser.show();
        }
    }


    /**
     * The chooser is dismissed before the switch runs, so a view id that matches neither case just
     * closes it.
     */
    private void onChooserAction(DAttachment attachment, View view) {
        attachmentChooser.dismiss();
        switch (view.getId()) {
            case R.id.attach_chooser_click_open :

                sendClickLog("download show");
                // Already on disk: open after the permission check without downloading. Otherwise
                // download first and open from successProcess.
                if (DAttachment.isDownloaded(activity, attachment)) {
                    ReadFragment.permissionCheck(activity, new AttachmentDownloader.PreProcessDownloadingPolicy() {
                        @Override
                        public void onSuccess() {
                            ActivityUtils.openAttachment(activity, attachment, mMessage);
                        }

                        @Override
                        public void onFail(AttachmentDownloader.PreDownloadErrorCode code) {

                        }
                    });
                } else {
                    LogUtils.d("ListAttachmentThumbnailHorizontalAdapter", attachment.getFilename() + " is start download");
                    downloadingIds.add(attachment.getId());
                    AttachmentDownloader.getInstance().download(activity, mMessage, attachment, true, false, false, null, new AttachmentDownloader.DownloadListener() {
                        @Override
                        public void successProcess(Message msg) {
                            // The permission check runs before the id is removed, but the removal
                            // and redraw happen whether or not permission is later granted.
                            ReadFragment.permissionCheck(activity, new AttachmentDownloader.PreProcessDownloadingPolicy() {
                                @Override
                                public void onSuccess() {
                                    ActivityUtils.openAttachment(activity, attachment, mMessage);
                                }

                                @Override
                                public void onFail(AttachmentDownloader.PreDownloadErrorCode code) {

                                }
                            });

                            downloadingIds.remove(attachment.getId());
                            notifyDataSetChanged();
                        }

                        @Override
                        public void failProcess(AttachmentDownloader.PreDownloadErrorCode error) {
                            downloadingIds.remove(attachment.getId());
                            notifyDataSetChanged();
                        }
                    });
                    // The id was added above, so this redraw shows the progress overlay at once
                    // instead of waiting for a callback.
                    notifyDataSetChanged();
                }
                break;

            case R.id.attach_chooser_click_save:

                sendClickLog("download save");
                // The save path always downloads, even when the file is already present; its
                // callbacks only clear the progress state and do not open the file.
                downloadingIds.add(attachment.getId());
                AttachmentDownloader.getInstance().download(activity, mMessage, attachment, true, true, true, null, new AttachmentDownloader.DownloadListener() {
                    @Override
                    public void successProcess(Message msg) {
                        downloadingIds.remove(attachment.getId());
                        notifyDataSetChanged();
                    }

                    @Override
                    public void failProcess(AttachmentDownloader.PreDownloadErrorCode error) {
                        downloadingIds.remove(attachment.getId());
                        notifyDataSetChanged();
                    }
                });
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Stop check for auto downloads; it always answers false.
     */
    private static boolean isStopped() {
        return false;
    }
}
