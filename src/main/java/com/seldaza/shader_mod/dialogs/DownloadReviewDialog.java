/*
 * Shows a fixed prompt with three buttons that can only be closed through those buttons, never by
 * back press or an outside tap. "Later" just dismisses. "Nope" first calls
 * ReviewFlowController.disableDownloadPopup and then dismisses. "OK" dismisses and then starts
 * ReviewFlowController.requestFromUser on the main thread. When the dialog starts, its window is
 * sized to 87% of the screen width with content-wrapping height, the default window background is
 * removed and a light dim is drawn behind it.
 */
package com.seldaza.shader_mod.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.review.ReviewFlowController;

public final class DownloadReviewDialog extends DialogFragment {

    public static final String TAG = "DownloadReviewDialog";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static DownloadReviewDialog newInstance() {
        return new DownloadReviewDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocking cancel on the fragment stops back-press dismissal; the dialog built below also
        // blocks outside taps.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway FrameLayout with attachToRoot false lets the layout's root params resolve
        // without attaching the view anywhere.
        View root = getLayoutInflater().inflate(
                R.layout.dialog_download_review,
                new FrameLayout(requireContext()),
                false
        );
        Dialog dialog = new AlertDialog.Builder(requireContext())
                .setView(root)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        root.findViewById(R.id.reviewLater).setOnClickListener(view -> dismiss());
        root.findViewById(R.id.reviewNope).setOnClickListener(view -> {
            ReviewFlowController.disableDownloadPopup(requireContext());
            dismiss();
        });
        root.findViewById(R.id.reviewOk).setOnClickListener(view -> {
            // The activity is captured before dismiss so the posted request holds a reference that
            // does not depend on the fragment still being attached when it runs.
            Activity activity = requireActivity();
            dismiss();
            // Posting defers the review request to a later main-loop pass, after the dismiss call
            // has returned.
            MAIN_HANDLER.post(() -> ReviewFlowController.requestFromUser(activity));
        });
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
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen gives round(939.6) = 940 px.
        int width = Math.round(screenWidth * 0.87f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        configureDim(window);
    }

    private void configureDim(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // A dimAmount of 0.2 only has an effect once FLAG_DIM_BEHIND is added on the next line.
        params.dimAmount = 0.2f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
