package com.seldaza.shader_mod.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.adapters.ModsAdapter;
import com.seldaza.shader_mod.data.ModInfo;
import com.seldaza.shader_mod.data.source.ModsRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the mods list fragment.
 * <p>
 * It shows all available {@link ModInfo} in a recycler view and allows to show details of each mod.
 * </p>
 */
public class ModsListFragment extends Fragment {
    /**
     * fullMods holds everything from the repository. filteredMods is the list the adapter actually
     * displays, and it is refilled in place so the adapter keeps the same list reference.
     */
    private final List<ModInfo> fullMods = new ArrayList<>();
    private final List<ModInfo> filteredMods = new ArrayList<>();

    private ModsAdapter adapter;
    private TextWatcher searchWatcher;

    /**
     * This is a click listener for any of the {@link ModInfo} items that is shown in the {@link ModsListFragment} list.
     * <p>
     * When any of the mods is click, we check if we are currently inside {@link ModsListFragment} and if we are - show the details of the mod.
     * </p>
     * <p>
     * - @param itemId - {@link String} - ID of the item that was clicked.
     * </p>
     */
    private final ModsAdapter.OnClickItem listener = itemId -> {
        // The click may arrive after the view is torn down, so a null view means there is nothing
        // to navigate from.
        View view = getView();

        if (view == null || itemId == null) {
            return;
        }

        NavController navController = Navigation.findNavController(view);
        NavDestination currentDestination = navController.getCurrentDestination();

        if (currentDestination == null) {
            Toast.makeText(requireContext(), "Could not show details", Toast.LENGTH_SHORT).show();
            return;
        }

        // This check stops a second navigation, for example from a fast double tap, when the
        // details screen is already the current destination.
        if (currentDestination.getId() == R.id.modsListFragment) {
            Bundle args = new Bundle();

            // The details destination reads the mod id from the "itemId" argument key.
            args.putString("itemId", itemId);
            navController.navigate(R.id.action_modsListFragment_to_modDetailsFragment, args);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mods_list, container, false);
        // The search field is part of the activity toolbar, not this fragment's layout.
        AppCompatEditText etSearch = requireActivity().findViewById(R.id.etSearch);
        RecyclerView contentView = view.findViewById(R.id.contentView);

        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before the watcher or loadModInfos can run, because filterMods
        // calls notifyDataSetChanged on it.
        contentView.setAdapter(adapter = new ModsAdapter(filteredMods, listener));

        etSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering happens on every keystroke. The full list is always the source, so
                // deleting characters widens the result again.
                filterMods(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setHasOptionsMenu(true);
        loadModInfos();

        return view;
    }

    /**
     * The search field outlives this view, so its watcher is removed with the view; the next
     * onCreateView adds a new one.
     */
    @Override
    public void onDestroyView() {
        ((AppCompatEditText) requireActivity().findViewById(R.id.etSearch)).removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }

    /**
     * Toolbar visibility is reset each time this fragment starts, because other screens share and
     * change the same activity toolbar.
     */
    @Override
    public void onStart() {
        // Show correct toolbar actions.
        showCorrectToolbar();

        super.onStart();
    }

    private void showCorrectToolbar() {
        visibleElement(R.id.ivBurgerBtn);
        visibleElement(R.id.etSearchContainer);
        hideElement(R.id.ivBackButton);
    }

    private void visibleElement(@IdRes int elementId) {
        requireActivity().findViewById(elementId).setVisibility(View.VISIBLE);
    }

    private void hideElement(@IdRes int elementId) {
        requireActivity().findViewById(elementId).setVisibility(View.GONE);
    }

    /**
     * Method is used to load all mod infos.
     * <p>
     * If no data is received from the repository yet, then we just retry it a little later on
     * the main thread.
     * </p>
     */
    private void loadModInfos() {
        List<ModInfo> modInfos = ModsRepository.getItems();

        if (modInfos == null || modInfos.isEmpty()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::loadModInfos, 500);
            return;
        }

        this.fullMods.clear();
        this.fullMods.addAll(modInfos);

        // A null query copies the full list unchanged.
        filterMods(null);
    }

    /**
     * Rebuilds the visible list. An empty or null query shows everything. Otherwise a mod is kept
     * when its title contains the query, ignoring case, so "Sha" matches "Better Shaders". Mods
     * without a title are left out of any non-empty search.
     */
    private void filterMods(String query) {
        this.filteredMods.clear();
        if (query == null || query.isEmpty()) {
            this.filteredMods.addAll(this.fullMods);
        } else {
            for (ModInfo mod : this.fullMods) {
                String title = mod.getTitle();

                if (title == null || !title.toLowerCase().contains(query.toLowerCase())) {
                    continue;
                }

                this.filteredMods.add(mod);
            }
        }

        this.adapter.notifyDataSetChanged();
    }
}
