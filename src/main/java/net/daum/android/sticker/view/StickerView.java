package net.daum.android.sticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.mail.ui2.ActionRunnable;
import app.sticker3.StickerClickListener;
import net.daum.android.mail.R;
import net.daum.android.mail.sticker.view.NewStickerTabLayout;

/**
 * Child views are built lazily in initialize, not in the constructors.
 */
public class StickerView extends RelativeLayout {

    public static final String TAG = StickerView.class.getSimpleName();
    private final Context context;
    private boolean isInitialized = false;

    private NewStickerTabLayout mStickerTabLayout;
    private StickerClickListener onStickerItemClickListener;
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

        mProgressBarWrap = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circular_progress, null);
        mProgressBarWrap.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

        // The overlay is added after the tab layout, over the tabs while data loads (the sticker
        // settings configure no panel background for it).
        addView(mProgressBarWrap);

        refresh();
    }

    public void refresh() {
        // Before initialize this does nothing. Afterwards it shows the progress overlay until the
        // packs are loaded (ActionRunnable kind 24 hides it).
        if (mStickerTabLayout != null) {
            mProgressBarWrap.setVisibility(View.VISIBLE);

            mStickerTabLayout.loadPacks(new ActionRunnable(this, 24));
        }
    }

    /**
     * The progress overlay shown while the packs load.
     */
    public RelativeLayout getContentLayout() {
        return mProgressBarWrap;
    }

    public void setOnItemClickListener(StickerClickListener onStickerItemClickListener) {
        this.onStickerItemClickListener = onStickerItemClickListener;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public interface StickerCallback<T> {
        void run(T t);
    }

}
