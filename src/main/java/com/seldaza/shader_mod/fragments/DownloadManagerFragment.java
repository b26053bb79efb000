/*
 * Shows the user's completed downloads with open, install and delete actions, plus a menu entry
 * that clears them all. Loads, deletes and clears run on one single-thread executor with the
 * application context, then post their result to the UI thread. There, showDownloads refreshes the
 * adapter, the loading and empty views, the toolbar count and the options menu. The view fields
 * are set in onCreateView and nulled in onDestroyView, and the destroyed flag makes late
 * background results do nothing once the view is gone. The executor is shut down in onDestroy.
 */
package com.seldaza.shader_mod.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.adapters.DownloadHistoryAdapter;
import com.seldaza.shader_mod.data.DownloadHistoryItem;
import com.seldaza.shader_mod.data.source.DownloadHistoryRepository;
import com.seldaza.shader_mod.data.source.ModsRepository;
import com.seldaza.shader_mod.dialogs.MinecraftDontInstallDialog;
import com.seldaza.shader_mod.utils.DownloadedFileOpener;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManagerFragment extends Fragment {
    /**
     * One worker thread, so a delete or clear queued after a load runs after it, and their UI
     * posts arrive in that same order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private DownloadHistoryAdapter adapter;
    private View emptyView;
    private View loadingView;
    private TextView toolbarTitle;
    /**
     * Set false in onCreateView and true in onDestroyView; showDownloads checks it so a result
     * that arrives after the view is gone touches no views.
     */
    private boolean destroyed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment is never asked to build the clear-downloads menu entry.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reset here because the same fragment instance can get a new view after onDestroyView,
        // and a stale true would make showDownloads drop every result.
        destroyed = false;
        View view = inflater.inflate(R.layout.fragment_download_manager, container, false);
        emptyView = view.findViewById(R.id.downloadHistoryEmpty);
        loadingView = view.findViewById(R.id.downloadHistoryLoading);
        RecyclerView list = view.findViewById(R.id.downloadHistoryList);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Row actions go to openDetails for navigation, to openDownload for opening the saved
        // file, and to deleteDownload for removing the record.
        adapter = new DownloadHistoryAdapter(new DownloadHistoryAdapter.Listener() {
            @Override
            public void onOpenDetails(@NonNull DownloadHistoryItem item) {
                openDetails(item);
            }

            @Override
            public void onInstall(@NonNull DownloadHistoryItem item) {
                openDownload(DownloadManagerFragment.this, item.getLocalFile(), item.getFileName());
            }

            @Override
            public void onDelete(@NonNull DownloadHistoryItem item) {
                deleteDownload(item);
            }
        });
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar belongs to the activity, so this screen hides the burger and search views
        // and shows a back button that triggers the activity's back press.
        requireActivity().findViewById(R.id.ivBurgerBtn).setVisibility(View.GONE);
        requireActivity().findViewById(R.id.etSearchContainer).setVisibility(View.GONE);
        View backButton = requireActivity().findViewById(R.id.ivBackButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> requireActivity().onBackPressed());
        toolbarTitle = requireActivity().findViewById(R.id.toolbarTitle);
        toolbarTitle.setVisibility(View.VISIBLE);
        // Uses whatever count the adapter holds right now; showDownloads sets the real count after
        // each load.
        updateToolbarTitle(adapter != null ? adapter.itemCount() : 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with the spinner shown, so changes made while the screen was
        // away show up.
        loadDownloads(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.download_manager_menu, menu);
        MenuItem clearItem = menu.findItem(R.id.clear_downloads);
        if (clearItem != null) {
            // The entry is enabled only when at least one item is listed; showDownloads calls
            // invalidateOptionsMenu, so this is checked again after each list change.
            clearItem.setEnabled(adapter != null && adapter.itemCount() > 0);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem clearItem = menu.findItem(R.id.clear_downloads);
        if (clearItem != null) {
            clearItem.setEnabled(adapter != null && adapter.itemCount() > 0);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.clear_downloads) {
            // Checked again because the menu state can lag behind the list; the click is consumed
            // either way.
            if (adapter != null && adapter.itemCount() > 0) confirmClearAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadDownloads(boolean showLoading) {
        if (showLoading && loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // The application context is captured on the UI thread, because requireContext throws once
        // the fragment is detached and the worker may outlive it.
        Context appContext = requireContext().getApplicationContext();
        executor.execute(() -> {
            List<DownloadHistoryItem> items = DownloadHistoryRepository.loadCompleted(appContext);
            // Skips the UI post when the fragment has been detached, since requireActivity would
            // throw.
            if (!isAdded()) return;
            requireActivity().runOnUiThread(() -> showDownloads(items));
        });
    }

    private void showDownloads(@Nullable List<DownloadHistoryItem> items) {
        // Any of these conditions means the view was torn down between the post and this run.
        if (destroyed || adapter == null || emptyView == null || loadingView == null) return;
        adapter.submit(items == null ? Collections.emptyList() : items);
        loadingView.setVisibility(View.GONE);
        // Example: submitting an empty list gives itemCount 0, so the empty view shows and the
        // title gets a count of 0.
        emptyView.setVisibility(adapter.itemCount() == 0 ? View.VISIBLE : View.GONE);
        updateToolbarTitle(adapter.itemCount());
        requireActivity().invalidateOptionsMenu();
    }

    private void openDetails(@NonNull DownloadHistoryItem item) {
        // If the mod is no longer in ModsRepository, the user gets a toast instead of a details
        // screen.
        if (ModsRepository.getItemById(item.getItemId()) == null) {
            Toast.makeText(requireContext(), R.string.mod_no_longer_available, Toast.LENGTH_SHORT).show();
            return;
        }
        NavController navController = Navigation.findNavController(requireView());
        // Navigates only while this fragment is the current destination, so a second tap that
        // arrives after navigation has already left this screen is ignored.
        if (navController.getCurrentDestination() == null ||
                navController.getCurrentDestination().getId() != R.id.downloadManagerFragment) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("itemId", item.getItemId());
        navController.navigate(R.id.action_downloadManagerFragment_to_modDetailsFragment, arguments);
    }

    /** Opens a downloaded file in the game; the details screen opens its downloads the same way. */
    static void openDownload(@NonNull Fragment host, @NonNull File file, @NonNull String fileName) {
        DownloadedFileOpener.Result result = DownloadedFileOpener.open(
                host.requireContext(),
                file,
                fileName);
        // NoCompatibleApp shows the install dialog, any other result besides Opened shows a toast,
        // and Opened shows nothing.
        if (result == DownloadedFileOpener.Result.NoCompatibleApp) {
            new MinecraftDontInstallDialog().show(host.getChildFragmentManager(), "MinecraftDontInstallDialog");
            return;
        }
        if (result != DownloadedFileOpener.Result.Opened) {
            Toast.makeText(host.requireContext(), R.string.could_not_open_download, Toast.LENGTH_LONG).show();
        }
    }

    private void deleteDownload(@NonNull DownloadHistoryItem item) {
        // The spinner stays up until the reload after the delete reaches showDownloads.
        loadingView.setVisibility(View.VISIBLE);
        Context appContext = requireContext().getApplicationContext();
        executor.execute(() -> {
            DownloadHistoryRepository.delete(appContext, item);
            // The whole list is reloaded after the delete, so the list shown comes from the
            // repository rather than from a local edit.
            List<DownloadHistoryItem> items = DownloadHistoryRepository.loadCompleted(appContext);
            if (!isAdded()) return;
            requireActivity().runOnUiThread(() -> showDownloads(items));
        });
    }

    private void confirmClearAll() {
        showConfirmation(R.string.clear_downloads_title,
                getString(R.string.clear_downloads_message),
                R.string.clear_all,
                () -> {
                    loadingView.setVisibility(View.VISIBLE);
                    Context appContext = requireContext().getApplicationContext();
                    executor.execute(() -> {
                        // No reload after clearing; the UI is handed an empty list directly.
                        DownloadHistoryRepository.clearAll(appContext);
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> showDownloads(Collections.emptyList()));
                    });
                });
    }

    private void showConfirmation(int titleRes,
                                  @NonNull CharSequence message,
                                  int confirmRes,
                                  @NonNull Runnable onConfirm) {
        // Gives the inflated view a parent to build layout params from without attaching it;
        // inflating with a null root would leave getLayoutParams null below.
        FrameLayout host = new FrameLayout(requireContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_manager_confirmation, host, false);
        ((TextView) view.findViewById(R.id.confirmationTitle)).setText(titleRes);
        ((TextView) view.findViewById(R.id.confirmationMessage)).setText(message);
        TextView confirm = view.findViewById(R.id.confirmationAction);
        confirm.setText(confirmRes);
        if (confirmRes == R.string.clear_all) {
            // Give the "clear all" action a fixed 140dp width.
            ViewGroup.LayoutParams layout = confirm.getLayoutParams();
            // Converts dp to pixels, e.g. density 2.0 gives 280 px and density 2.75 gives 385 px.
            layout.width = Math.round(140f * getResources().getDisplayMetrics().density);
            confirm.setLayoutParams(layout);
        }

        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(view).create();
        view.findViewById(R.id.confirmationCancel).setOnClickListener(button -> dialog.dismiss());
        // The dialog is dismissed before the action runs, so the action starts with the dialog
        // already closing.
        confirm.setOnClickListener(button -> {
            dialog.dismiss();
            onConfirm.run();
        });
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog is 87% of the screen width, e.g. 1080 px gives round(939.6) = 940 px; the
            // transparent background lets the layout's own background show.
            int width = Math.round(getResources().getDisplayMetrics().widthPixels * 0.87f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.20f;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private void updateToolbarTitle(int count) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(getString(R.string.manage_files_count, count));
        }
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        // Dropping these references keeps the old view hierarchy from being held past its
        // destruction.
        adapter = null;
        emptyView = null;
        loadingView = null;
        toolbarTitle = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // shutdownNow discards queued tasks that have not started and interrupts a running one.
        executor.shutdownNow();
        super.onDestroy();
    }
}
