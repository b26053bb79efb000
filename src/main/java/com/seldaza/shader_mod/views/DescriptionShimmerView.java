/*
 * Shows a skeleton placeholder for a description while it loads. An inner view draws rounded grey
 * bars under a gradient band that sweeps left to right, and a loading ad slot can be overlaid at
 * the gap reserved for it. setShowAdSlot is the one switch for the ad space. It shows the slot
 * child and makes the inner view taller and shift its later bars down by the slot height. The
 * sweep runs only while the inner view is attached, visible and sized, and it restarts whenever
 * the width changes.
 */
package com.seldaza.shader_mod.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.ads.AdsConfig;

public final class DescriptionShimmerView extends FrameLayout {
    private final BlocksView blocks;
    private final View adSlot;

    public DescriptionShimmerView(@NonNull Context context) {
        this(context, null);
    }

    public DescriptionShimmerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescriptionShimmerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The skeleton is decorative, so it is hidden from accessibility services, and so is its
        // inner view.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        blocks = new BlocksView(context);
        addView(blocks, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        adSlot = DetailNativeAdView.createLoadingSlot(context);
        // The two margins line up with the gaps drawn in onDraw. The first paragraph ends at 14 +
        // 27 + 27 + 17 = 85dp. The image gap starts at 85 + 18 + 220 = 323dp.
        LayoutParams adParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DetailNativeAdView.loadingSlotHeight(context));
        // Top offset in dp where the ad slot sits inside the skeleton
        adParams.topMargin = Math.round(
                (AdsConfig.DETAIL_NATIVE_AD_PLACEMENT
                        == AdsConfig.DetailNativeAdPlacement.AFTER_FIRST_PARAGRAPH
                        ? 85f
                        : 323f)
                        * getResources().getDisplayMetrics().density);
        addView(adSlot, adParams);
        // The slot starts hidden, so BlocksView.showAdSlot's default of false matches it until
        // setShowAdSlot(true) is called.
        adSlot.setVisibility(GONE);
    }

    /**
     * The early return means repeated calls with the same value trigger no relayout. Both the slot
     * and the inner view must change together, or the overlay and the drawn gap would drift apart.
     */
    public void setShowAdSlot(boolean showAdSlot) {
        if (blocks.showAdSlot == showAdSlot) {
            return;
        }
        blocks.showAdSlot = showAdSlot;
        adSlot.setVisibility(showAdSlot ? VISIBLE : GONE);
        blocks.requestLayout();
        blocks.invalidate();
    }

    private final class BlocksView extends View {
        private static final long SHIMMER_DURATION_MS = 1250L;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix shaderMatrix = new Matrix();
        private final RectF block = new RectF();
        @Nullable private LinearGradient gradient;
        @Nullable private ValueAnimator animator;
        private float shimmerBandWidth;
        private boolean showAdSlot;

        BlocksView(@NonNull Context context) {
            super(context);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The 399dp base is the sum of the bars and gaps in onDraw plus a 14dp bottom margin
            // equal to the top one. Showing the slot swaps one 18dp gap for the slot height.
            int contentHeight = Math.round(dp(399f));
            if (showAdSlot) {
                int slotHeight = DetailNativeAdView.loadingSlotHeight(getContext());
                contentHeight += slotHeight - Math.round(dp(18f));
            }
            int height = resolveSize(contentHeight, heightMeasureSpec);
            setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            if (width <= 0) {
                return;
            }

            // The band is 260dp wide or 72% of the view, whichever is smaller. For example, at
            // density 3 and 1080px wide, min(780, 777.6) gives 777.6px.
            shimmerBandWidth = Math.min(dp(260f), width * 0.72f);
            int base = ContextCompat.getColor(getContext(), R.color.description_skeleton_base);
            int highlight = ContextCompat.getColor(getContext(), R.color.description_skeleton_highlight);
            // CLAMP extends the edge colour, the base, beyond the band, so only the band's middle
            // shows the highlight.
            gradient = new LinearGradient(
                    0f,
                    0f,
                    shimmerBandWidth,
                    0f,
                    new int[]{base, highlight, base},
                    new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.CLAMP);
            // Every bar is drawn with this shared paint, so one shader translation moves the band
            // across all of them at once.
            paint.setShader(gradient);
            // A running sweep was sized for the old width, so it is restarted for the new one.
            stopAnimation();
            startAnimation();
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            if (gradient == null) {
                return;
            }

            float left = dp(16f);
            float contentWidth = Math.max(0f, getWidth() - dp(32f));
            float top = dp(14f);

            drawBlock(canvas, left, top, contentWidth * 0.96f, dp(17f));
            top += dp(27f);
            drawBlock(canvas, left, top, contentWidth * 0.86f, dp(17f));
            top += dp(27f);
            drawBlock(canvas, left, top, contentWidth * 0.62f, dp(17f));
            top += dp(17f);

            // At most one of these is true, because both compare one placement value, so only one
            // gap expands to the slot height.
            boolean reserveAfterParagraph = showAdSlot
                    && AdsConfig.DETAIL_NATIVE_AD_PLACEMENT
                    == AdsConfig.DetailNativeAdPlacement.AFTER_FIRST_PARAGRAPH;
            boolean reserveAfterFirstImage = showAdSlot
                    && AdsConfig.DETAIL_NATIVE_AD_PLACEMENT
                    == AdsConfig.DetailNativeAdPlacement.AFTER_FIRST_IMAGE;
            top += reserveAfterParagraph
                    ? DetailNativeAdView.loadingSlotHeight(getContext())
                    : dp(18f);
            drawBlock(canvas, left, top, contentWidth, dp(220f));
            top += dp(220f);
            top += reserveAfterFirstImage
                    ? DetailNativeAdView.loadingSlotHeight(getContext())
                    : dp(18f);

            drawBlock(canvas, left, top, contentWidth * 0.92f, dp(17f));
            top += dp(27f);
            drawBlock(canvas, left, top, contentWidth * 0.72f, dp(17f));
        }

        private void drawBlock(Canvas canvas, float left, float top, float width, float height) {
            block.set(left, top, left + width, top + height);
            canvas.drawRoundRect(block, dp(6f), dp(6f), paint);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            startAnimation();
        }

        @Override
        protected void onDetachedFromWindow() {
            stopAnimation();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            if (visibility == VISIBLE) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }

        /**
         * Each guard stops a sweep that could not be drawn or would duplicate one already running.
         * Checking animator for null is what makes the repeated calls from attach, visibility and
         * resize harmless.
         */
        private void startAnimation() {
            if (!isAttachedToWindow() || getVisibility() != VISIBLE || gradient == null
                    || getWidth() == 0 || animator != null) {
                return;
            }

            // The band starts fully left of the view and ends fully right of it. At 1080px wide
            // with a 777.6px band, it runs from -777.6 to 1857.6 in each 1250ms pass.
            animator = ValueAnimator.ofFloat(-shimmerBandWidth, getWidth() + shimmerBandWidth);
            animator.setDuration(SHIMMER_DURATION_MS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(progress -> {
                // Shifting the shader's local matrix moves the band without rebuilding the
                // gradient. Each frame then asks for a redraw on the next animation tick.
                shaderMatrix.setTranslate((float) progress.getAnimatedValue(), 0f);
                gradient.setLocalMatrix(shaderMatrix);
                postInvalidateOnAnimation();
            });
            animator.start();
        }

        /**
         * Listeners are removed and the field is cleared, so startAnimation can build a fresh
         * animator for a new width.
         */
        private void stopAnimation() {
            if (animator != null) {
                animator.cancel();
                animator.removeAllUpdateListeners();
                animator = null;
            }
        }

        /**
         * Converts dp to pixels with the display density. At density 2, dp(16f) is 32px.
         */
        private float dp(float value) {
            return value * getResources().getDisplayMetrics().density;
        }
    }
}
