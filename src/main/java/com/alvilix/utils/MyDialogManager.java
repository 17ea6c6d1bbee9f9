/*
 * Dialog manager for the rate prompt library; it keeps the default constructor and dialog
 * creation, giving a single subclass point for dialog changes.
 */
package com.alvilix.utils;

import android.app.Dialog;
import android.content.Context;

import com.vorlonsoft.android.rate.DefaultDialogManager;
import com.vorlonsoft.android.rate.DialogOptions;
import com.vorlonsoft.android.rate.StoreOptions;

public class MyDialogManager extends DefaultDialogManager {

    public MyDialogManager(Context context, DialogOptions dialogOptions, StoreOptions storeOptions) {
        super(context, dialogOptions, storeOptions);
    }

    @Override
    public Dialog createDialog() {
        return super.createDialog();
    }
}
