package net.daum.android.sticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import net.daum.android.mail.R;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.sticker.Sticker;

/**
 * Child views are built lazily in initialize, not in the constructors.
 */
public class StickerView extends RelativeLayout {

    public static final String TAG = StickerView.class.getSimpleName();
    private final Context context;
    private boolean isInitialized = false;

    private NewStickerTabLayout mStickerTabLayout;
    private NewStickerTabLayout.OnStickerItemClickListener onStickerItemClickListener;
    private RelativeLayout mProgressBarWrap;

    public StickerView(Context context) {
        super(context);
        this.context = context;
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void initialize() {
        // Repeated calls do nothing, so the tab layout and progress overlay are added only once.
        if (isInitialized) {
            return;
        }

        isInitialized = true;
        mStickerTabLayout = new NewStickerTabLayout(getContext());
        // The listener is copied in here. Set it before initialize, because a later
        // setOnItemClickListener does not reach the tab layout.
        mStickerTabLayout.setOnStickerItemClickListener(onStickerItemClickListener);
        addView(mStickerTabLayout);

        mProgressBarWrap = (RelativeLayout) MailLayoutInflater.inflate(context, R.layout.circular_progress, null);
        mProgressBarWrap.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

        // The overlay is added after the tab layout and given an opaque panel background. This
        // hides the tabs while data loads.
        mProgressBarWrap.setBackgroundResource(Sticker.getInstance().getOptions()
            .getContentPanelBackground());
        addView(mProgressBarWrap);

        refresh();
    }

    public void refresh() {
        // Before initialize this does nothing. Afterwards it shows the progress overlay until
        // loadData invokes its callback.
        if (mStickerTabLayout != null) {
            mProgressBarWrap.setVisibility(View.VISIBLE);

            mStickerTabLayout.loadData(() -> hideProgressBar());
        }
    }

    private void hideProgressBar() {
        mProgressBarWrap.setVisibility(View.GONE);
    }

    public void setOnItemClickListener(
            NewStickerTabLayout.OnStickerItemClickListener onStickerItemClickListener) {
        this.onStickerItemClickListener = onStickerItemClickListener;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void rotate() {
        // Before initialize this does nothing.
        if (mStickerTabLayout != null) {
            mStickerTabLayout.rotate();
        }
    }

    public interface StickerCallback<T> {
        void run(T t);
    }

}
