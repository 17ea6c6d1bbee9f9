// Stand-in for android-styled-dialogs' BaseDialogFragment: not the real library. A DialogFragment whose dialog,
// in getTheme()'s theme, shows the view that build(builder) sets and calls onShow(dialog) when shown.
package com.avast.android.dialogs.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme());
        Builder builder = build(new Builder());
        if (builder.view != null) dialog.setContentView(builder.view);
        dialog.setOnShowListener(this);
        return dialog;
    }

    protected abstract Builder build(Builder initialBuilder);

    @Override
    public void onShow(DialogInterface dialog) {
    }

    public static class Builder {
        private View view;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }
    }
}
