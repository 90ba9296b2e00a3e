/*
 * Builds SweetAlert dialogs from a small set of integer type codes and wires their buttons to an
 * optional DialogEvent callback. The five-argument overload handles only RESULT, a success-style
 * dialog with a title and content text. The four-argument overload handles REQUEST, HINT and
 * PROGRESS with a title only. Each button handler notifies the callback first and then dismisses
 * the dialog. Both overloads return null for a type code they do not handle, so callers must pick
 * the overload that matches the code before calling show().
 */
package com.valmevex.syncmanager.util;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class DialogUtils {

    /**
     * These are the type codes accepted by buildDialog. RESULT is served only by the five-argument
     * overload, and the other three only by the four-argument one.
     */
    public static final int REQUEST = 0;
    public static final int HINT = 1;
    public static final int PROGRESS = 2;
    public static final int RESULT = 3;

    /**
     * These are the button callbacks. onCancel is invoked only by the REQUEST dialog's cancel
     * button, and a null event makes every button simply dismiss the dialog.
     */
    public interface DialogEvent {
        void onConfirm();
        void onCancel();
    }

    public static SweetAlertDialog buildDialog(Context context, int dialogType, String hint, String content, DialogEvent event) {
        SweetAlertDialog pDialog = null;
        switch (dialogType) {
            case RESULT:
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText(hint);
                pDialog.setContentText(content);
                pDialog.setCancelable(false);
                // pDialog is reassigned in this method, so it is not effectively final and the
                // anonymous listener cannot capture it. The listener dismisses this final copy
                // instead.
                SweetAlertDialog finalPDialog = pDialog;
                pDialog.setConfirmButton("确定", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (event != null) event.onConfirm();
                        finalPDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
        return pDialog;
    }

    public static SweetAlertDialog buildDialog(Context context, int dialogType, String hint, DialogEvent event) {
        SweetAlertDialog pDialog = null;
        switch (dialogType) {
            case REQUEST:
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText(hint);
                // The dialog is not cancelable, so the back key and outside touches do not close
                // it. The user closes it through its buttons, and those are what fire onConfirm or
                // onCancel.
                pDialog.setCancelable(false);
                SweetAlertDialog finalPDialog = pDialog;
                pDialog.setConfirmButton("确定", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (event != null) event.onConfirm();
                        finalPDialog.dismiss();
                    }
                });
                pDialog.setCancelButton("取消", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (event != null) event.onCancel();
                        finalPDialog.dismiss();
                    }
                });
                break;
            case HINT:
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText(hint);
                pDialog.setCancelable(false);
                SweetAlertDialog finalPDialog2 = pDialog;
                pDialog.setConfirmButton("确定", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (event != null) event.onConfirm();
                        finalPDialog2.dismiss();
                    }
                });
                break;
            case PROGRESS:
                // A progress dialog gets no buttons and ignores the event argument, so the caller
                // must dismiss it itself.
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText(hint);
                break;
            default:
                break;
        }
        return pDialog;
    }
}
