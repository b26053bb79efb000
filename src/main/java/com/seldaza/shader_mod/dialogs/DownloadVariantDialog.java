/*
 * Shows a full-screen dialog with a darkened scrim and a card listing one row per download file,
 * and keeps each row's status in sync with DownloadHelper. Size labels come from
 * FileSizeMetadataRepository, either a cached value at once or an asynchronous lookup that
 * triggers a refresh. A polling loop runs between onResume and onPause. Each pass reads every
 * file's snapshot on a single background thread and applies the results on the main thread. The
 * next pass is then scheduled 250 ms later while anything is downloading and 1000 ms later
 * otherwise. Only one pass runs at a time. Row taps are forwarded to a parent fragment
 * implementing Listener, and cancelling plays an exit animation before the dialog really closes.
 */
package com.seldaza.shader_mod.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.os.BundleCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.data.DownloadFile;
import com.seldaza.shader_mod.utils.DownloadHelper;
import com.seldaza.shader_mod.utils.FileSizeMetadataRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadVariantDialog extends DialogFragment {

    /**
     * Only the parent fragment is checked for this interface, so an activity host is never
     * notified of a selection.
     */
    public interface Listener {
        void onDownloadVariantSelected(@NonNull DownloadFile file);
    }

    private static final String ARG_FILES = "files";
    private static final long EXIT_DURATION_MS = 210L;
    private static final long ACTIVE_REFRESH_INTERVAL_MS = 250L;
    private static final long IDLE_REFRESH_INTERVAL_MS = 1000L;

    /**
     * Every UI update, delayed refresh and dots tick goes through this main-thread handler, so the
     * flags below are only touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs snapshot passes one after another, and shutdownNow in onDestroy
     * interrupts the current one.
     */
    private final ExecutorService snapshotExecutor = Executors.newSingleThreadExecutor();
    private final List<RowHolder> rows = new ArrayList<>();
    /**
     * The map is keyed by file URL, so two files sharing a URL also share one size label and one
     * snapshot.
     */
    private final Map<String, String> sizeLabels = new HashMap<>();
    /**
     * Both runnables are kept as fields so removeCallbacks can find the exact instances that were
     * posted.
     */
    private final Runnable refreshRunnable = this::requestRowsRefresh;
    private final Runnable downloadingDotsRunnable = this::advanceDownloadingDots;

    private ArrayList<DownloadFile> files = new ArrayList<>();
    private View scrimView;
    private View sheetCard;
    private FileSizeMetadataRepository metadataRepository;

    private boolean entranceAnimated;
    /**
     * While entranceAnimated is true and this flag is false, bindRow leaves row alpha alone so the
     * staggered fade-in is not overridden.
     */
    private boolean entranceAnimationFinished;
    private boolean exitAnimating;
    private boolean refreshActive;
    /**
     * refreshInFlight marks a running snapshot pass. A request made during that pass only sets
     * refreshPending, which turns the next scheduled delay into zero.
     */
    private boolean refreshInFlight;
    private boolean refreshPending;
    private boolean downloadingDotsScheduled;
    /**
     * The dot count cycles 1, 2, 3 and is shared by all rows showing the progress-less downloading
     * label.
     */
    private int downloadingDotCount = 1;
    /**
     * The flag is volatile because the snapshot thread reads it to stop early.
     */
    private volatile boolean destroyed;

    public static DownloadVariantDialog newInstance(@NonNull List<DownloadFile> files) {
        DownloadVariantDialog dialog = new DownloadVariantDialog();
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList so it can be stored as a single Serializable
        // argument.
        bundle.putSerializable(ARG_FILES, new ArrayList<>(files));
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the file list stays empty and no rows are built; entries that are not
        // DownloadFile instances are dropped.
        ArrayList<?> rawFiles = args == null
                ? null
                : BundleCompat.getSerializable(args, ARG_FILES, ArrayList.class);
        if (rawFiles == null) {
            return;
        }
        for (Object raw : rawFiles) {
            if (raw instanceof DownloadFile) {
                files.add((DownloadFile) raw);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Overriding cancel routes scrim taps and back presses through animateExit, and the real
        // cancel only runs once the scrim fade ends.
        Dialog dialog = new Dialog(requireContext()) {
            @Override
            public void cancel() {
                animateExit(() -> super.cancel());
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout container = new FrameLayout(requireContext());
        View root = getLayoutInflater().inflate(
                R.layout.dialog_download_variants,
                container,
                false
        );
        dialog.setContentView(root);
        // The inflated root acts as the full-screen scrim: 255 × 0.55 = 140.25 gives an alpha of
        // 140 out of 255 black.
        scrimView = root;
        float scrimAlpha = 0.55f;
        scrimView.setBackgroundColor(Color.argb(Math.round(255f * scrimAlpha), 0, 0, 0));
        scrimView.setOnClickListener(view -> dialog.cancel());
        View sheetContainer = root.findViewById(R.id.variantSheetContainer);
        // The original paddings are captured once so each inset dispatch adds to them instead of
        // stacking on padding from an earlier pass.
        int sheetTopPadding = sheetContainer.getPaddingTop();
        int sheetBottomPadding = sheetContainer.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(sheetContainer, (view, insets) -> {
            Insets systemInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout()
            );
            view.setPadding(
                    view.getPaddingLeft(),
                    sheetTopPadding + systemInsets.top,
                    view.getPaddingRight(),
                    sheetBottomPadding + systemInsets.bottom
            );
            // The insets are returned unconsumed so child views still receive them.
            return insets;
        });
        sheetCard = root.findViewById(R.id.variantSheetCard);
        // The repository must exist before the loop below, because loadFileSize uses it for every
        // row.
        metadataRepository = new FileSizeMetadataRepository(requireContext());
        LinearLayout rowsContainer = root.findViewById(R.id.variantRowsContainer);

        for (int index = 0; index < files.size(); index++) {
            DownloadFile file = files.get(index);
            addRow(rowsContainer, file, index);
            loadFileSize(file);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }

        // These window settings make the dialog full-screen and edge-to-edge with transparent
        // system bars. The window's own dim is turned off because the scrim view supplies the
        // darkening.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.VariantDialogAnimation);
        // animateEntrance guards itself, so a repeated onStart does not replay the entrance.
        animateEntrance();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshActive = true;
        // Removing the runnable before posting keeps at most one refresh queued when the fragment
        // resumes.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    @Override
    public void onPause() {
        refreshActive = false;
        // Clearing refreshPending stops an in-flight pass from requesting an immediate follow-up.
        // The flag for the dots tick is reset with its removed callback; otherwise
        // scheduleDownloadingDots would never post again.
        refreshPending = false;
        downloadingDotsScheduled = false;
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(downloadingDotsRunnable);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // destroyed is set first so a running snapshot pass exits at its next check.
        // removeCallbacksAndMessages(null) also drops any applyRowsRefresh already posted.
        destroyed = true;
        refreshActive = false;
        handler.removeCallbacksAndMessages(null);
        snapshotExecutor.shutdownNow();
        if (metadataRepository != null) {
            metadataRepository.close();
            metadataRepository = null;
        }
        rows.clear();
        super.onDestroy();
    }

    private void addRow(LinearLayout container, DownloadFile file, int index) {
        View view = getLayoutInflater().inflate(R.layout.item_download_variant, container, false);
        // Every row but the last gets a 6 dp bottom margin.
        if (index < files.size() - 1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.bottomMargin = dp(6);
            view.setLayoutParams(params);
        }
        RowHolder holder = new RowHolder(file, view);
        holder.fileName.setText(file.getFileName());
        holder.row.setOnClickListener(ignored -> notifyVariantSelected(file));
        rows.add(holder);
        container.addView(view);
    }

    private void loadFileSize(DownloadFile file) {
        // A cached size is used at once. Otherwise a checking placeholder is shown until the
        // callback stores either the result or the unknown-size text, and then requests a refresh
        // so rows rebind.
        String cachedSize = metadataRepository.getKnownDisplaySize(file);
        if (cachedSize != null) {
            sizeLabels.put(file.getUrl(), cachedSize);
            return;
        }

        sizeLabels.put(file.getUrl(), getString(R.string.checking_file_size));
        metadataRepository.loadDisplaySize(file, sizeLabel -> {
            sizeLabels.put(
                    file.getUrl(),
                    sizeLabel == null ? getString(R.string.unknown_file_size) : sizeLabel
            );
            requestRowsRefresh();
        });
    }

    private void requestRowsRefresh() {
        if (destroyed || !isAdded()) {
            return;
        }
        // A request that arrives while a pass is running is merged into one follow-up pass instead
        // of starting a second one.
        if (refreshInFlight) {
            refreshPending = true;
            return;
        }
        refreshInFlight = true;
        Context appContext = requireContext().getApplicationContext();
        // The file list is copied so the background thread iterates its own list.
        List<DownloadFile> filesSnapshot = new ArrayList<>(files);
        snapshotExecutor.execute(() -> {
            Map<String, DownloadHelper.DownloadSnapshot> snapshots = new HashMap<>();
            boolean anyDownloading = false;
            for (DownloadFile file : filesSnapshot) {
                // Returning here posts nothing and leaves refreshInFlight set; this only happens
                // after onDestroy.
                if (destroyed || Thread.currentThread().isInterrupted()) {
                    return;
                }
                DownloadHelper.DownloadSnapshot snapshot = DownloadHelper.getSnapshot(appContext, file);
                snapshots.put(file.getUrl(), snapshot);
                if (snapshot.getState() == DownloadHelper.DownloadingState.Downloading) {
                    anyDownloading = true;
                }
            }
            if (destroyed) {
                return;
            }
            boolean hasActiveDownload = anyDownloading;
            handler.post(() -> applyRowsRefresh(snapshots, hasActiveDownload));
        });
    }

    private void applyRowsRefresh(
            @NonNull Map<String, DownloadHelper.DownloadSnapshot> snapshots,
            boolean hasActiveDownload
    ) {
        // The in-flight flag is cleared before the destroyed check, so the next request can start
        // a pass.
        refreshInFlight = false;
        if (destroyed || !isAdded()) {
            return;
        }
        for (RowHolder holder : rows) {
            DownloadHelper.DownloadSnapshot snapshot = snapshots.get(holder.file.getUrl());
            if (snapshot != null) {
                bindRow(holder, snapshot, hasActiveDownload);
            }
        }
        boolean immediateRefresh = refreshPending;
        refreshPending = false;
        if (refreshActive) {
            handler.removeCallbacks(refreshRunnable);
            // A pending request gives a delay of 0 ms; otherwise the delay is 250 ms while any
            // file downloads and 1000 ms when all are idle.
            long delay = immediateRefresh
                    ? 0L
                    : hasActiveDownload
                    ? ACTIVE_REFRESH_INTERVAL_MS
                    : IDLE_REFRESH_INTERVAL_MS;
            handler.postDelayed(refreshRunnable, delay);
        }
    }

    private void bindRow(
            @NonNull RowHolder holder,
            @NonNull DownloadHelper.DownloadSnapshot snapshot,
            boolean hasActiveDownload
    ) {
        CharSequence status;
        int backgroundRes;
        // A missing label falls back to the checking placeholder text.
        String sizeLabel = sizeLabels.get(holder.file.getUrl());
        if (sizeLabel == null) {
            sizeLabel = getString(R.string.checking_file_size);
        }

        DownloadHelper.DownloadingState state = snapshot.getState();
        int previousProgress = holder.lastProgress;
        // The previous progress is kept to spot the first real progress value. For example, going
        // from 1 to 5 sets startedProgressLabel, and the label fades in from 0.55. Progress of 0
        // or 1 shows the animated dots instead.
        holder.lastProgress = snapshot.getProgress();
        boolean stateChanged = holder.lastState != state;
        boolean firstBind = holder.lastState == null;
        boolean downloading = state == DownloadHelper.DownloadingState.Downloading;
        if (downloading && stateChanged) {
            // The dot count restarts at one dot whenever any row enters Downloading.
            downloadingDotCount = 1;
        }
        boolean startedProgressLabel =
                downloading && snapshot.getProgress() > 1 && previousProgress <= 1;

        // While any file downloads, every row is disabled, including the downloading one, and the
        // rows that are not downloading are drawn at 0.52 alpha.
        boolean rowEnabled = !hasActiveDownload;
        if (holder.row.isEnabled() != rowEnabled) {
            holder.row.setEnabled(rowEnabled);
        }
        if (!entranceAnimated || entranceAnimationFinished) {
            float targetAlpha = hasActiveDownload && !downloading ? 0.52f : 1f;
            if (holder.row.getAlpha() != targetAlpha) {
                holder.row.setAlpha(targetAlpha);
            }
        }

        int targetProgressVisibility = downloading ? View.VISIBLE : View.GONE;
        if (holder.progress.getVisibility() != targetProgressVisibility) {
            holder.progress.setVisibility(targetProgressVisibility);
        }
        int targetIconVisibility = downloading ? View.GONE : View.VISIBLE;
        if (holder.icon.getVisibility() != targetIconVisibility) {
            holder.icon.setVisibility(targetIconVisibility);
        }

        // Colors are recomputed on every bind but applied only when they differ from the cached
        // values in the row holder.
        int primaryColor = ContextCompat.getColor(requireContext(), R.color.text_color);
        int secondaryColor = ContextCompat.getColor(requireContext(), R.color.variant_subtitle);
        switch (state) {
            case Downloading:
                boolean hasProgress = snapshot.getProgress() > 1;
                status = hasProgress
                        ? getString(R.string.download_progress, snapshot.getProgress())
                        : downloadingDotsText();
                if (!hasProgress) {
                    scheduleDownloadingDots();
                }
                secondaryColor = ContextCompat.getColor(requireContext(), R.color.variant_action_blue);
                break;
            case Downloaded:
                // On the transition to Downloaded, the repository's cached size is read again so
                // it can replace a placeholder label.
                if (stateChanged) {
                    String knownSize = metadataRepository.getKnownDisplaySize(holder.file);
                    if (knownSize != null) {
                        sizeLabels.put(holder.file.getUrl(), knownSize);
                        sizeLabel = knownSize;
                    }
                }
                primaryColor = ContextCompat.getColor(requireContext(), R.color.white);
                secondaryColor = ContextCompat.getColor(requireContext(), R.color.white);
                status = buildReadyToInstallText(sizeLabel);
                break;
            case Failed:
                status = getString(R.string.download_failed_retry, sizeLabel);
                secondaryColor = ContextCompat.getColor(requireContext(), R.color.variant_action_red);
                break;
            default:
                status = sizeLabel;
                break;
        }

        if (holder.lastPrimaryColor != primaryColor) {
            holder.fileName.setTextColor(primaryColor);
            holder.lastPrimaryColor = primaryColor;
        }
        if (holder.lastSecondaryColor != secondaryColor) {
            holder.status.setTextColor(secondaryColor);
            holder.lastSecondaryColor = secondaryColor;
        }

        // TextUtils.equals compares characters, so a rebuilt label with the same text leaves the
        // view untouched.
        if (!TextUtils.equals(status, holder.lastStatusText)) {
            holder.status.animate().cancel();
            holder.status.setText(status);
            // The fade plays on a state change after the first bind, or when the progress label
            // first appears; a first bind sets the text at full alpha.
            if ((!firstBind && stateChanged) || startedProgressLabel) {
                holder.status.setAlpha(startedProgressLabel ? 0.55f : 0.25f);
                holder.status.animate()
                        .alpha(1f)
                        .setDuration(startedProgressLabel ? 150L : 220L)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            } else {
                holder.status.setAlpha(1f);
            }
            holder.lastStatusText = status;
        }

        // The icon and background change only on a state change. lastState is updated last, so
        // every check above still sees the previous state.
        if (stateChanged) {
            holder.icon.setImageResource(iconForState(state));
            backgroundRes = state == DownloadHelper.DownloadingState.Downloaded
                    ? R.drawable.variant_row_downloaded_background
                    : R.drawable.variant_row_background;
            holder.row.setBackgroundResource(backgroundRes);
            if (!firstBind) {
                // Except on the first bind, the action view pops from 72% to full size with a
                // slight overshoot.
                holder.action.setScaleX(0.72f);
                holder.action.setScaleY(0.72f);
                holder.action.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(330L)
                        .setInterpolator(new OvershootInterpolator(1.1f))
                        .start();
            }
            holder.lastState = state;
        }
    }

    private void scheduleDownloadingDots() {
        // One shared tick serves all rows, and no tick is scheduled while the fragment is paused.
        if (downloadingDotsScheduled || !refreshActive) {
            return;
        }
        downloadingDotsScheduled = true;
        handler.postDelayed(downloadingDotsRunnable, 350L);
    }

    private void advanceDownloadingDots() {
        downloadingDotsScheduled = false;
        if (destroyed || !isAdded() || !refreshActive) {
            return;
        }
        // The count cycles 1 → 2 → 3 → 1.
        downloadingDotCount = downloadingDotCount % 3 + 1;
        String text = downloadingDotsText();
        boolean downloadingWithoutProgress = false;
        for (RowHolder holder : rows) {
            // Only rows still downloading with progress of 1 or less get the new dots; once no row
            // qualifies, the tick stops rescheduling.
            if (holder.lastState != DownloadHelper.DownloadingState.Downloading
                    || holder.lastProgress > 1) {
                continue;
            }
            holder.status.setText(text);
            holder.status.setAlpha(1f);
            holder.lastStatusText = text;
            downloadingWithoutProgress = true;
        }
        if (downloadingWithoutProgress) {
            scheduleDownloadingDots();
        }
    }

    private String downloadingDotsText() {
        StringBuilder text = new StringBuilder(getString(R.string.downloading_label));
        for (int index = 0; index < downloadingDotCount; index++) {
            text.append('.');
        }
        return text.toString();
    }

    private int iconForState(@NonNull DownloadHelper.DownloadingState state) {
        if (state == DownloadHelper.DownloadingState.Downloaded) {
            return R.drawable.ic_file_install;
        }
        if (state == DownloadHelper.DownloadingState.Failed) {
            return R.drawable.ic_file_retry;
        }
        return R.drawable.ic_file_download;
    }

    /**
     * A size label S becomes "S · " followed by the ready-to-install text, and only that appended
     * part is colored yellow.
     */
    private CharSequence buildReadyToInstallText(@NonNull String sizeLabel) {
        SpannableStringBuilder builder = new SpannableStringBuilder(sizeLabel)
                .append(" · ");
        int start = builder.length();
        builder.append(getString(R.string.ready_to_install));
        builder.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(requireContext(), R.color.variant_install_yellow)
                ),
                start,
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return builder;
    }

    /**
     * The entrance runs once per instance: the card rises from 90 dp below, grows from 96.5% scale
     * and fades in over 430 ms. Rows slide in after 105 ms plus 65 ms per index. With three rows
     * the starts are 105, 170 and 235 ms. At 430 + 3 × 65 = 625 ms the entrance is marked finished
     * and a refresh applies the row alphas that were skipped meanwhile.
     */
    private void animateEntrance() {
        if (entranceAnimated || sheetCard == null) {
            return;
        }
        entranceAnimated = true;
        entranceAnimationFinished = false;
        sheetCard.setAlpha(0f);
        sheetCard.setTranslationY(dp(90));
        sheetCard.setScaleX(0.965f);
        sheetCard.setScaleY(0.965f);
        sheetCard.animate()
                .alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(430L)
                .setInterpolator(new OvershootInterpolator(0.72f))
                .start();

        for (int index = 0; index < rows.size(); index++) {
            View row = rows.get(index).row;
            row.setAlpha(0f);
            row.setTranslationX(dp(22));
            row.animate()
                    .alpha(1f)
                    .translationX(0f)
                    .setStartDelay(105L + index * 65L)
                    .setDuration(300L)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
        handler.postDelayed(() -> {
            entranceAnimationFinished = true;
            requestRowsRefresh();
        }, 430L + rows.size() * 65L);
    }

    private void animateExit(@NonNull Runnable endAction) {
        // The guard ensures a second cancel during the exit is ignored. If the views were never
        // created, the dialog cancels at once.
        if (exitAnimating) {
            return;
        }
        exitAnimating = true;
        if (sheetCard == null || scrimView == null) {
            endAction.run();
            return;
        }
        sheetCard.animate().cancel();
        // The card travels 60% of its height, using at least 90 dp as the height. For example, a
        // 500 px card moves down 300 px.
        float travel = Math.max(sheetCard.getHeight(), dp(90));
        sheetCard.animate()
                .alpha(0f)
                .translationY(travel * 0.6f)
                .setDuration(EXIT_DURATION_MS)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        scrimView.animate()
                .alpha(0f)
                .setDuration(EXIT_DURATION_MS)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(endAction)
                .start();
    }

    /**
     * For example, at density 2.75, dp(6) = round(16.5) = 17 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void notifyVariantSelected(@NonNull DownloadFile file) {
        Fragment parent = getParentFragment();
        if (parent instanceof Listener) {
            ((Listener) parent).onDownloadVariantSelected(file);
        }
    }

    /**
     * Holds one row's views and its last applied values so bindRow only touches views whose values
     * changed. A null lastState marks a row that has never been bound, and Integer.MIN_VALUE
     * forces the first color write.
     */
    private static final class RowHolder {
        private final DownloadFile file;
        private final View row;
        private final View action;
        private final ImageView icon;
        private final ProgressBar progress;
        private final TextView fileName;
        private final TextView status;
        private DownloadHelper.DownloadingState lastState;
        private CharSequence lastStatusText;
        private int lastProgress = -1;
        private int lastPrimaryColor = Integer.MIN_VALUE;
        private int lastSecondaryColor = Integer.MIN_VALUE;

        private RowHolder(@NonNull DownloadFile file, @NonNull View view) {
            this.file = file;
            row = view.findViewById(R.id.variantRow);
            action = view.findViewById(R.id.variantAction);
            icon = view.findViewById(R.id.variantIcon);
            progress = view.findViewById(R.id.variantProgress);
            fileName = view.findViewById(R.id.variantFileName);
            status = view.findViewById(R.id.variantStatus);
        }
    }
}
