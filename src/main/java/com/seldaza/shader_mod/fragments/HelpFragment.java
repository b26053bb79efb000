/*
 * Builds the help screen: it inflates the layout, asks for an options menu filled from the rate
 * menu resource, and rewrites two description labels as spannable text. For each label, two
 * sub-strings from resources are looked up inside the label's full string. The first label colours
 * them red and orange, and the second sets them in a bold narrow font loaded from assets. On
 * start, the hosting activity shows its toolbar back button.
 */
package com.seldaza.shader_mod.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.seldaza.shader_mod.MainActivity;
import com.seldaza.shader_mod.R;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

public class HelpFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment, so the rate
        // menu would not appear in the toolbar.
        setHasOptionsMenu(true);

        makeUITweaksForDescription1(view);
        makeUITweaksForDescription2(view);

        return view;
    }

    /**
     * The cast assumes the host is a MainActivity; any other host activity makes onStart throw
     * ClassCastException.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) requireActivity()).showBackInToolbar();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.rate_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void makeUITweaksForDescription1(View view) {
        TextView labelForEditing = view.findViewById(R.id.help_description_1);
        String labelText = getString(R.string.help_description_1);
        String coloredPart1 = getString(R.string.help_description_colored_part_1);
        String coloredPart2 = getString(R.string.help_description_colored_part_2);
        // indexOf gives only the first occurrence and returns -1 when the part is absent, for
        // example when a translated label words it differently.
        int index1 = labelText.indexOf(coloredPart1);
        int index2 = labelText.indexOf(coloredPart2);

        Spannable spannableText = new SpannableString(labelText);

        // Both parts must be found, or neither is coloured; in that case the label still gets the
        // plain text below.
        if(index1 != -1 && index2 != -1) {
            // The span end is the start plus the part's length, so a part of length 5 found at
            // index 10 covers characters 10 to 14; EXCLUSIVE_EXCLUSIVE keeps text typed at either
            // edge outside the span.
            spannableText.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    index1, index1 + coloredPart1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            spannableText.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff4e00")),
                    index2, index2 + coloredPart2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        // BufferType.SPANNABLE keeps the text as a Spannable in the TextView, so the spans set
        // above stay in effect.
        labelForEditing.setText(spannableText, TextView.BufferType.SPANNABLE);
    }

    private void makeUITweaksForDescription2(View view) {
        TextView labelForEditing = view.findViewById(R.id.help_description_2);
        String labelText = getString(R.string.help_description_2);
        String coloredPart1 = getString(R.string.help_description_2_colored_part_1);
        String coloredPart2 = getString(R.string.help_description_2_colored_part_2);
        int index1 = labelText.indexOf(coloredPart1);
        int index2 = labelText.indexOf(coloredPart2);
        // getContext returns null when the fragment is not attached; loading the font needs its
        // assets, so in that case the bold spans are skipped and only plain text is set.
        Context context = getContext();

        Spannable spannableText = new SpannableString(labelText);

        if(index1 != -1 && index2 != -1 && context != null) {
            // One typeface object serves both spans, but each range gets its own span instance.
            Typeface boldFont = TypefaceUtils.load(context.getAssets(), "fonts/Mollen-BoldNarrow.otf");
            CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(boldFont);

            spannableText.setSpan(
                    boldSpan,
                    index1, index1 + coloredPart1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            spannableText.setSpan(
                    new CalligraphyTypefaceSpan(boldFont),
                    index2, index2 + coloredPart2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        labelForEditing.setText(spannableText, TextView.BufferType.SPANNABLE);
    }
}
