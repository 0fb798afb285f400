/*
 * A bottom-anchored popup that lists menu actions as full-width buttons, one per recognised option
 * id, with 1px dividers between them. The constructor works out a width from the screen, inflates
 * the container and builds the buttons. It then sizes the window from the height that
 * populateItems computes, so populateItems must run before setHeight. A button click dismisses the
 * popup and passes the button's id, which is the option id itself, to the listener. toggle shows
 * or hides the popup over the activity's root view.
 */
package net.daum.android.solmail.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.UIUtils;

public class PopupMenu extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	private OnPopupMenuClickListener listener;
	private View mAnchorView;
	private ViewGroup container;
	private int menuWidth;
	private int menuHeight;
	private int itemHeight;
	private int paddingTop;
	private int paddingLeft;
	private int horizontalMargin;
	/**
	 * Option ids in display order; ids that the switch in populateItems does not map produce no
	 * button.
	 */
	private int[] options;
	
    public PopupMenu(Context context) {
		// Always throws, because an Activity is needed for the anchor view.
		throw new IllegalArgumentException("use PopupMenu(Activity activity, int[] options, OnPopupMenuClickListener listener)");
	}
	
	public PopupMenu(Activity activity, int[] options, OnPopupMenuClickListener listener) {
		// The window and all views are built on the application context, not the activity.
		super(activity.getApplicationContext());

		// An empty array is rejected up front; otherwise the menu would have zero height.
		if (options.length == 0) {
		    throw new IllegalArgumentException("options length is zero");
		}

		mContext = activity.getApplicationContext();
		// The activity's root view; it is only used as the anchor passed to showAtLocation.
		mAnchorView = activity.getWindow().getDecorView().getRootView();
		
		this.options = options;
		this.listener = listener;
        horizontalMargin = UIUtils.convertDipToPx(mContext, 40);
		
		boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // In landscape, heightPixels is the shorter side, so the width is the short screen side
        // either way, less 40dp. For example, 1080x1920 at density 2 gives 1000px in both
        // orientations.
        menuWidth = isPortrait ? mContext.getResources().getDisplayMetrics().widthPixels : mContext.getResources().getDisplayMetrics().heightPixels;
        menuWidth -= horizontalMargin;
		
		setOutsideTouchable(false);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_menu));
		
		// If inflation fails, a collection is requested and inflation is retried once.
		try {
		    container = (ViewGroup) MailLayoutInflater.inflate(mContext, R.layout.popup_menu, null);
        } catch (InflateException e1) {
            System.gc();
            try {
                container = (ViewGroup) MailLayoutInflater.inflate(mContext, R.layout.popup_menu, null);
            } catch (InflateException e2) {
            }
        }
		
		// A click on the container outside the buttons also reaches onClick. There it only
		// dismisses the popup if the container has no id.
		container.setOnClickListener(this);
		setContentView(container);
		populateItems();
		
		setHeight(menuHeight);
		setWidth(menuWidth);
	}
	
	private void populateItems() {
        itemHeight = UIUtils.convertDipToPx(mContext, 49) ;
        paddingTop = UIUtils.convertDipToPx(mContext, 1) ;
        paddingLeft = UIUtils.convertDipToPx(mContext, 25) ;
        
        // Clears any earlier content so items are not added twice.
        container.removeAllViews();
        int optLen = options.length;
        int count = 0;
        for(int i=0; i<optLen; i++) {
            int option = options[i];
            
            // get string resource id
            int stringRes = 0;
            switch (option) {
            case R.id.popup_menu_write:
                stringRes = R.string.popup_menu_write;
                break;
            case R.id.popup_menu_config:
                stringRes = R.string.setting_title;
                break;
            case R.id.popup_menu_send:
                stringRes = R.string.popup_menu_send;
                break;
            case R.id.popup_menu_save_temp:
                stringRes = R.string.write_dialog_draft_title;
                break;
            case R.id.popup_menu_resize_content:
                stringRes = R.string.setting_view_readSize;
                break;
            case R.id.popup_menu_font_theme:
                stringRes = R.string.popup_menu_font_theme;
                break;
            case R.id.popup_menu_disallow_image:
                stringRes = R.string.popup_menu_disallow_image;
                break;
            }
            
            if (stringRes != 0) {
                Button btn = new Button(mContext);
                // The option id becomes the button id, and onClick reports that id back to the
                // listener.
                btn.setId(option);
                btn.setText(stringRes);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.5f);
                btn.setTextColor(mContext.getResources().getColorStateList(R.color.selector_popup_menu_text));
                btn.setBackgroundResource(R.drawable.selector_popup_menu_bg);
                btn.setPadding(paddingLeft, paddingTop, 0, 0);
                btn.setGravity(Gravity.LEFT|Gravity.CENTER);
                btn.setOnClickListener(this);
                container.addView(btn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                count++;
                // A divider follows every mapped option that is not the last array entry. If the
                // last entry is unmapped, the final divider stays.
                if (i != options.length-1) {
                    View view = new View(mContext);
                    view.setBackgroundResource(R.drawable.div_line_menu);
                    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }
        }

		// Counts one item plus a 1px divider for every mapped option; unmapped ones are skipped. Example: 3
		// options at 49dp on a density-2 screen give (98+1)*3 = 297px.
		menuHeight = (itemHeight+1)*count;
	}
	
	/**
	 * Returns true only when the popup was showing and has now been closed.
	 */
	public boolean checkHide() {
		if(isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
        // -1 is View.NO_ID, meaning there is no action to report, so the popup only closes.
        if (listener == null || v.getId() == -1) {
            dismiss();
        } else {
            // Dismisses before the callback, so the listener runs with the popup already closed.
            dismiss();
            listener.onMenuClick(v.getId());
        }
	}

    public void setListener(OnPopupMenuClickListener listener) {
        this.listener = listener;
    }

	/**
	 * Shows the popup menu, or hides it if it is already showing.
	 */
	public void toggle() {
		if (isShowing()) {
			dismiss();
			return;
		}
		
		// Shown at the bottom centre of the activity's window with no offset.
		showAtLocation(mAnchorView, Gravity.BOTTOM|Gravity.CENTER, 0, 0);
	}
	
	public interface OnPopupMenuClickListener {
	    public void onMenuClick(int menu);
	}
}
