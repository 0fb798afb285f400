/*
 * RecyclerView adapter for the picker list. Each row shows a model's filename, its size plus the
 * file's last-modified date, and either an image thumbnail loaded through ImageFileLoader or a
 * generic icon with the extension. Each row's position is kept as its view tag, so one click
 * handler maps a tapped row back to its model and passes both to the OnItemClickListener.
 * updateList replaces the whole list.
 */
package net.daum.android.solmail.attachlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.loader.ImageFileLoader;
import net.daum.android.solmail.loader.ImageLoader;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class AttachPickerAdapter extends
        RecyclerView.Adapter<AttachPickerAdapter.ViewHolder> {
    OnItemClickListener itemClickListener;


    /**
     * Held weakly so the adapter does not keep the activity alive; get() can return null once the
     * activity is gone, and that null is passed to getPath.
     */
    private WeakReference<Context> contextRef;
    private ImageFileLoader imageLoader;
    private HashMap<String, Boolean> selectionMap = new HashMap<String, Boolean>();

    private List<IAttachmentPickerModel> models;

    public AttachPickerAdapter(Context context, List<IAttachmentPickerModel> models) {
        contextRef = new WeakReference<Context>(context);
        this.models = models;
        // Thumbnails are requested at 39dp by 39dp, converted to pixels for this display.
        imageLoader = ImageFileLoader.createLoader(true, UIUtils.convertDipToPx(context, 39), UIUtils.convertDipToPx(context, 39));
    }

    public void updateList(List<IAttachmentPickerModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position gives null instead of throwing, and onBindViewHolder then leaves
     * the row unfilled.
     */
    private IAttachmentPickerModel getModel(int position) {
        try {
            return this.models.get(position);
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = MailLayoutInflater.inflate(parent.getContext(), R.layout.file_picker_list_item, parent, false);

        final ViewHolder vh;

        // If inflation returns null, null is returned in place of a holder.
        if (view != null) {
            vh = new ViewHolder(view,
                    v -> AttachPickerAdapter.this.onItemViewClicked(v)
            );

            return vh;
        }

        return null;
    }

    private void onItemViewClicked(View v) {
        if (null != itemClickListener) {
            // The tag is set in onBindViewHolder; a view with no tag gives null, and the click is
            // ignored.
            Integer position = (Integer) v.getTag();
            if (null != position) {
                itemClickListener.onItemClickListener(position,
                        getModel(position));
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final IAttachmentPickerModel model = getModel(position);
        // The tag is set before the null check, so even an unfilled row reports its position when
        // clicked.
        holder.itemView.setTag(position);
        LogUtils.v("AttachListAdapter", "onBindViewHolder position:" + position + " attachment:"
                + model);
        if (model == null) {
            return;
        }
        if (holder.mTitle != null) {
            holder.mTitle.setText(SStringUtils.normalizeToNFC(model.getFilename()));
        }

        if (holder.mDay != null) {
            // The date shown is the file's last-modified time on disk; File.lastModified returns 0
            // for a missing file.
            File file = new File(model.getPath(contextRef.get()));
            holder.mDay.setText(model.getHumanReadableSize() + ", "
                            + DateUtils.convertSimpleDateString2(file.lastModified())
            );
        }

        if (holder.mIcon != null) {
            if (model.isImage()) {
                // The placeholder is set before the asynchronous load, so a recycled row does not
                // show its previous thumbnail while the new one loads.
                holder.mExt.setVisibility(View.INVISIBLE);
                holder.mIcon.setImageResource(R.drawable.blank_image);
                imageLoader.load(model.getPath(contextRef.get()), holder.mIcon, null,
                        null, new ImageLoader.OnLoadListener() {

                            @Override
                            public void onPreLoad(View view) {
                                // The view is hidden until the bitmap arrives; onSuccess animates
                                // it in only for a fresh decode, and a cached bitmap appears at
                                // once.
                                view.setAlpha(0f);
                            }

                            @Override
                            public void onSuccess(View view, Bitmap bitmap,
                                                  boolean fromCache) {
                                if (!fromCache) {
                                    AnimUtils.alphaAnim(view, 0f, 1f, 100, 400);
                                }
                                view.setAlpha(1f);
                            }

                            @Override
                            public void onIgnoreSuccess(View view, Bitmap bitmap,
                                                        boolean fromCache) {
                            }

                            @Override
                            public void onError(View view) {
                                // Restores full alpha on error so the placeholder image stays
                                // visible.
                                view.setAlpha(1f);
                            }
                        });
            } else {
                holder.mExt.setVisibility(View.VISIBLE);
                holder.mExt.setText(model.getExt());
                holder.mIcon.setImageResource(R.drawable.icon_attachf);
            }
        }
    }

    @Override
    public int getItemCount() {
        // models must not be null; the activity passes an empty list at construction and real
        // lists through updateList.
        return models.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public ImageView mIcon;
        public TextView mExt;
        public TextView mDay;

        public ViewHolder(View view, View.OnClickListener listener) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.title);
            mIcon = (ImageView) view.findViewById(R.id.icon);

            mExt = (TextView) view.findViewById(R.id.ext);
            FontUtils.applyBold(mExt, true);
            mDay = (TextView) view.findViewById(R.id.day);
            view.setOnClickListener(listener);
        }

    }

    public void setOnItemClickListener(
            OnItemClickListener<IAttachmentPickerModel> listener) {
        this.itemClickListener = listener;
    }

    /**
     * The interface is generic, but the itemClickListener field is declared raw, so the model
     * passed on click is untyped there.
     */
    interface OnItemClickListener<T> {
        void onItemClickListener(int pos, T model);
    }
}
