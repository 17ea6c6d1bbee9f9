// Stand-in for android-styled-dialogs' SimpleDialogFragment: not the real library. Shows what a subclass's
// build sets; nothing of its own.
package com.avast.android.dialogs.fragment;

import com.avast.android.dialogs.core.BaseDialogFragment;

public class SimpleDialogFragment extends BaseDialogFragment {
    @Override
    protected Builder build(Builder builder) {
        return builder;
    }
}
