/*
 * Checks how ErrorHandler.handle turns a ServiceException into an alert dialog. Error 2001 only
 * shows its message, with no visible negative button. Error 7005 shows text that starts with its
 * message and offers buttons to report the problem or not.
 */
package linx.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import br.linx.dmscore.AppPreferences;
import linx.lib.util.net.ServiceException;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppPreferences.setup(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AlertDialog mostrado(Exception e) {
        ErrorHandler.handle(activity.getFragmentManager(), e);
        // The dialog goes through the fragment manager, so the main looper is idled to run that
        // pending work. Without this, getLatestDialog could return an earlier dialog or none.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String mensagem(AlertDialog dialog) {
        // Reads the dialog's body text from the platform message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void erroDeUsuarioSoAvisaEErroDeSistemaOfereceReportar() {
        AlertDialog aviso = mostrado(new ServiceException(2001, "Senha inválida"));
        assertEquals("Senha inválida", mensagem(aviso));
        // For this error the negative button may be missing or merely hidden, and either passes.
        assertTrue(aviso.getButton(DialogInterface.BUTTON_NEGATIVE) == null
                || aviso.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != android.view.View.VISIBLE);
        // Dismissed before the second error opens its own dialog.
        aviso.dismiss();

        AlertDialog problema = mostrado(new ServiceException(7005, "Falha no banco"));
        assertTrue(mensagem(problema).startsWith("Falha no banco"));
        assertEquals("Reportar o problema", problema.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Não reportar o problema", problema.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
