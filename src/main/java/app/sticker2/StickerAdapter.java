/*
 * Feeds one page of stickers to a grid as image buttons. The owning StickerPagerAdapter sets their
 * size, and Glide loads each image with the stub and error icons from the StickerManager config. A
 * tap finds the sticker by the list position stored in the button's view id and records its image
 * URL with the current time in the RECENT table. It then passes the sticker to the owner's
 * listener.
 */
package app.sticker2;

import android.graphics.Color;
import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.sticker.StickerConfig;
import app.sticker.StickerManager;
import sticker.StickerDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;

public final class StickerAdapter extends BaseAdapter implements android.view.View.OnClickListener {

    public final List stickers;
    public final StickerPagerAdapter owner;

    public StickerAdapter(final StickerPagerAdapter owner, final ArrayList stickers) {
        this.owner = owner;
        this.stickers = stickers;
    }

    @Override
    public final int getCount() {
        // Reports no items whenever the owner has no package or package list, even if this page's
        // own list holds stickers.
        return owner.stickerPackage != null && owner.stickerPackage.getStickerList() != null ? stickers.size() : 0;
    }

    @Override
    public final Object getItem(final int index) {
        return (StickerItem) stickers.get(index);
    }

    @Override
    public final long getItemId(final int index) {
        return index;
    }

    @Override
    public final View getView(final int index, View convertView, final ViewGroup parent) {
        // Recycled buttons keep their size and background; only the image, tag, listener and id
        // are rebound below.
        if (convertView == null) {
            convertView = new android.widget.ImageButton(owner.context);
            convertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(owner.itemWidth, owner.itemHeight));
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        RequestBuilder requestbuilder1 = Glide.with(owner.context).load(((StickerItem) stickers.get(index)).getImageUrl());
        requestbuilder1 = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestbuilder1.placeholder(((StickerConfig) StickerManager.getInstance().target).stubIcon)).error(((StickerConfig) StickerManager.getInstance().target).errorIcon)).override(owner.itemWidth, owner.itemHeight);
        requestbuilder1.into((ImageButton) convertView);
        convertView.setTag(R.id.sticker_child_name, (StickerItem) stickers.get(index));
        convertView.setOnClickListener(this);
        // The position doubles as the view id so onClick can look the sticker up; rebinding a
        // recycled button overwrites it.
        convertView.setId(index);
        return convertView;
    }

    @Override
    public final void onClick(final View view) {
        final int index = view.getId();
        final StickerItem item = (StickerItem) stickers.get(index);
        Log.d("StickerItemAdapter", ((StickerItem) stickers.get(view.getId())).toString());
        final SQLiteDatabase database = StickerDatabaseHelper.getInstance(owner.context).getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("imageUrl", item.getImageUrl());
        values.put("updatetime", System.currentTimeMillis());
        try {
            database.insertOrThrow("RECENT", null, values);
        } catch (final SQLiteConstraintException e) {
            database.update("RECENT", values, "imageUrl=?", new String[]{item.getImageUrl()});
        }
        if (owner.listener != null) {
            owner.listener.onStickerClick(item);
        }
    }
}
