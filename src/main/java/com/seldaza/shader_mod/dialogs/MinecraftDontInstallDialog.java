package com.seldaza.shader_mod.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.seldaza.shader_mod.R;

/**
 * Says that the game is not installed and that no other app on the device opens the file.
 */
public final class MinecraftDontInstallDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null button listener lets the button just dismiss the dialog. All text comes from
        // resources, so the framework can recreate the dialog without arguments.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.minecraft_not_installed_title)
                .setMessage(R.string.minecraft_not_installed_message)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
