/*
 * Bottom-sheet dialog that lists downloadable file variants, keyed by URL, with a status for each
 * file. The user picks one and either downloads it or opens it. The parent fragment must implement
 * Listener; the dialog reads the current status map from it and calls back with the chosen URL.
 * render reconciles the rows with that map and is called when the view is created, after a row
 * click, and by the parent to push progress. In install-only mode only downloaded files are
 * listed. The selection is kept in saved state across recreation.
 */
package com.seldaza.shader_mod.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.utils.DownloadHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadFilesDialog extends DialogFragment {
    private static final String ARG_INSTALL_ONLY = "install_only";
    private static final String ARG_INITIAL_URL = "initial_url";
    private static final String STATE_SELECTED_URL = "selected_url";

    /**
     * Rows keyed by URL. Insertion order matches the order of the children in files. The map is
     * cleared with the view, so a recreated view builds its rows again.
     */
    private final Map<String, FileRow> rows = new LinkedHashMap<>();

    private boolean installOnly;
    private String selectedUrl;
    private LinearLayout files;
    private AppCompatButton action;
    private View actionContent;
    private ImageView actionIcon;
    private TextView actionLabel;
    private TextView progressLabel;

    /**
     * Arguments go through a Bundle so they survive recreation of the fragment. A null initialUrl
     * means no preselection, and the title then reads as download unless installOnly is set.
     */
    public static DownloadFilesDialog newInstance(boolean installOnly, String initialUrl) {
        DownloadFilesDialog dialog = new DownloadFilesDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_INSTALL_ONLY, installOnly);
        args.putString(ARG_INITIAL_URL, initialUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        installOnly = requireArguments().getBoolean(ARG_INSTALL_ONLY);
        // Saved state takes precedence over the argument, so a choice the user made later is
        // restored after recreation.
        selectedUrl = savedInstanceState != null
                ? savedInstanceState.getString(STATE_SELECTED_URL)
                : requireArguments().getString(ARG_INITIAL_URL);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download_variants, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        files = view.findViewById(R.id.fileSheetFiles);
        action = view.findViewById(R.id.fileSheetAction);
        actionContent = view.findViewById(R.id.fileSheetActionContent);
        actionIcon = view.findViewById(R.id.fileSheetActionIcon);
        actionLabel = view.findViewById(R.id.fileSheetActionLabel);
        progressLabel = view.findViewById(R.id.fileSheetProgressLabel);

        TextView title = view.findViewById(R.id.fileSheetTitle);
        // The title follows the argument, not the current selection, so it does not change as rows
        // change.
        boolean initialSelection = requireArguments().getString(ARG_INITIAL_URL) != null;
        title.setText(installOnly || initialSelection
                ? R.string.open
                : R.string.download);
        view.findViewById(R.id.fileSheetHint).setVisibility(installOnly ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.fileSheetClose).setOnClickListener(clicked -> dismiss());
        action.setOnClickListener(clicked -> actOnSelection());
        enableDragToDismiss(view, view.findViewById(R.id.fileSheetHandle));
        // requireParentFragment throws if the dialog has no parent fragment, and the cast fails if
        // that parent does not implement Listener.
        render(listener().getDownloadStatuses());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart. It is made full width with wrapped height, pinned to the
        // bottom, dimmed by 48% behind, and given the input-method slide animation.
        Dialog dialog = requireDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.48f);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SELECTED_URL, selectedUrl);
    }

    /**
     * View references are nulled so that a render call arriving after destruction returns early at
     * the files check.
     */
    @Override
    public void onDestroyView() {
        rows.clear();
        files = null;
        action = null;
        actionContent = null;
        actionIcon = null;
        actionLabel = null;
        progressLabel = null;
        super.onDestroyView();
    }

    public void render(Map<String, DownloadHelper.DownloadStatus> statuses) {
        if (files == null) {
            return;
        }

        // First pass: removes each row whose URL has disappeared or no longer passes includes. A
        // missing key makes get return null, and includes(null) is false.
        Iterator<Map.Entry<String, FileRow>> stalePairs = rows.entrySet().iterator();
        while (stalePairs.hasNext()) {
            Map.Entry<String, FileRow> stale = stalePairs.next();
            if (!includes(statuses.get(stale.getKey()))) {
                files.removeView(stale.getValue().view);
                stalePairs.remove();
            }
        }

        // Second pass: adds a row for each included URL that has none, in the map's iteration
        // order.
        for (Map.Entry<String, DownloadHelper.DownloadStatus> status : statuses.entrySet()) {
            String url = status.getKey();
            if (includes(status.getValue()) && !rows.containsKey(url)) {
                View view = getLayoutInflater().inflate(R.layout.item_download_variant, files, false);
                FileRow row = new FileRow(view, DownloadHelper.getFileName(url));
                // The click captures its own URL and re-renders from freshly read statuses.
                view.setOnClickListener(clicked -> {
                    selectedUrl = url;
                    render(listener().getDownloadStatuses());
                });
                rows.put(url, row);
                files.addView(view);
            }
        }

        // The selection falls back only when rows exist. With no rows the old URL is kept, so it
        // is selected again if its row returns.
        if (!rows.isEmpty() && !rows.containsKey(selectedUrl)) {
            selectedUrl = defaultSelection(statuses);
        }

        DownloadHelper.DownloadStatus selected = rows.containsKey(selectedUrl)
                ? statuses.get(selectedUrl)
                : null;
        // The active status is the selected row if it is downloading; otherwise the loop below
        // takes the first downloading row. For example, with A downloading and B failed and
        // selected, active becomes A.
        DownloadHelper.DownloadStatus active =
                selected != null && selected.state == DownloadHelper.DownloadingState.Downloading
                        ? selected
                        : null;

        for (Map.Entry<String, FileRow> row : rows.entrySet()) {
            DownloadHelper.DownloadStatus status = statuses.get(row.getKey());
            boolean selectedRow = row.getKey().equals(selectedUrl);
            row.getValue().bind(status, selectedRow);
            // status is never null here, because every remaining row key passed includes during
            // one of the two passes.
            if (active == null && status.state == DownloadHelper.DownloadingState.Downloading) {
                active = status;
            }
        }
        renderAction(selected, active);
    }

    /**
     * Picks the first downloading row. Failing that, it takes the first row not yet downloaded,
     * and failing that, the first row. For example, [A ready, B failed, C downloading] gives C; [A
     * ready, B failed] gives B; [A ready] gives A. With no rows it returns null.
     */
    private String defaultSelection(Map<String, DownloadHelper.DownloadStatus> statuses) {
        String firstPending = null;
        for (String url : rows.keySet()) {
            DownloadHelper.DownloadingState state = statuses.get(url).state;
            if (state == DownloadHelper.DownloadingState.Downloading) {
                return url;
            }
            if (firstPending == null && state != DownloadHelper.DownloadingState.Downloaded) {
                firstPending = url;
            }
        }
        if (firstPending == null && !rows.isEmpty()) {
            return rows.keySet().iterator().next();
        }
        return firstPending;
    }

    /**
     * In install-only mode only files in the Downloaded state are listed.
     */
    private boolean includes(@Nullable DownloadHelper.DownloadStatus status) {
        return status != null
                && (!installOnly || status.state == DownloadHelper.DownloadingState.Downloaded);
    }

    private void renderAction(
            @Nullable DownloadHelper.DownloadStatus selected,
            @Nullable DownloadHelper.DownloadStatus active) {
        boolean ready = selected != null && selected.state == DownloadHelper.DownloadingState.Downloaded;
        // A ready selection, or install-only mode, ignores any running download, so the button
        // offers open instead of showing progress.
        if (ready || installOnly) {
            active = null;
        }
        // Enabled only with a selection and no active download anywhere in the list. A different
        // row downloading therefore also disables the button and shows its progress.
        boolean enabled = selected != null && active == null;
        int label = ready || installOnly ? R.string.open : R.string.download;

        action.setActivated(ready);
        action.setSelected(active != null);
        action.setEnabled(enabled);
        // INVISIBLE rather than GONE keeps both views' space in the layout while they swap.
        actionContent.setVisibility(active == null ? View.VISIBLE : View.INVISIBLE);
        progressLabel.setVisibility(active == null ? View.INVISIBLE : View.VISIBLE);

        if (active != null) {
            // A negative progress means the progress is unknown and is shown as processing,
            // matching the spinner case in FileRow.
            String progress = getString(active.progress < 0
                    ? R.string.download_sheet_processing
                    : R.string.download_sheet_file_downloading);
            action.setContentDescription(progress);
            progressLabel.setText(progress);
            return;
        }

        action.setContentDescription(getText(label));
        actionLabel.setText(label);
        actionLabel.setTextColor(ContextCompat.getColor(requireContext(),
                enabled ? R.color.white : R.color.file_sheet_text));
        actionIcon.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            actionIcon.setImageResource(ready
                    ? R.drawable.ic_file_sheet_install
                    : R.drawable.layer_list_array_download);
        }
    }

    private void actOnSelection() {
        // Mirrors the enabled state that renderAction set, then re-reads the statuses in case the
        // selected URL has gone.
        if (!action.isEnabled()) {
            return;
        }
        Listener listener = listener();
        DownloadHelper.DownloadStatus status = listener.getDownloadStatuses().get(selectedUrl);
        if (status == null) {
            return;
        }
        // A downloaded file is installed. Any other state starts a download, except in
        // install-only mode.
        if (status.state == DownloadHelper.DownloadingState.Downloaded) {
            listener.installVariant(selectedUrl);
        } else if (!installOnly) {
            listener.downloadVariant(selectedUrl);
        }
    }

    private Listener listener() {
        return (Listener) requireParentFragment();
    }

    /**
     * Dragging the handle moves the whole sheet down; releasing after at least 48dp dismisses it,
     * and a shorter release springs it back.
     */
    private void enableDragToDismiss(View sheet, View handle) {
        handle.setOnTouchListener(new View.OnTouchListener() {
            private float startY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Raw screen Y is used because the handle moves with the sheet, which would shift
                // coordinates taken relative to the view. Every gesture case returns true so the
                // handle receives the rest of the stream.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        sheet.animate().cancel();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The Math.max clamp stops the sheet from being dragged above its resting
                        // position.
                        sheet.setTranslationY(Math.max(0f, event.getRawY() - startY));
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (event.getRawY() - startY >= dp(48)) {
                            dismiss();
                            return true;
                        }
                        // A short drag counts as a click for accessibility, and control then
                        // continues into the restore animation.
                        view.performClick();
                        // Fall through to restore the sheet.
                    case MotionEvent.ACTION_CANCEL:
                        // Animates back to zero over 160 ms. ACTION_DOWN cancels this animation if
                        // a new drag starts mid-way.
                        sheet.animate()
                                .translationY(0f)
                                .setDuration(160L)
                                .start();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding; for example 48dp at density 2.75 gives 132 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Caches the views of one row. The file name is set once, while bind refreshes the state on
     * every render.
     */
    private final class FileRow {
        private final View view;
        private final String name;
        private final ImageView fileIcon;
        private final TextView statusLabel;
        private final TextView percentLabel;
        private final ProgressBar progress;
        private final ProgressBar spinner;
        private final ImageView selectedMark;

        FileRow(View view, String name) {
            this.view = view;
            this.name = name;
            TextView label = view.findViewById(R.id.variantFileName);
            TextView type = view.findViewById(R.id.variantFileExtension);
            statusLabel = view.findViewById(R.id.variantFileStatus);
            percentLabel = view.findViewById(R.id.variantFilePercent);
            spinner = view.findViewById(R.id.variantFileSpinner);
            progress = view.findViewById(R.id.variantFileProgress);
            fileIcon = view.findViewById(R.id.variantFileIcon);
            selectedMark = view.findViewById(R.id.variantFileSelected);

            label.setText(name);
            int extension = name.lastIndexOf('.');
            // Shows the extension only when the dot is not the first character and the suffix, dot
            // included, is at most 10 characters. For example, "world.mcworld" gives ".mcworld",
            // while ".hidden" hides the type view.
            if (extension > 0 && name.length() - extension <= 10) {
                type.setText(name.substring(extension));
            } else {
                type.setVisibility(View.GONE);
            }
        }

        void bind(DownloadHelper.DownloadStatus status, boolean selected) {
            view.setSelected(selected);
            boolean complete = status.state == DownloadHelper.DownloadingState.Downloaded;
            boolean downloading = status.state == DownloadHelper.DownloadingState.Downloading;
            // Known progress shows the bar and the percent; a negative progress while downloading
            // shows the spinner instead.
            boolean deterministic = downloading && status.progress >= 0;

            spinner.setVisibility(downloading && !deterministic ? View.VISIBLE : View.GONE);
            statusLabel.setVisibility(deterministic ? View.GONE : View.VISIBLE);
            progress.setVisibility(deterministic ? View.VISIBLE : View.GONE);
            percentLabel.setVisibility(deterministic ? View.VISIBLE : View.GONE);
            if (deterministic) {
                progress.setProgress(status.progress);
                percentLabel.setText(getString(R.string.download_sheet_percent, status.progress));
            }

            fileIcon.setImageResource(complete
                    ? R.drawable.ic_file_sheet_document_ready
                    : R.drawable.ic_file_sheet_document);
            selectedMark.setImageResource(selected
                    ? R.drawable.ic_file_sheet_checked
                    : R.drawable.ic_file_sheet_radio);

            String text;
            switch (status.state) {
                case Downloaded:
                    text = getString(R.string.download_sheet_ready);
                    break;
                case Downloading:
                    text = deterministic
                            ? getString(R.string.download_sheet_file_progress, status.progress)
                            : getString(R.string.download_sheet_processing);
                    break;
                case Failed:
                    text = getString(R.string.download_sheet_error);
                    break;
                // Any state other than these three gets empty text, and the content description is
                // then just the name.
                default:
                    text = "";
                    break;
            }
            // For completed files with a known size, a middle dot and the short formatted size are
            // appended.
            if (status.totalBytes > 0 && complete) {
                text += " \u00b7 " + Formatter.formatShortFileSize(requireContext(), status.totalBytes);
            }
            // Downloaded and downloading rows use the accent color; the others use the secondary
            // color.
            statusLabel.setTextColor(ContextCompat.getColor(requireContext(),
                    complete || downloading
                            ? R.color.file_sheet_accent
                            : R.color.file_sheet_secondary));
            statusLabel.setText(text);
            view.setContentDescription(text.isEmpty() ? name : name + ", " + text);
        }
    }

    /**
     * Limits the sheet to four fifths of the height offered under an AT_MOST constraint; for
     * example, 2000 px allows at most 1600 px. EXACTLY and UNSPECIFIED specs pass through
     * unchanged.
     */
    public static class SheetLayout extends LinearLayout {
        public SheetLayout(Context context, AttributeSet attributes) {
            super(context, attributes);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            if (mode == MeasureSpec.AT_MOST) {
                int maximum = MeasureSpec.makeMeasureSpec(
                        MeasureSpec.getSize(heightMeasureSpec) * 4 / 5,
                        MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, maximum);
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Implemented by the parent fragment. getDownloadStatuses is read afresh on every render and
     * every button press; its keys are the URLs that render shows and passes back.
     */
    public interface Listener {
        void installVariant(String url);

        void downloadVariant(String url);

        Map<String, DownloadHelper.DownloadStatus> getDownloadStatuses();
    }
}
