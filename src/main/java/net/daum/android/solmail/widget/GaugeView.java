/*
 * Draws a half-circle gauge: a gradient arc, a needle rotated in proportion to value over max, an
 * optional bubble showing the value in byte units near the needle tip, and an optional max label
 * to the right of the arc. setValue either writes the shared Model directly or starts an Rx
 * interval that raises the Model's value tick by tick and calls invalidate. onDraw reads the Model
 * and the AnimState on every pass. The Needle and Label helpers are built lazily in the first draw
 * that needs them and reused afterwards, so the needle's scale comes from the radius of that first
 * draw.
 */
package net.daum.android.solmail.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class GaugeView extends View {
    static final String TAG = "GaugeView";

    Paint arcPaint;
    Paint needlePaint;
    RectF arcRect;
    TextPaint textPaint;
    Model model;
    AnimState animation;

    Drawable needleDrawable = null;
    Drawable bubbleDrawable;

    int strokeWidth = -1;
    int trackColor;
    int progressColor;
    int needleOffset;

    Needle needle;
    Label label;

    float valueTextSize;
    int valueTextColor;
    int margin;

    public GaugeView(Context context) {
        super(context);
        init(context, null);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Sets dp-based defaults, lets XML attributes override them, then builds the paints. Model and
     * AnimState are created first because attribute parsing writes max and value into the model.
     */
    protected void init(Context context, AttributeSet attrs) {
        model = new Model("");
        animation = new AnimState(model);

        strokeWidth = UIUtils.convertDipToPx(getContext(), 15);
        trackColor = 0xffc0d69c;
        progressColor = 0xff559be6;
        valueTextSize = UIUtils.convertDipToPxf(getContext(), 14);
        valueTextColor = Color.DKGRAY;
        margin = UIUtils.convertDipToPx(getContext(), 17);

        if (attrs != null) {
            // Attributes are read by index into the GaugeView styleable array, each falling back
            // to the default assigned just above; after recycle the array must not be read.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GaugeView);
            needleDrawable = arr.getDrawable(3);
            bubbleDrawable = arr.getDrawable(1);
            strokeWidth = arr.getDimensionPixelSize(7, strokeWidth);
            trackColor = arr.getColor(6, trackColor);
            progressColor = arr.getColor(2, progressColor);
            needleOffset = arr.getDimensionPixelOffset(5, 0);

            model.max = arr.getInt(4, (int) model.max);
            model.value = arr.getInt(10, 0);
            // The text size passes through an int default and an int result, so fractional pixel
            // sizes are truncated.
            valueTextSize = arr.getDimensionPixelOffset(9, (int) valueTextSize);
            valueTextColor = arr.getColor(8, valueTextColor);

            arr.recycle();
        }


        // The solid color matters only until onDraw installs a SweepGradient shader, which then
        // supplies the arc's colors; round caps give both arc ends rounded tips.
        arcPaint = new Paint();
        arcPaint.setColor(0xffff0000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcRect = new RectF();

        needlePaint = new Paint();
        needlePaint.setColor(0xffff0000);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeWidth(10);

        textPaint = new TextPaint();
        // If the font cannot be loaded, the stack trace is printed and the paint keeps its default
        // typeface.
        try {
            Typeface typeface = ResourcesCompat.getFont(context, R.font.nanum_light);
            textPaint.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textPaint.setColor(context.getColor(R.color.c_666666));
        } else {
            //noinspection deprecation
            textPaint.setColor(getContext().getResources().getColor(R.color.mail_text_normal));
        }
        // Right alignment makes the x passed to drawText the right edge of the max label, which
        // onDraw relies on when placing it beside the arc.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(UIUtils.convertDipToPxf(getContext(), 12));
        textPaint.setAntiAlias(true);
    }

    public void setMaxLabel(String maxLabel) {
        model.label = maxLabel;
    }

    /**
     * A max of zero makes getAngle divide by zero on the next draw.
     */
    public void setMax(long max) {
        this.model.max = max;
    }

    public long getMax() {
        return this.model.max;
    }

    /**
     * With anim false the value is written and redrawn at once. With anim true the needle climbs
     * from zero toward value on main-thread ticks, while the bubble shows the target and fades in
     * over the second half of the climb.
     */
    public void setValue(long value, boolean anim) {

        if (anim) {
            final AnimState animState = this.animation;
            animState.target = value;
            // Forty steps at 25 ms each bring the needle to the target in about one second. For
            // example, a value of 4000 gives a step of 100 and reaches 4000 on tick 40. Integer
            // division truncates the step, which is kept at least 1.
            final long step = Math.max(1, value / 40);
            // Cancelling the previous interval keeps two animations from writing the shared model
            // at the same time.
            if (animState.subscription != null && !animState.subscription.isUnsubscribed()) {
                animState.subscription.unsubscribe();
            }

            animState.running = true;
            animState.subscription = Observable.interval(25, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onCompleted() {
                            LogUtils.i(TAG, " ANIM Over");
                            animState.model.value = animState.target;
                            animState.alpha = 0;
                            animState.running = false;
                            invalidate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            animState.alpha = 0;
                            animState.running = false;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // interval emits 0, 1, 2 and so on, so the first tick puts the needle
                            // back at zero.
                            long value = step * aLong;

                            // Over the second half, the hidden amount falls linearly from 255 to
                            // 0. For target 4000 and step 100, tick 30 gives value 3000, a = 255 /
                            // 2000 = 0.1275 and alpha = 1000 * 0.1275 = 127, so onDraw paints the
                            // bubble at 255 - 127 = 128. A target of zero never enters this
                            // branch, so target / 2f is never zero here.
                            if (animState.target / 2 < value) {
                                double a = 255f / (animState.target / 2f);
                                animState.alpha = (int) ((animState.target - value) * a);
                            } else {
                                animState.alpha = 255;
                            }

                            // Only values below the target are shown; a step that lands on or
                            // passes the target ends the climb.
                            if (value < animState.target) {
                                LogUtils.i(TAG, " ANIM draw time:" + aLong);
                                animState.model.value = value;
                                invalidate();
                            } else {
                                // Reaching the target marks the animation finished at once, but
                                // the interval is cancelled 25 ms later on the main thread, and
                                // ticks arriving in between take this branch again. Comparing
                                // against own keeps a stale posted cancel from stopping a newer
                                // animation started by another setValue call.
                                LogUtils.i(TAG, " ANIM draw sizeover:" + aLong);
                                animState.alpha = 0;
                                animState.running = false;
                                final Subscription own = animState.subscription;
                                postDelayed(() -> {
                                    if (animState.subscription == own) {
                                        unsubscribeAnim(aLong);
                                    }
                                }, 25);
                            }
                        }

                        // Snapping to the target covers steps that overshoot it. For target 4001
                        // the step is 100: tick 40 shows 4000, tick 41 computes 4100 and lands
                        // here, and the needle ends exactly at 4001.
                        private void unsubscribeAnim(Long aLong) {
                            LogUtils.i(TAG, " ANIM draw unsubscribe:" + aLong);
                            animState.subscription.unsubscribe();
                            animState.model.value = animState.target;
                            invalidate();
                        }
                    });
        } else {
            model.value = value;
            invalidate();
        }

    }

    public long getValue() {
        return this.model.value;
    }

    @Override
    public int getPaddingBottom() {
        // onDraw reads padding through this override, so when a needle drawable is set, a nonzero
        // needleOffset raises the arc and its pivot by that many pixels.
        if (needleDrawable != null && needleOffset != 0) {
            return super.getPaddingBottom() + needleOffset;
        } else {
            return super.getPaddingBottom();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The max label's bounds are widened by 20 percent and reserved on both sides of the arc,
        // keeping the arc centered; with no label they stay empty.
        Rect maxTextBounds = new Rect(0, 0, 0, 0);
        if (!TextUtils.isEmpty(model.label)) {
            textPaint.getTextBounds(model.label, 0, model.label.length(), maxTextBounds);
            maxTextBounds.set(maxTextBounds.left, maxTextBounds.top, (int) (maxTextBounds.right * 1.2f), maxTextBounds.bottom);
        }

        // The radius is the smaller of two limits. One is half the width left after padding, one
        // stroke width, two label widths and one margin. The other is the height left after
        // padding, one stroke width and one margin, since a half circle needs only its radius in
        // height. For a 400 by 200 view with no padding, stroke 40, label width 50 and margin 17,
        // these are 121.5 and 143, so the radius is 121.5.
        float left = (getWidth() - (getPaddingLeft() + getPaddingRight()) - (float) strokeWidth / 2 * 2 - maxTextBounds.width() * 2 - margin * 1) / 2f;
        float top = getHeight() - (getPaddingTop() + getPaddingBottom()) - (float) strokeWidth / 2 * 2 - margin;

        float radius = Math.min(left, top);

        //init needle
        if (needle == null && needleDrawable != null) {
            // The needle is sized from the radius of the first draw that has a needle drawable and
            // is not rebuilt when the view resizes.
            needle = new Needle(radius, needleDrawable);
        }

        //calculate for arcRect
        left = radius * 2;
        // The square of side 2 * radius is centered across the full width, shifted by the left
        // padding minus the right padding. Its center, the needle pivot, sits a quarter stroke
        // above the bottom padding, and only its upper half is drawn.
        left = getPaddingLeft() + (getWidth() - left) / 2 - getPaddingRight();
        top = getHeight() - radius - getPaddingBottom() - (float) strokeWidth / 2 / 2;

        arcRect.set(left, top, left + radius * 2, top + radius * 2);

        int[] colors = new int[]{
                progressColor,
                trackColor,
                progressColor,
        };

        /*
            float: position value 0 ~1.0
         */
        float[] position = new float[]{
                0, /*0% position set color*/
                0.5f, /*50% position set color*/
                1f /*100% position set color*/
        };
        // SweepGradient positions run clockwise from 3 o'clock, so 0.5 falls at 9 o'clock. The arc
        // drawn from 0 with sweep -180 covers the upper half, shading from trackColor at the left
        // end to progressColor at the right end.
        arcPaint.setShader(new SweepGradient(arcRect.centerX(), arcRect.centerY(), colors, position));
        canvas.drawArc(arcRect, 0, -180, false, arcPaint);

        float centerX = arcRect.centerX();
        float centerY = arcRect.centerY();

        /*
            draw Needle
         */
        float angle = model.getAngle();
        // Rotation is clockwise in degrees about the pivot, so the needle points left at zero,
        // swings through the top and points right at max; with max 100 and value 50 the angle is
        // 90 and it points straight up.
        canvas.save();
        if (needleDrawable == null) {
            canvas.rotate(angle, centerX, centerY);
            canvas.drawLine(centerX, centerY, centerX - radius * 0.8f, centerY, needlePaint);
        } else {
            canvas.rotate(angle, centerX, centerY);
            // The drawable is scaled uniformly and centered vertically on the pivot. Its right
            // edge sits needleOffset pixels right of the pivot, and it extends leftward along the
            // needle.
            float h = (needle.scale * needle.drawable.getIntrinsicHeight()) / 2;
            needle.drawable.setBounds((int) (centerX - (needle.scale * needle.drawable.getIntrinsicWidth()) + needle.getOffset()), (int) (centerY - h), (int) (centerX + needle.getOffset()), (int) (centerY + h));
            needle.drawable.draw(canvas);
        }
        canvas.restore();

        if (needleDrawable != null && bubbleDrawable != null && this.model.value > 0) {
            if (label == null) {
                label = new Label(needle, bubbleDrawable);
            }

            label.centerX = centerX;
            label.centerY = centerY;

            Label label = this.label;
            float angle1 = this.model.getAngle();
            int alpha = 255 - animation.alpha;
            float bubbleLeft;

            // During an animation the bubble text shows the final target while the needle is still
            // moving.
            long showValue = animation.running ? animation.target : model.value;
            String text;
            if (showValue <= 0) {
                text = "0";
            } else {
                String[] units = {"B", "kB", "MB", "GB", "TB"};
                // The unit index is the floor of the base-1024 logarithm, so 1,500,000 gives index
                // 2 and is shown as 1,500,000 / 1,048,576, formatted "1.4 MB". The units array
                // covers indices 0 to 4.
                int digitGroups = (int) (Math.log10(showValue) / Math.log10(1024));
                text = new DecimalFormat("#,##0.#").format(showValue / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
            }

            Rect textBounds = new Rect();
            TextPaint textPaint = label.getPaint();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // The bubble grows past its intrinsic size only when the text plus padding is wider or
            // taller.
            float w = Math.max(label.drawable.getIntrinsicWidth(), (int) Math.ceil(textBounds.width() + label.paddingX * 2));
            float h = Math.max(label.drawable.getIntrinsicHeight(), (int) Math.ceil(textBounds.height() + label.paddingY * 2));
            double dw = angle1 * 3.141592653589793D / 180.D;

            // bubbleLeft is the needle length left of the pivot. The cosine and sine of the
            // rotation angle, subtracted because the needle starts pointing left, carry that
            // length out to the needle tip.
            bubbleLeft = (float) ((label.needle.drawable.getIntrinsicWidth() * label.needle.scale) - label.needle.getOffset());

            float x = label.centerX - (float) (Math.cos(dw) * bubbleLeft);
            float y = label.centerY - (float) (Math.sin(dw) * bubbleLeft);


            // The bubble is pulled left by 0.75 of its width at angle 0, easing to 0.6 at 180. It
            // is then lifted by its height plus the gap so that it sits above the tip.
            x -= (0.75f - (0.15f * angle1 / 180f)) * w;
            y -= h + label.gap;


            this.bubbleDrawable.setBounds((int) x, (int) y, (int) (x + w), (int) (y + h));

            // animation.alpha counts how hidden the bubble is, so subtracting it from 255 fades
            // the bubble in as the climb nears the target and leaves it opaque once alpha is reset
            // to 0.
            this.bubbleDrawable.setAlpha(alpha);
            this.bubbleDrawable.draw(canvas);

            label.paint.setAlpha(alpha);
            canvas.drawText(text, x + w / 2f, y + h / 2f * 1.15f, label.getPaint());
        }

        if (!TextUtils.isEmpty(model.label)) {
            // The right-aligned label ends maxTextBounds.right past the outer edge of the arc's
            // right end, with its baseline half a stroke below the pivot.
            canvas.drawText(model.label, arcRect.right + (float) strokeWidth / 2 + maxTextBounds.right, arcRect.centerY() + (float) strokeWidth / 2, textPaint);
        }
    }

    /**
     * Shared by the view and AnimState, so animation ticks and direct setValue calls write the
     * same value that onDraw reads.
     */
    class Model {
        long value = 0;
        long max = 100;
        String label;

        public Model(String maxLabel) {
            this.label = maxLabel;
        }

        /**
         * Long arithmetic multiplies before dividing, so the angle is truncated to whole degrees:
         * value 7 of max 40 gives 1260 / 40 = 31, not 31.5. A max of zero throws
         * ArithmeticException.
         */
        public float getAngle() {
            return value * 180 / max;
        }
    }

    class Needle {
        /**
         * Scale maps the drawable's width minus needleOffset onto 85 percent of the radius; with
         * radius 100, width 60 and offset 10 the scale is 85 / 50 = 1.7.
         */
        public Needle(float radius, Drawable needleDrawable) {
            this.drawable = needleDrawable;
            scaledLength = 0.85f * radius;
            scale = scaledLength / (float) (drawable.getIntrinsicWidth() - needleOffset);
        }

        Drawable drawable;
        float scaledLength;
        float scale;

        public float getOffset() {
            return needleOffset;
        }
    }

    /**
     * Holds the bubble drawable, the needle it follows and its spacing; onDraw refreshes the pivot
     * coordinates on every draw.
     */
    class Label {
        Needle needle;
        Drawable drawable;
        int gap;
        float centerX;
        float centerY;
        TextPaint paint;
        int paddingX, paddingY;

        public Label(Needle needle, Drawable drawable) {
            this.needle = needle;
            this.drawable = drawable;
            // Gap and paddings are converted from dp and truncated to whole pixels.
            this.gap = (int) UIUtils.convertDipToPxf(getContext(), 4);
            this.paddingX = (int) UIUtils.convertDipToPxf(getContext(), 8);
            this.paddingY = (int) UIUtils.convertDipToPxf(getContext(), 3);
        }

        /**
         * The paint is built on first use from valueTextSize and valueTextColor as they stand at
         * that moment, then reused; onDraw changes only its alpha.
         */
        final TextPaint getPaint() {
            if (paint == null) {
                paint = new TextPaint();

                try {
                    Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.nanum_light);
                    paint.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                paint.setTextSize(valueTextSize);
                paint.setColor(valueTextColor);
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
            }
            return paint;
        }
    }

    /**
     * alpha ranges from 0 to 255 and counts how far the bubble is faded out. target and running
     * let onDraw show the final value while the needle climbs.
     */
    class AnimState {
        Model model;
        long target;
        int alpha = 0;
        boolean running;

        Subscription subscription;

        public AnimState(Model model) {
            this.model = model;
        }
    }
}
