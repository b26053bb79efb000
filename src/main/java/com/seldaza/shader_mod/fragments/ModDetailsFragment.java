/*
 * Builds the details screen for one mod and fills it in two stages. The header fields are set
 * right away in onCreateView. The description is fetched and parsed on a two-thread executor and
 * then turned into views on the main thread, and images are loaded the same way. The destroyed
 * flag drops any result that arrives after the view is gone. At most one ad card is inserted per
 * view, after the first matching top-level node. Choosing a download file opens it if it is
 * already downloaded, does nothing while it is downloading, and otherwise starts a download,
 * possibly behind an interstitial.
 */
package com.seldaza.shader_mod.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.seldaza.shader_mod.MainApplication;
import com.seldaza.shader_mod.MainActivity;
import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.ads.AdsConfig;
import com.seldaza.shader_mod.ads.InterstitialAdManager;
import com.seldaza.shader_mod.data.DownloadFile;
import com.seldaza.shader_mod.data.ModInfo;
import com.seldaza.shader_mod.data.description.DescriptionDocument;
import com.seldaza.shader_mod.data.description.DescriptionParser;
import com.seldaza.shader_mod.data.description.DescriptionRepository;
import com.seldaza.shader_mod.data.source.DownloadHistoryRepository;
import com.seldaza.shader_mod.data.source.ModsRepository;
import com.seldaza.shader_mod.dialogs.DownloadVariantDialog;
import com.seldaza.shader_mod.review.ReviewFlowController;
import com.seldaza.shader_mod.utils.DownloadHelper;
import com.seldaza.shader_mod.views.DescriptionShimmerView;
import com.seldaza.shader_mod.views.DetailNativeAdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Shows one pack from the "itemId" argument: its image, title, rating and tags, its description
 * with the native ad card, and the download sheet over its files.
 */
public class ModDetailsFragment extends Fragment implements DownloadVariantDialog.Listener {
    /**
     * Two worker threads shared by the description load and every image load. The executor is shut
     * down only in onDestroy, so a recreated view reuses it.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Posts worker results back to the main thread, where views may be changed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ModInfo item;
    private LinearLayout descriptionContainer;
    private DescriptionShimmerView shimmer;
    private DetailNativeAdView adView;
    /**
     * Lets placeAd add only one card per view, even though showDescription calls it for every
     * matching node.
     */
    private boolean adPlaced;
    /**
     * Set in onDestroyView and cleared in onCreateView. Posted callbacks check it so they never
     * touch the views of a destroyed layout.
     */
    private boolean destroyed;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both flags are reset here because the same fragment instance can create its view again
        // after onDestroyView.
        destroyed = false;
        adPlaced = false;
        View view = inflater.inflate(R.layout.fragment_mod_details, container, false);
        // The item is looked up from the id argument every time the view is created;
        // requireArguments throws if the fragment has no arguments.
        item = ModsRepository.getItemById(requireArguments().getString("itemId"));
        ((ImageView) view.findViewById(R.id.detailsImage)).setImageResource(item.getFirstImage());
        ((TextView) view.findViewById(R.id.detailsTitle)).setText(item.getTitle());
        ((RatingBar) view.findViewById(R.id.detailsRating)).setRating(item.getRating());
        ((TextView) view.findViewById(R.id.detailsFirstTag)).setText(item.getFirstTagText());
        ((TextView) view.findViewById(R.id.detailsSecondTag)).setText(item.getSecondTagText());
        view.findViewById(R.id.detailsDownload).setOnClickListener(button -> showVariants());
        descriptionContainer = view.findViewById(R.id.descriptionContainer);
        shimmer = view.findViewById(R.id.descriptionShimmer);
        // The loading shimmer reserves a space for the ad only if ads may load at this moment.
        shimmer.setShowAdSlot(canLoadAds());
        loadDescription();
        return view;
    }

    @Override
    public void onStart() {
        // This runs on every start, including a return from another screen, so the shared toolbar
        // is switched into back mode again each time.
        super.onStart();
        ((MainActivity) requireActivity()).showBackInToolbar();
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        // The card is released and the field cleared along with the view, so the next view's
        // description can place a fresh card.
        if (adView != null) {
            adView.release();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts any load still running. A result that is posted anyway is dropped
        // by the destroyed check, which onDestroyView has already set.
        executor.shutdownNow();
        super.onDestroy();
    }

    private boolean canLoadAds() {
        return ((MainApplication) requireActivity().getApplication()).canLoadAds();
    }

    private void loadDescription() {
        // The application context is captured on the main thread and passed to the repository,
        // instead of the fragment being used from the worker thread.
        Context appContext = requireContext().getApplicationContext();
        String url = item.getDescriptionUrl();
        executor.execute(() -> {
            DescriptionDocument document;
            // An IOException from loading or parsing turns into a null document, which shows the
            // "description unavailable" message.
            try {
                document = new DescriptionParser().parse(new DescriptionRepository(appContext).load(url), url);
            } catch (IOException error) {
                document = null;
            }
            // Copied into a final local variable so the posted lambda can capture it.
            DescriptionDocument result = document;
            mainHandler.post(() -> showDescription(result));
        });
    }

    private void showDescription(@Nullable DescriptionDocument document) {
        // A result that arrives after onDestroyView is ignored, because the container and shimmer
        // belong to the old view.
        if (destroyed) return;
        shimmer.setVisibility(View.GONE);
        if (document == null) {
            TextView message = textView();
            message.setText(R.string.description_unavailable);
            descriptionContainer.addView(message);
            return;
        }
        // Nodes are added in order, and the ad check runs after each top-level node only.
        // addNode's recursion into spoilers never calls placeAd, so nested paragraphs and images
        // never trigger the card.
        for (DescriptionDocument.Node node : document.getNodes()) {
            addNode(descriptionContainer, node);
            // The ad card goes after the first top-level paragraph or image, as AdsConfig says.
            if (node instanceof DescriptionDocument.Paragraph
                    && AdsConfig.DETAIL_NATIVE_AD_PLACEMENT == AdsConfig.DetailNativeAdPlacement.AFTER_FIRST_PARAGRAPH
                    || node instanceof DescriptionDocument.Image
                    && AdsConfig.DETAIL_NATIVE_AD_PLACEMENT == AdsConfig.DetailNativeAdPlacement.AFTER_FIRST_IMAGE) {
                // Example: with AFTER_FIRST_PARAGRAPH and the nodes Heading, Paragraph, Image,
                // Paragraph, the card lands between the first paragraph and the image. placeAd
                // ignores the second paragraph.
                placeAd();
            }
        }
    }

    private void placeAd() {
        // If ads are not allowed yet, adPlaced stays false, so a later matching node checks again.
        if (adPlaced || !canLoadAds()) return;
        adPlaced = true;
        // The callback lets the card take itself out of the description container.
        adView = new DetailNativeAdView(requireActivity(), () -> descriptionContainer.removeView(adView));
        descriptionContainer.addView(adView);
        adView.start(requireActivity());
    }

    private void addNode(LinearLayout parent, DescriptionDocument.Node node) {
        if (node instanceof DescriptionDocument.Heading) {
            DescriptionDocument.Heading heading = (DescriptionDocument.Heading) node;
            TextView view = textView();
            view.setTypeface(Typeface.DEFAULT_BOLD);
            // The heading size is 26 minus twice the level, never below 15sp: level 1 gives 24sp,
            // level 3 gives 20sp, and level 6 would give 14 but is raised to 15.
            view.setTextSize(Math.max(15, 26 - 2 * heading.getLevel()));
            setInlines(view, "", heading.getContent());
            parent.addView(view);
        } else if (node instanceof DescriptionDocument.Paragraph) {
            DescriptionDocument.Paragraph paragraph = (DescriptionDocument.Paragraph) node;
            TextView view = textView();
            String marker = paragraph.getListMarker();
            if (marker != null) {
                // Each list level indents 16dp more, starting at 16dp for depth 0; depth 2 gives
                // 48dp. Paragraphs that are not list items keep their default padding.
                view.setPadding(dp(16 * (paragraph.getListDepth() + 1)), view.getPaddingTop(), 0, view.getPaddingBottom());
            }
            setInlines(view, marker == null ? "" : marker + " ", paragraph.getContent());
            parent.addView(view);
        } else if (node instanceof DescriptionDocument.Image) {
            parent.addView(imageView((DescriptionDocument.Image) node));
        } else if (node instanceof DescriptionDocument.Spoiler) {
            DescriptionDocument.Spoiler spoiler = (DescriptionDocument.Spoiler) node;
            TextView title = textView();
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setText("▸ " + spoiler.getTitle());
            // The spoiler's children are built now but start hidden. Tapping the title shows or
            // hides them and swaps the arrow.
            LinearLayout children = new LinearLayout(requireContext());
            children.setOrientation(LinearLayout.VERTICAL);
            children.setPadding(dp(12), 0, 0, 0);
            children.setVisibility(View.GONE);
            // Because of this recursion, nested content is built, and its images start loading,
            // even while the spoiler stays closed.
            for (DescriptionDocument.Node child : spoiler.getChildren()) addNode(children, child);
            title.setOnClickListener(row -> {
                boolean open = children.getVisibility() != View.VISIBLE;
                children.setVisibility(open ? View.VISIBLE : View.GONE);
                title.setText((open ? "▾ " : "▸ ") + spoiler.getTitle());
            });
            parent.addView(title);
            parent.addView(children);
        }
    }

    /**
     * Common base for every description text: theme text color, 15sp, and 4dp vertical padding.
     * Callers then change the size, typeface or padding as needed.
     */
    private TextView textView() {
        TextView view = new TextView(requireContext());
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        view.setTextSize(15);
        view.setPadding(0, dp(4), 0, dp(4));
        return view;
    }

    private void setInlines(TextView view, String prefix, List<DescriptionDocument.Inline> inlines) {
        // The prefix is placed first, so every inline's span offsets start after the list marker.
        SpannableStringBuilder text = new SpannableStringBuilder(prefix);
        for (DescriptionDocument.Inline inline : inlines) {
            // Marks where this inline begins, so each span covers only its own run of text.
            int start = text.length();
            if (inline instanceof DescriptionDocument.Text) {
                DescriptionDocument.Text run = (DescriptionDocument.Text) inline;
                text.append(run.getValue());
                DescriptionDocument.TextStyle style = run.getStyle();
                // Bold and italic combine into one StyleSpan: both flags give BOLD|ITALIC, and
                // neither gives 0 and no span at all.
                int typeface = (style.isBold() ? Typeface.BOLD : 0) | (style.isItalic() ? Typeface.ITALIC : 0);
                if (typeface != 0) text.setSpan(new StyleSpan(typeface), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (style.isUnderline()) text.setSpan(new UnderlineSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (style.getColor() != null) text.setSpan(new ForegroundColorSpan(style.getColor()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (style.getBackgroundColor() != null) text.setSpan(new BackgroundColorSpan(style.getBackgroundColor()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (inline instanceof DescriptionDocument.LineBreak) {
                text.append('\n');
            } else if (inline instanceof DescriptionDocument.InlineImage) {
                DescriptionDocument.InlineImage image = (DescriptionDocument.InlineImage) inline;
                // A missing side takes the other side's size. For example, a 32px width with no
                // height gives 32x32dp, and neither side gives 20x20dp. The values are computed
                // once, so the loaded bitmap gets the same box as the placeholder.
                int width = dp(cssSize(image.getWidthCssPx(), image.getHeightCssPx()));
                int height = dp(cssSize(image.getHeightCssPx(), image.getWidthCssPx()));
                // The object replacement character fills the single position that the ImageSpan
                // draws over.
                text.append('\uFFFC');
                ImageSpan placeholder = new ImageSpan(sized(new ColorDrawable(
                        ContextCompat.getColor(requireContext(), R.color.description_skeleton_base)), width, height));
                text.setSpan(placeholder, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The placeholder is found again by object identity in a copy of whatever text the
                // view shows when the bitmap arrives. Its span is then swapped for the bitmap span
                // at the same offset.
                loadBitmap(image.getUrl(), bitmap -> {
                    SpannableStringBuilder loaded = new SpannableStringBuilder(view.getText());
                    int at = loaded.getSpanStart(placeholder);
                    // A negative start means the placeholder is no longer in the view's text, so
                    // nothing is changed.
                    if (at < 0) return;
                    loaded.removeSpan(placeholder);
                    loaded.setSpan(new ImageSpan(sized(new BitmapDrawable(getResources(), bitmap), width, height)),
                            at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    view.setText(loaded);
                });
            }
        }
        // The text with placeholders is set now. Image results come later, as separate main-thread
        // messages, and they read the text back from the view.
        view.setText(text);
    }

    /** An inline image's side: its own CSS size, else the other side's, else 20. */
    private static float cssSize(Float own, Float other) {
        return own != null ? own : other != null ? other : 20f;
    }

    private static Drawable sized(Drawable drawable, int width, int height) {
        // ImageSpan takes its size from the drawable's bounds, so these bounds fix the space the
        // image takes in the line.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    private ImageView imageView(DescriptionDocument.Image image) {
        ImageView view = new ImageView(requireContext());
        view.setAdjustViewBounds(true);
        view.setContentDescription(image.getAlt());
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.description_skeleton_base));
        // A missing CSS width fills the parent's width, and a missing height wraps the content,
        // with adjustViewBounds keeping the bitmap's aspect ratio.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                image.getWidthCssPx() != null ? dp(image.getWidthCssPx()) : ViewGroup.LayoutParams.MATCH_PARENT,
                image.getHeightCssPx() != null ? dp(image.getHeightCssPx()) : ViewGroup.LayoutParams.WRAP_CONTENT);
        // CENTER and RIGHT map to their gravities; any other alignment, including null, gives
        // START.
        params.gravity = image.getAlignment() == DescriptionDocument.ImageAlignment.CENTER ? Gravity.CENTER_HORIZONTAL
                : image.getAlignment() == DescriptionDocument.ImageAlignment.RIGHT ? Gravity.END : Gravity.START;
        params.topMargin = dp(4);
        params.bottomMargin = dp(4);
        view.setLayoutParams(params);
        // The 48dp minimum keeps the grey background visible as a placeholder until the bitmap
        // arrives.
        view.setMinimumHeight(dp(48));
        loadBitmap(image.getUrl(), bitmap -> {
            view.setBackground(null);
            view.setImageBitmap(bitmap);
        });
        return view;
    }

    private void loadBitmap(String url, Consumer<Bitmap> onLoaded) {
        executor.execute(() -> {
            // Each load opens and closes its own stream. If decoding returns null or an
            // IOException occurs, nothing is posted.
            try (InputStream input = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                if (bitmap != null) {
                    mainHandler.post(() -> {
                        // The destroyed flag is checked when the message runs, not when it is
                        // posted.
                        if (!destroyed) onLoaded.accept(bitmap);
                    });
                }
            } catch (IOException ignored) {
                // The placeholder stays.
            }
        });
    }

    private int dp(float value) {
        // Converts dp to pixels using the screen density and rounds the result; at density 2.75,
        // 16dp becomes 44px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void showVariants() {
        List<DownloadFile> files = new ArrayList<>();
        // Each download URL becomes one DownloadFile, with null as its first argument.
        for (String url : item.getDownloadUrls()) files.add(new DownloadFile(null, url));
        DownloadVariantDialog.newInstance(files).show(getChildFragmentManager(), "DownloadVariantDialog");
    }

    @Override
    public void onDownloadVariantSelected(@NonNull DownloadFile file) {
        // The snapshot state decides what happens. Downloaded opens the stored file; Downloading
        // does nothing; any other state starts a download.
        DownloadHelper.DownloadingState state = DownloadHelper.getSnapshot(requireContext(), file).getState();
        if (state == DownloadHelper.DownloadingState.Downloaded) {
            DownloadManagerFragment.openDownload(this,
                    DownloadHelper.getDestinationFile(requireContext(), file), file.getFileName());
        } else if (state != DownloadHelper.DownloadingState.Downloading
                && !InterstitialAdManager.showIfAvailable(requireActivity(), () -> download(file))) {
            download(file);
        }
    }

    private void download(DownloadFile file) {
        Context context = requireContext();
        // A returned id of 0 means the download did not start, so only the toast is shown and
        // nothing is recorded.
        long downloadId = DownloadHelper.downloadFile(context, file);
        if (downloadId == 0L) {
            Toast.makeText(context, R.string.download_not_started, Toast.LENGTH_SHORT).show();
            return;
        }
        // The history entry and review tracking are written only after a real download id exists,
        // and both use that id.
        DownloadHistoryRepository.recordQueued(context, item, file, downloadId);
        ReviewFlowController.trackDownload(context, downloadId);
    }
}
