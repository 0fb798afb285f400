/*
 * Draws a semicircular gauge: a gradient arc, a needle turned in proportion to value / total, an
 * optional byte-size bubble at the needle tip, and an optional text label to the right of the arc.
 * Values live in a GaugeValues model shared with a GaugeState. setValue either writes the value
 * and redraws, or starts a 25 ms RxJava interval whose ticks go to a GaugeAnimationListener
 * holding that state. The needle and bubble helpers, GaugeScale and GaugeTextRenderer, are created
 * on the first draw that needs them and then reused.
 */
package net.daum.android.mail.legacy.widget;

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
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import io.reactivex.internal.observers.LambdaObserver;

import app.ui.DisplayUtils;
import app.ui.Logger2;

import mail.widget.GaugeAnimationListener;
import mail.widget.GaugeScale;
import mail.widget.GaugeState;
import mail.widget.GaugeTextRenderer;
import mail.widget.GaugeValues;


import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import net.daum.android.mail.R;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.functions.Functions;

public class GaugeView extends View {

    public Paint mPaint;
    public RectF mRect;
    public Paint mNeedlePaint;
    public GaugeValues model;
    public GaugeState animator;

    public int strokeWidth = -1;
    public Drawable needleDrawable;
    /**
     * Pixels added to the bottom padding and used to shift the needle image past the arc center.
     */
    public int needleInset;
    public Drawable labelBackground;

    public GaugeScale needleHelper;
    public GaugeTextRenderer labelHelper;

    public TextPaint labelPaint;
    public int midColor;
    /**
     * Used at both ends of the sweep gradient, with midColor in the middle.
     */
    public int endColor;
    public float indicatorOffset;
    public int backgroundColor;
    /**
     * Subtracted from both radius candidates in onDraw.
     */
    public int spacing;

    public GaugeView(Context context) {
        super(context);
        initialize(context, null);
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public final void initialize(Context context, AttributeSet attrs) {
        model = new GaugeValues();
        // Starts at 0 out of 100 with no label, so the needle rests at the left end until a value
        // is set.
        model.value = 0;
        model.total = 100;
        model.label = "";
        animator = new GaugeState(this, model);

        needleDrawable = null;

        strokeWidth = DisplayUtils.dpToPxInt(getContext(), 15);
        midColor = 0xffc0d69c;
        endColor = 0xff559be6;
        indicatorOffset = DisplayUtils.dpToPxFloat(getContext(), 14f);
        backgroundColor = 0xff444444;
        spacing = DisplayUtils.dpToPxInt(getContext(), 17);

        // Each attribute is read by its position in the GaugeView styleable and falls back to the
        // default set above, except the value, which falls back to 0.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GaugeView);
            needleDrawable = a.getDrawable(3);
            labelBackground = a.getDrawable(1);
            strokeWidth = a.getDimensionPixelSize(7, strokeWidth);
            midColor = a.getColor(6, midColor);
            endColor = a.getColor(2, endColor);
            needleInset = a.getDimensionPixelOffset(5, 0);
            model.total = a.getInt(4, (int)model.total);
            model.value = a.getInt(10, 0);
            indicatorOffset = a.getDimensionPixelOffset(9, (int)indicatorOffset);
            backgroundColor = a.getColor(8, backgroundColor);

            a.recycle();
        }

        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mRect = new RectF();

        mNeedlePaint = new Paint();
        mNeedlePaint.setColor(Color.RED);
        mNeedlePaint.setStyle(Paint.Style.STROKE);
        mNeedlePaint.setStrokeWidth(10);

        labelPaint = new TextPaint();
        // If the font fails to load, the error is only printed and the label keeps the default
        // typeface.
        try {
            Typeface nanumLight = ResourcesCompat.getFont(context, R.font.nanum_light);
            labelPaint.setTypeface(nanumLight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        labelPaint.setColor(context.getColor(R.color.c_666666));
        // Right alignment makes the x given to drawText the right edge of the label.
        labelPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        labelPaint.setTextSize(DisplayUtils.dpToPxFloat(getContext(), 12f));
        labelPaint.setAntiAlias(true);
    }

    public long getMax() {
        return model.total;
    }

    @Override
    public int getPaddingBottom() {
        // Example: bottom padding 8 with an inset of 6 gives 14, raising the arc to leave room
        // below it for the needle.
        if (needleDrawable == null || needleInset == 0) {
            return super.getPaddingBottom();
        }
        else {
            return super.getPaddingBottom() + needleInset;
        }
    }

    public long getValue() {
        return model.value;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stays zero-sized when there is no label, so no width is reserved for it.
        Rect textBound = new Rect(0, 0, 0, 0);
        if (!TextUtils.isEmpty(model.label)) {
            labelPaint.getTextBounds(model.label, 0, model.label.length(), textBound);
            // Widens the label box by 20%; a right edge of 50 becomes 60, which leaves a gap
            // beside the arc.
            textBound.set(textBound.left, textBound.top, (int)(textBound.right * 1.2f), textBound.bottom);
        }
        // Example: width 400, no padding, stroke 15, label width 60 and spacing 17 give (400 - 15
        // - 120 - 17) / 2 = 124. The label width counts twice so the arc stays centered.
        float radiusWidth = (getWidth() - getPaddingLeft() - getPaddingRight()
                - strokeWidth / 2f * 2 - textBound.width() * 2 - spacing) / 2f;
        // With height 200 and the same stroke and spacing, this is 200 - 15 - 17 = 168, so the
        // radius is min(124, 168) = 124.
        float radiusHeight = getHeight() - getPaddingTop() - getPaddingBottom()
                - strokeWidth / 2f * 2 - spacing;
        float realRadius = Math.min(radiusWidth, radiusHeight);
        // Created once from the first measured radius and kept on later draws; only a needle
        // drawable needs it.
        if (needleHelper == null && needleDrawable != null) {
            needleHelper = new GaugeScale(this, realRadius, needleDrawable);
        }
        // From here realRadius holds the diameter; in the example it is 248.
        realRadius *= 2;
        // In the example, (400 - 248) / 2 = 76.
        float left = getPaddingLeft() + ((getWidth() - realRadius) / 2f) - getPaddingRight();
        // Puts the rect's center at height - paddingBottom - stroke / 4, so the flat edge of the
        // half circle sits near the bottom; in the example top = 200 - 124 - 3.75 = 72.25.
        float top = getHeight() - realRadius / 2f - getPaddingBottom() - strokeWidth / 2f / 2f;
        float right = left + realRadius;
        float bottom = top + realRadius;
        mRect.set(left, top, right, bottom);

        int[] colors = new int[]{
                endColor,
                midColor,
                endColor,
        };
        // Positions 0, 0.5 and 1 run clockwise from three o'clock. On the upper half this shades
        // from midColor at the left end to endColor at the right end.
        mPaint.setShader(new SweepGradient(mRect.centerX(), mRect.centerY(), colors, new float[]{0, 0.5f, 1}));
        // A negative sweep from 0 draws counterclockwise, which on screen gives the upper half.
        canvas.drawArc(mRect, 0, -180, false, mPaint);

        float cx = mRect.centerX();
        float cy = mRect.centerY();

        // The product and quotient are computed as long before conversion, so the angle is
        // truncated. For example, value 30 of 100 gives 54 degrees, while 1 of 1000 gives 0. A
        // total of 0 throws ArithmeticException.
        float angle = 180 * model.value / model.total;
        canvas.save();

        if (needleDrawable == null) {
            canvas.rotate(angle, cx, cy);
            // Before rotation the line points left from the center for 0.4 of the diameter.
            // Rotating clockwise by angle moves it to straight up at 90 degrees and to the right
            // at 180.
            canvas.drawLine(cx, cy, cx - realRadius * 0.4f, cy, mNeedlePaint);
        }
        else {
            canvas.rotate(angle, cx, cy);
            Drawable needle = needleHelper.drawable;
            float needleScale = needleHelper.scale;
            float halfHeight = needle.getIntrinsicHeight() * needleScale / 2f;
            int inset = needleHelper.gaugeView.needleInset;
            // The image's right edge sits at cx + inset and it extends left by its scaled width,
            // so it points left like the plain line before rotation.
            needle.setBounds((int) (inset + cx - needle.getIntrinsicWidth() * needleScale), (int) (cy - halfHeight),
                    (int) (inset + cx), (int) (halfHeight + cy));
            needle.draw(canvas);
        }

        canvas.restore();

        // The bubble needs both drawables and a positive value.
        if (needleDrawable != null && labelBackground != null && model.value > 0) {
            if (labelHelper == null) {
                labelHelper = new GaugeTextRenderer(this, needleHelper, labelBackground);
            }
            float labelAngle = 180 * model.value / model.total;
            // The bubble is drawn opaque when the animator's alpha is 0.
            int alpha = 255 - animator.alpha;
            GaugeView owner = labelHelper.gaugeView;
            GaugeState state = owner.animator;
            long shownValue;
            // While animating, maxTime holds the target set by setValue, so the bubble shows the
            // final value while the needle moves.
            if (state.animating) {
                shownValue = state.maxTime;
            } else {
                shownValue = owner.model.value;
            }
            // Human-readable byte size
            String text;
            if (shownValue <= 0) {
                text = "0";
            } else {
                String[] units = {"B", "kB", "MB", "GB", "TB"};
                double size = shownValue;
                // The unit is floor(log base 1024 of the size). For example, 1,500,000 gives 2
                // (MB), and 1,500,000 / 1,048,576 formats as "1.4 MB".
                int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
                text = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unitIndex)) + " " + units[unitIndex];
            }
            Rect textRect = new Rect();
            labelHelper.getTextPaint().getTextBounds(text, 0, text.length(), textRect);
            GaugeScale scale = labelHelper.scale;
            // The image spans from cx + inset - width to cx + inset, so its tip lies width - inset
            // from the center.
            float needleLength = scale.drawable.getIntrinsicWidth() * scale.scale - scale.gaugeView.needleInset;
            double radians = labelAngle * Math.PI / 180;
            double cos = Math.cos(radians);
            double length = needleLength;
            float tipOffsetY = (float) (Math.sin(radians) * length);
            // Measured from the left like the needle: at 0 degrees the tip is at (cx - length,
            // cy), and at 90 degrees it is straight above the center.
            float tipX = cx - (float) (cos * length);
            float tipY = cy - tipOffsetY;
            Drawable background = labelHelper.drawable;
            // The box is at least the background's intrinsic size and grows to fit the text plus
            // padding.
            float boxWidth = Math.max(background.getIntrinsicWidth(),
                    (float) Math.ceil(labelHelper.paddingLarge * 2 + textRect.width()));
            float boxHeight = Math.max(background.getIntrinsicHeight(),
                    (float) Math.ceil(labelHelper.paddingSmall * 2 + textRect.height()));
            // The share of the box left of the tip goes from 0.75 at 0 degrees to 0.60 at 180
            // degrees; at 90 degrees it is 0.675.
            float boxLeft = tipX - (0.75f - labelAngle / 180f * 0.15f) * boxWidth;
            float boxTop = tipY - boxHeight - labelHelper.paddingTiny;
            owner.labelBackground.setBounds((int) boxLeft, (int) boxTop, (int) (boxLeft + boxWidth), (int) (boxTop + boxHeight));
            owner.labelBackground.setAlpha(alpha);
            owner.labelBackground.draw(canvas);
            labelHelper.textPaint.setAlpha(alpha);
            // x is the box's horizontal middle, and the baseline sits at 1.15 times half the box
            // height.
            canvas.drawText(text, boxWidth / 2f + boxLeft, boxHeight / 2f * 1.15f + boxTop, labelHelper.getTextPaint());
        }

        if (!TextUtils.isEmpty(model.label)) {
            // Since labelPaint is right-aligned, this x is the text's right edge. The baseline
            // sits half a stroke below the arc's flat edge.
            canvas.drawText(model.label, mRect.right + textBound.right + strokeWidth / 2f,
                    mRect.centerY() + strokeWidth / 2f, labelPaint);
        }
    }

    public void setMax(long max) {
        model.total = max;
    }

    public void setMaxLabel(String label) {
        model.label = label;
    }

    /**
     * Animated changes step by a fortieth of the target value, at least 1, per 25 ms tick, so 40
     * ticks span 1 s.
     */
    public void setValue(long value, boolean animate) {
        // Any running ticker is disposed before a new one starts, so only one interval updates the
        // shared state at a time.
        if (animate) {
            GaugeState state = animator;
            state.maxTime = value;
            // Example: a target of 1000 steps by 25 per tick; a target of 20 steps by 1.
            long step = Math.max(1L, value / 40L);
            Disposable disposable = state.ticker;
            if (disposable != null && !disposable.isDisposed()) {
                state.ticker.dispose();
            }
            state.animating = true;
            // Tick every 25 ms on the computation scheduler, handled on the main thread
            TimeUnit unit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = Schedulers.computation();
            if (unit == null) {
                throw new NullPointerException("unit is null");
            }
            if (scheduler == null) {
                throw new NullPointerException("scheduler is null");
            }
            Observable<Long> interval = Observable.interval(Math.max(0L, 25L), Math.max(0L, 25L), unit, scheduler);
            // Ticks are counted from 1, so the 40th tick (1 s) reaches the target.
            Observable ticks = interval.map(tick -> tick + 1).observeOn(AndroidSchedulers.mainThread());
            GaugeAnimationListener onTick = new GaugeAnimationListener(state, step);
            // The interval never completes; an error is only logged.
            Consumer<Throwable> onError = e -> Logger2.error("GaugeView", "ANIM", e);
            Action onComplete = Functions.EMPTY_ACTION;
            // The observer is stored as state.ticker, so a later setValue can dispose of it.
            LambdaObserver observer = new LambdaObserver(onTick, onError, onComplete, Functions.emptyConsumer());
            ticks.subscribe(observer);
            state.ticker = observer;
        }
        else {
            // Stops any animation so the direct value and redraw are not followed by further ticks
            // to the listener.
            Disposable running = animator.ticker;
            if (running != null && !running.isDisposed()) {
                running.dispose();
            }
            animator.animating = false;
            model.value = value;
            invalidate();
        }
    }

}
