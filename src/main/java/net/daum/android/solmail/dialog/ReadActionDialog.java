/*
 * Shows a dimmed action dialog with no title for a link or image in a read mail, offering open
 * URL, copy URL, save image and show image. Each tap is turned into a fixed index and passed,
 * together with the dialog, to the ImageActionListener set through setReadActionListener. With no
 * listener set, taps do nothing. The top layer and its divider can be hidden through the
 * showTopLayer constructor.
 */
package net.daum.android.solmail.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.read.ImageAction.ImageActionListener;
import net.daum.android.solmail.widget.FontProcessDialog;

public class ReadActionDialog extends FontProcessDialog implements View.OnClickListener {

    Unbinder unbinder;

    ImageActionListener imageActionListener;

    /**
     * Only the boolean constructor changes this; the other two constructors keep it true and show
     * the whole layout.
     */
    boolean showTopLayer = true;

    /**
     * Returns this so the call can be chained onto the constructor before show.
     */
    public ReadActionDialog setReadActionListener(ImageActionListener l){
        this.imageActionListener = l;
        return this;
    }

    public ReadActionDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Each constructor calls init after the superclass constructor.
        init();
    }

    public ReadActionDialog(Context context, boolean showTopLayer) {
        super(context);
        this.showTopLayer = showTopLayer;
        init();
    }

    protected ReadActionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setDimAmount(0.4f);
        setContentView(R.layout.dialog_read_action);

        // GONE rather than INVISIBLE, so the hidden top layer and divider take no space.
        if (!showTopLayer) {
            findViewById(R.id.top_layer).setVisibility(View.GONE);
            findViewById(R.id.divider_2).setVisibility(View.GONE);
        }

        unbinder = ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
    }

    public void init() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    @OnClick({R.id.dialog_url_open, R.id.dialog_url_copy, R.id.dialog_save_image, R.id.dialog_show_image})
    public void onClick(View view) {
        if (imageActionListener != null) {
            // The index depends on the view: open URL is 0, copy URL 1, save image 2 and show
            // image 3. For example, a tap on dialog_save_image calls onClick(this, 2). Any other
            // id is ignored.
            switch (view.getId()) {
                case R.id.dialog_url_open:
                    imageActionListener.onClick(this, 0);
                    break;
                case R.id.dialog_url_copy:
                    imageActionListener.onClick(this, 1);
                    break;
                case R.id.dialog_save_image:
                    imageActionListener.onClick(this, 2);
                    break;
                case R.id.dialog_show_image:
                    imageActionListener.onClick(this, 3);
                    break;
            }
        }
    }

}
