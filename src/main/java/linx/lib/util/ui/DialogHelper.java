/*
 * Static helpers that show the app's standard dialog fragments through a FragmentManager: OK,
 * confirm and radio alert dialogs, progress dialogs, a date picker and a number picker. Each
 * helper builds the fragment with its newInstance factory, attaches any listener, and adds it
 * under one of the fixed tags below. Progress dialogs are the only ones looked up again by tag, so
 * dismissProgressDialog closes a progress dialog added by any of the three showProgressDialog
 * overloads.
 */
package linx.lib.util.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import java.util.Date;

import linx.lib.util.net.MultiPostTask;
import linx.lib.util.net.PostTask;

public final class DialogHelper {
    /**
     * Tags under which each dialog is added to the FragmentManager; TAG_PROGRESS_DIALOG must stay
     * the same in the show and dismiss methods, because dismissProgressDialog finds the dialog by
     * it.
     */
    public static final String TAG_OK_DIALOG = "ok_dialog";
    public static final String TAG_PROGRESS_DIALOG = "progress_dialog";
    public static final String TAG_CONFIRM_DIALOG = "confirm_dialog";
    public static final String TAG_DATEPICKER_DIALOG = "datepicker_dialog";
    public static final String TAG_NUMBERPICKER_DIALOG = "numberpicker_dialog";
    public static final String RADIO_BUTTON_DIALOG_TAG = "radio_button_dialog";

    public static void showOkDialog(FragmentManager fm, String title, String message, BaseOnClickListener listener) {
        DialogFragment dialogo = AlertDialogFragment.newInstance(title, message, AlertDialogFragment.TIPO_OK, listener);
        try {
            // show() commits a fragment transaction, which throws IllegalStateException once the
            // activity has saved its state; catching and printing it means the dialog is just not
            // shown instead of crashing the caller.
            dialogo.show(fm, TAG_OK_DIALOG);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void showRadioButtonDialog(FragmentManager fm, String title, BaseOnClickListener listener, String[] itens, int defaultOptionSelected) {
        DialogFragment dialogo = AlertDialogFragment.newInstance(title, itens, listener,
                defaultOptionSelected, AlertDialogFragment.TIPO_RADIO);
        try {
            dialogo.show(fm, RADIO_BUTTON_DIALOG_TAG);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void showConfirmDialog(FragmentManager fm, String title, String message, BaseOnClickListener listenerPositivo, BaseOnClickListener listenerNegativo) {
        DialogFragment dialogo = AlertDialogFragment.newInstance(title, message, AlertDialogFragment.TIPO_CONFIRM, listenerPositivo, listenerNegativo);
        try {
            dialogo.show(fm, TAG_CONFIRM_DIALOG);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void showProgressDialog(FragmentManager fm, String message) {
        // The progress dialog is added with an explicit transaction instead of show();
        // beginTransaction runs outside the try, so only add and commit failures are caught.
        FragmentTransaction transaction = fm.beginTransaction();
        ProgressDialogFragment dialogo = ProgressDialogFragment.newInstance(message);
        try {
            transaction.add(dialogo, TAG_PROGRESS_DIALOG);
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the message-only overload, but the PostTask is handed to the fragment factory; the
     * MultiPostTask overload below differs only in the task type.
     */
    public static void showProgressDialog(FragmentManager fm, String message, PostTask task) {
        FragmentTransaction transaction = fm.beginTransaction();
        ProgressDialogFragment dialogo = ProgressDialogFragment.newInstance(message, task);
        try {
            transaction.add(dialogo, TAG_PROGRESS_DIALOG);
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void showProgressDialog(FragmentManager fm, String message, MultiPostTask task) {
        FragmentTransaction transaction = fm.beginTransaction();
        ProgressDialogFragment dialogo = ProgressDialogFragment.newInstance(message, task);
        try {
            transaction.add(dialogo, TAG_PROGRESS_DIALOG);
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void dismissProgressDialog(FragmentManager fm) {
        // The lookup returns null when no progress dialog was added under the tag, and the isAdded
        // check skips a fragment that is no longer attached, so nothing is dismissed in either
        // case.
        ProgressDialogFragment dialogo = (ProgressDialogFragment) fm.findFragmentByTag(TAG_PROGRESS_DIALOG);
        if (dialogo != null && dialogo.isAdded()) {
            try {
                dialogo.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static void showDatePickerDialog(FragmentManager fm, Date date, DatePickerFragment.DatePickerListener listener) {
        // The listener is set on the instance, not stored in the arguments bundle, so it is not
        // restored if the fragment is recreated; DatePickerFragment reports a picked date at most
        // once per instance.
        DatePickerFragment datePicker = DatePickerFragment.newInstance(date);
        datePicker.setDatePickerListener(listener);
        try {
            datePicker.show(fm, TAG_DATEPICKER_DIALOG);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void showNumberPickerFragment(String titulo,
                                                  int valorAtual,
                                                  FragmentManager fm,
                                                  NumberPickerFragment.NumberPickerListener listener) {
        // Same pattern as the date picker: the title and current value go to the factory, and the
        // listener is set afterwards on the returned instance.
        NumberPickerFragment qtdPicker = NumberPickerFragment.newInstance(titulo, valorAtual);
        qtdPicker.setNumberPickerListener(listener);
        try {
            qtdPicker.show(fm, TAG_NUMBERPICKER_DIALOG);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
