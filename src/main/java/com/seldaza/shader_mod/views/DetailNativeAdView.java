/*
 * Builds a fixed-height ad card for detail screens. It shows an animated shimmer placeholder, then
 * swaps in a native ad, or a 300x250dp banner when the native load reports failure. If the banner
 * load also fails, the card is emptied and the host's callback runs. start begins loading through
 * DetailNativeAdManager, and every callback ends in show or hide, each of which replaces the
 * card's children. release sets the disposed flag that each callback checks, and destroys any ad
 * objects held. createLoadingSlot and loadingSlotHeight build and measure a placeholder with the
 * same padding and card height, without an instance.
 */
package com.seldaza.shader_mod.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.seldaza.shader_mod.ads.DetailNativeAdManager;

/**
 * Large native ad card for detail pages. Shows a shimmer placeholder while
 * loading, then the native ad. On no-fill it displays an MREC banner in the
 * same card; if that also fails the card is cleared and onHidden is called.
 */
public final class DetailNativeAdView extends FrameLayout {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BORDER = 0xFF121212;
    /**
     * Footer band color, used by both the native footer and the shimmer's footer band so the
     * placeholder matches the loaded ad.
     */
    private static final int BOTTOM = 0xFF32363D;

    /**
     * Run only from hide, which the banner load's failure callback reaches after the native load
     * has already failed.
     */
    private final Runnable onHidden;
    private final FrameLayout card;
    /**
     * Computed once from the screen width at construction and reused for the card's layout height.
     */
    private final int cardHeight;

    /**
     * Set once by start so a second call does nothing; no path clears it.
     */
    private boolean started;
    /**
     * Set by release and checked in every load callback, so results that arrive after release are
     * destroyed or ignored instead of shown.
     */
    private boolean disposed;
    private boolean hidden;

    /**
     * Held only so release can destroy them; nativeAd and nativeView are set together on native
     * success, bannerView on fallback success.
     */
    private NativeAd nativeAd;
    private NativeAdView nativeView;
    private AdView bannerView;

    public DetailNativeAdView(Activity activity, Runnable onHidden) {
        super(activity);
        this.onHidden = onHidden;
        this.cardHeight = cardHeight(activity);
        // Same 16/10/16/22dp padding as createLoadingSlot, so a placeholder slot and this view
        // share the height from loadingSlotHeight.
        setPadding(dp(16), dp(10), dp(16), dp(22));
        card = new FrameLayout(activity);
        // Stroke width 0 means no outline is drawn; this is a white fill with 3dp rounded corners.
        card.setBackground(outline(WHITE, Color.TRANSPARENT, 0, 3));
        // Clips children such as the media and the banner to the card's rounded outline.
        card.setClipToOutline(true);
        addView(card, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight));
        // The shimmer fills the card until show or hide removes it.
        card.addView(new LoadingView(activity), new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Static twin of the constructor's layout, with the same padding, card height and shimmer,
     * usable before any ad view exists.
     */
    static View createLoadingSlot(Context context) {
        FrameLayout slot = new FrameLayout(context);
        slot.setPadding(px(context, 16), px(context, 10), px(context, 16), px(context, 22));
        FrameLayout card = new FrameLayout(context);
        card.setBackground(roundedCard(context));
        card.setClipToOutline(true);
        slot.addView(card, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                cardHeight(context)));
        card.addView(new LoadingView(context), new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return slot;
    }

    static int loadingSlotHeight(Context context) {
        // Card height plus the slot's top and bottom padding.
        return cardHeight(context) + px(context, 32);
    }

    /**
     * Example at density 2 with a 1080px screen: cardWidth 1016, its 16:9 height rounds to 572,
     * capped at 460 (230dp) and raised to at least 300 (150dp), plus a 128px footer gives 588,
     * above the 500px floor. With a 600px screen the 16:9 height is 302, plus 128 is 430, so the
     * 250dp floor (500px) wins.
     */
    private static int cardHeight(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int cardWidth = screenWidth - px(context, 32);
        int screenClampedMediaHeight = Math.min(px(context, 230), Math.round(cardWidth * 9f / 16f));
        int adaptiveMediaHeight = Math.max(px(context, 150), screenClampedMediaHeight);
        // Media area plus the 64dp footer, never below 250dp.
        return Math.max(px(context, 250), adaptiveMediaHeight + px(context, 64));
    }

    /**
     * Converts dp to pixels with rounding, for static callers that have only a Context.
     */
    private static int px(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Matches outline(WHITE, transparent, 0, 3) but needs no instance.
     */
    private static GradientDrawable roundedCard(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(WHITE);
        drawable.setCornerRadius(px(context, 3));
        return drawable;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Loads at most once per instance and never after release; a native failure falls through to
     * the banner fallback.
     */
    public void start(Activity activity) {
        if (started || disposed) {
            return;
        }
        started = true;
        DetailNativeAdManager.loadNative(activity, nativeAd -> {
            // Released while loading: nothing else holds this ad, so it is destroyed here.
            if (disposed) {
                nativeAd.destroy();
                return;
            }
            this.nativeAd = nativeAd;
            nativeView = createNativeView(nativeAd);
            show(nativeView);
        }, () -> loadFallback(activity));
    }

    /**
     * Requests the banner only if release has not run; a banner failure hides the whole card.
     */
    private void loadFallback(Activity activity) {
        if (disposed) {
            return;
        }
        DetailNativeAdManager.loadMrec(activity, banner -> {
            if (disposed) {
                banner.destroy();
                return;
            }
            bannerView = banner;
            FrameLayout wrapper = new FrameLayout(getContext());
            wrapper.setBackgroundColor(WHITE);
            // Fixed 300x250dp, centered on a white background; cardHeight never drops below 250dp,
            // so the banner fits vertically.
            wrapper.addView(banner, new LayoutParams(dp(300), dp(250), Gravity.CENTER));
            show(wrapper);
        }, this::hide);
    }

    /**
     * Removing the current children detaches the shimmer, which stops its animator, before the new
     * content fills the card.
     */
    private void show(View view) {
        card.removeAllViews();
        card.addView(view, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignored after release. hidden is set before onHidden runs, so isHidden already reports true
     * inside that callback.
     */
    private void hide() {
        if (disposed) {
            return;
        }
        hidden = true;
        card.removeAllViews();
        onHidden.run();
    }

    /**
     * Safe to call more than once. Loads already in flight are not cancelled here; their callbacks
     * see disposed instead.
     */
    public void release() {
        if (disposed) {
            return;
        }
        disposed = true;
        card.removeAllViews();
        if (nativeView != null) {
            nativeView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
        nativeView = null;
        nativeAd = null;
        bannerView = null;
    }

    /**
     * Builds the native layout, binds the asset views to the NativeAdView, fills them from the ad
     * and registers the ad with the media view last.
     */
    private NativeAdView createNativeView(NativeAd ad) {
        Context context = getContext();

        // Outer frame: white fill + 2dp near-black outline (the card edge).
        NativeAdView nativeAdView = new NativeAdView(context);
        nativeAdView.setBackground(outline(WHITE, BORDER, 2, 3));
        nativeAdView.setClipToOutline(true);

        // Vertical layout: media fills the top, footer below.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        MediaView mediaView = new MediaView(context);
        mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaView.setBackgroundColor(WHITE);
        // Height 0 with weight 1 lets the media take whatever height remains above the 64dp
        // footer.
        layout.addView(mediaView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Footer: icon | headline + body | call-to-action button.
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.setPadding(dp(10), dp(4), dp(10), dp(4));
        footer.setBackgroundColor(BOTTOM);

        ImageView appIconView = new ImageView(context);
        appIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appIconView.setBackground(outline(0xFF181818, Color.TRANSPARENT, 0, 6));
        footer.addView(appIconView, new LinearLayout.LayoutParams(dp(40), dp(40)));

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER_VERTICAL);
        titles.setPadding(dp(8), 0, dp(4), 0);
        // Weight 1 gives the text column all footer width left between the 40dp icon and the 88dp
        // button.
        footer.addView(titles, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout headlineLine = new LinearLayout(context);
        headlineLine.setGravity(Gravity.CENTER_VERTICAL);
        TextView adBadge = new TextView(context);
        adBadge.setText("Ad");
        adBadge.setTextColor(0xFF008020);
        adBadge.setTextSize(9);
        adBadge.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        adBadge.setGravity(Gravity.CENTER);
        adBadge.setIncludeFontPadding(false);
        adBadge.setBackground(outline(WHITE, 0xFF008020, 1, 2));
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(dp(22), dp(14));
        badgeParams.rightMargin = dp(5);
        headlineLine.addView(adBadge, badgeParams);

        TextView headlineView = new TextView(context);
        headlineView.setTextColor(Color.WHITE);
        headlineView.setTextSize(14);
        headlineView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        headlineView.setSingleLine(true);
        headlineView.setEllipsize(TextUtils.TruncateAt.END);
        headlineView.setIncludeFontPadding(false);
        // Width 0 with weight 1 lets the headline shrink and ellipsize, while the Ad badge keeps
        // its fixed 22dp.
        headlineLine.addView(headlineView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titles.addView(headlineLine);

        TextView bodyView = new TextView(context);
        bodyView.setTextColor(0xDBFFFFFF);
        bodyView.setTextSize(11);
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        bodyView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = dp(4);
        titles.addView(bodyView, bodyParams);

        Button callToAction = new Button(context);
        callToAction.setTextSize(13);
        callToAction.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        callToAction.setTextColor(0xFF1E1E1E);
        callToAction.setAllCaps(false);
        callToAction.setMinHeight(0);
        callToAction.setMinWidth(0);
        callToAction.setPadding(0, 0, 0, 0);
        callToAction.setBackground(outline(0xFFCEE0FF, Color.TRANSPARENT, 0, 10));
        footer.addView(callToAction, new LinearLayout.LayoutParams(dp(88), dp(36)));
        layout.addView(footer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(64)));

        nativeAdView.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Asset views are assigned before registerNativeAd, so the SDK has them when the ad is
        // registered.
        nativeAdView.setIconView(appIconView);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(callToAction);

        headlineView.setText(ad.getHeadline());
        bodyView.setText(ad.getBody());
        // An empty body is removed from layout, leaving the headline centered alone in the text
        // column.
        bodyView.setVisibility(TextUtils.isEmpty(ad.getBody()) ? GONE : VISIBLE);
        callToAction.setText(ad.getCallToAction());
        callToAction.setVisibility(TextUtils.isEmpty(ad.getCallToAction())
                ? GONE : VISIBLE);
        if (ad.getIcon() != null) {
            appIconView.setImageDrawable(ad.getIcon().getDrawable());
        } else {
            // With no icon the slot collapses, and the weighted text column widens to the left
            // edge.
            appIconView.setVisibility(GONE);
        }

        nativeAdView.registerNativeAd(ad, mediaView);
        return nativeAdView;
    }

    /**
     * Sizes are in dp; the stroke color is ignored when strokeDp is 0 or less.
     */
    private GradientDrawable outline(int fill, int stroke, int strokeDp, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(radiusDp));
        if (strokeDp > 0) {
            drawable.setStroke(dp(strokeDp), stroke);
        }
        return drawable;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Skeleton of the native layout: a media block plus footer blocks for the icon, badge,
     * headline, body and button, all painted with one gradient shader that the animator slides
     * horizontally.
     */
    private static final class LoadingView extends View {
        private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint footerPaint = new Paint();
        private final Matrix shaderMatrix = new Matrix();
        private final RectF rect = new RectF();
        private LinearGradient gradient;
        private ValueAnimator animator;

        LoadingView(Context context) {
            super(context);
            footerPaint.setColor(BOTTOM);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        /**
         * The gradient is only built once the width is positive; startAnimation is retried here
         * because attaching can happen before sizing, when gradient was still null.
         */
        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            if (width <= 0) {
                return;
            }

            // A fixed 360x260px diagonal band in local coordinates; CLAMP extends the edge gray
            // beyond it, and the moving matrix makes the lighter middle sweep across.
            gradient = new LinearGradient(
                    0,
                    0,
                    360,
                    260,
                    new int[] {0xFFC8C8C8, 0xFFE4E4E4, 0xFFC8C8C8},
                    null,
                    Shader.TileMode.CLAMP);
            shimmerPaint.setShader(gradient);
            startAnimation();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            // Mirrors the native footer's 64dp height so placeholder blocks sit where the real
            // assets will.
            int footerTop = height - dp(64);
            canvas.drawColor(Color.WHITE);

            // Before the first size change only the white background is drawn.
            if (gradient == null) {
                return;
            }

            // Media placeholder (fills the top, above the footer).
            block(canvas, 0, 0, width, footerTop, 0);

            // Footer band.
            canvas.drawRect(0, footerTop, width, height, footerPaint);
            // Example at density 1 and width 360: iconEnd 50, cta 262, title 58, textEnd 254,
            // textWidth 196. The badge spans 58 to 80, the headline 85 to about 217 (78% of 169),
            // the body 58 to about 238, and the button 262 to 350.
            int icon = footerTop + dp(12);
            int iconEnd = dp(10) + dp(40);
            int cta = width - dp(88) - dp(10);
            int title = iconEnd + dp(8);
            int textEnd = cta - dp(8);
            int textWidth = Math.max(0, textEnd - title);
            // 40dp tall from 12dp to 52dp, centered in the 64dp footer like the real icon.
            block(canvas, dp(10), icon, iconEnd, footerTop + dp(52), dp(6));
            block(canvas, title, footerTop + dp(18), title + dp(22), footerTop + dp(32), dp(2));
            block(canvas, title + dp(22) + dp(5), footerTop + dp(18),
                    title + dp(22) + dp(5) + Math.max(0, textEnd - (title + dp(22) + dp(5))) * 0.78f,
                    footerTop + dp(31), dp(2));
            block(canvas, title, footerTop + dp(37),
                    title + textWidth * 0.92f, footerTop + dp(46), dp(2));
            block(canvas, cta, footerTop + dp(14), width - dp(10), footerTop + dp(50), dp(10));
        }

        /**
         * Skips empty or inverted rectangles, which the text widths produce when the view is too
         * narrow.
         */
        private void block(Canvas canvas, float left, float top, float right, float bottom, float radius) {
            if (right <= left || bottom <= top) {
                return;
            }
            rect.set(left, top, right, bottom);
            canvas.drawRoundRect(rect, radius, radius, shimmerPaint);
        }

        private int dp(int value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }

        /**
         * Called from attach, size change and visibility change, so whichever of the required
         * conditions is met last starts the loop; the animator != null check prevents a second
         * loop.
         */
        private void startAnimation() {
            if (!isAttachedToWindow() || getVisibility() != VISIBLE || gradient == null
                    || animator != null) {
                return;
            }

            // Translates from -500px to at least 1000px, or width plus the 360px band, so the
            // highlight enters from the left and fully leaves the right; e.g. a 1016px width gives
            // -500 to 1376.
            animator = ValueAnimator.ofFloat(-500f, Math.max(1000f, getWidth() + 360f));
            animator.setDuration(1250L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(value -> {
                shaderMatrix.setTranslate((float) value.getAnimatedValue(), 0);
                gradient.setLocalMatrix(shaderMatrix);
                postInvalidateOnAnimation();
            });
            animator.start();
        }

        /**
         * Clearing the field lets a later startAnimation build a fresh animator.
         */
        private void stopAnimation() {
            if (animator != null) {
                animator.cancel();
                animator.removeAllUpdateListeners();
                animator = null;
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            startAnimation();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Stopped on detach, including when show or hide removes the shimmer, so the infinite
            // animator does not keep running after the view leaves the window.
            stopAnimation();
            super.onDetachedFromWindow();
        }

        /**
         * Also called when an ancestor's visibility changes, so hiding a parent stops the shimmer;
         * a restart still requires this view to be attached and visible.
         */
        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            if (visibility == VISIBLE) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
    }
}
