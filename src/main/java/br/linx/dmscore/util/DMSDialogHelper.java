package br.linx.dmscore.util;

import android.app.AlertDialog;
import android.content.Context;

import java.util.function.Consumer;

/**
 * Plain AlertDialogs built from a Context, for places that have no FragmentManager.
 */
public final class DMSDialogHelper {

    private DMSDialogHelper() {
    }

    /**
     * A message with a single OK button that only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String mensagem, String titulo) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * A yes/no question that must be answered: "Sim" passes true to aoConfirmar, "Não" passes
     * false to aoNegar.
     */
    public static void showQuestionDialog(Context context, String mensagem, Consumer<Boolean> aoConfirmar,
                                          Consumer<Boolean> aoNegar, String titulo) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton("Sim", (dialog, which) -> {
                    dialog.dismiss();
                    aoConfirmar.accept(true);
                })
                .setNegativeButton("Não", (dialog, which) -> {
                    dialog.dismiss();
                    aoNegar.accept(false);
                })
                .show();
    }
}
