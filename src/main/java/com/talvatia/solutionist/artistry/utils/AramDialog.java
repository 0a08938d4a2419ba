/*
 * Tracks one current dialog through a lazily created singleton, and registering a new dialog
 * dismisses the one it replaces.
 */
package com.talvatia.solutionist.artistry.utils;

import android.app.Dialog;

public class AramDialog {

    private static AramDialog mInstance = null;
    public Dialog mDialog = null;

    public static AramDialog getInstance() {
        if (mInstance == null)
            mInstance = new AramDialog();
        return mInstance;
    }

    private AramDialog() {

    }

    /**
     * Dismiss errors are logged and ignored, so the new dialog is stored even when closing the old
     * one throws.
     */
    public Dialog setDialog(Dialog dialog) {

        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                Log.e("DIALOG", e.toString(), e);
            }
            mDialog = null;
        }

        mDialog = dialog;

        return mDialog;
    }

    /**
     * If show() throws, the dialog is dismissed and forgotten. The argument is still returned in
     * either case.
     */
    public Dialog showDialog(Dialog dialog) {
        setDialog(dialog);

        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("DIALOG", e.toString(), e);

            if (mDialog != null) {
                try {
                    mDialog.dismiss();
                } catch (Exception ee) {
                    Log.e("DIALOG", ee.toString(), ee);
                }
            }
            mDialog = null;
        }

        return dialog;
    }
}
