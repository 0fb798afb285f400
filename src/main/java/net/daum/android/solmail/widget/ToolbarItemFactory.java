/*
 * Builds toolbar items from action ids. Each item is inflated from a toolbar layout and given the
 * id. Its icon, label and accessibility description come from ResourceMapper, where -1 marks a
 * missing entry and skips that step.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;

import java.util.ArrayList;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.ResourceMapper;

public class ToolbarItemFactory {

    public static ToolbarItem create(Context context, int id) {
        ToolbarItem item = (ToolbarItem)MailLayoutInflater.inflate(context, R.layout.toolbar_item, null);

        return populateItem(context, id, item);
    }

    /**
     * The image_fix_toolbar_item layout must have an ImageFixToolbarItem root, or both casts fail.
     */
    public static ImageFixToolbarItem createImageFixItem(Context context, int id) {
        ImageFixToolbarItem item = (ImageFixToolbarItem)MailLayoutInflater.inflate(context, R.layout.image_fix_toolbar_item, null);

        return (ImageFixToolbarItem)populateItem(context, id, item);
    }

    private static ToolbarItem populateItem(Context context, int id, ToolbarItem item) {
        item.setId(id);
        int imageResourceId = ResourceMapper.getButtonImageResourceId(id);
        if(imageResourceId != -1) {
            item.getIconImage().setImageResource(imageResourceId);
            // The icon is hidden from accessibility, so the item's own description is what gets
            // read.
            ViewCompat.setImportantForAccessibility(item.getIconImage(), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        int textId = ResourceMapper.getTextId(id);
        if(textId != -1) {
            item.getTextView().setText(textId);
            item.setTextResId(textId);
        }

        int descriptionResId = ResourceMapper.getDescriptionText(id);
        if(descriptionResId != -1) {
            // The description goes on both the item and its label, and its id is kept for later
            // reads.
            item.setContentDescription(context.getString(descriptionResId));
            item.getTextView().setContentDescription(context.getResources().getString(descriptionResId));
            item.setDescriptionResId(descriptionResId);
        }

        return item;
    }

    /**
     * Returns one item per id in array order; duplicate ids give separate items.
     */
    public static ArrayList<ToolbarItem> create(Context context, int[] ids) {
        ArrayList<ToolbarItem> items = new ArrayList<ToolbarItem>();
        for(int i=0; i < ids.length; i++) {
            items.add(ToolbarItemFactory.create(context, ids[i]));
        }

        return items;
    }

}
