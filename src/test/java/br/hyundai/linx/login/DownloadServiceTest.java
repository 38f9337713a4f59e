/*
 * Runs DownloadService's onHandleIntent directly under Robolectric, with a DownloadReceiver whose
 * callback records every result code it is given. The main looper is then idled so that results
 * posted to the receiver's main-looper Handler arrive before the assertions. One test checks the
 * saved file, the progress dialog and the codes for a download that works. The other checks that a
 * failing download yields the error code alone.
 */
package br.hyundai.linx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.hyundai.linx.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void baixaOApkParaOArquivoQueNomeiaComProgresso() throws Exception {
        ProgressDialog progresso = new ProgressDialog(RuntimeEnvironment.getApplication());
        List<Integer> avisos = new ArrayList<>();
        // Each code the receiver passes on is appended to avisos in order, so the assertions can
        // check which codes came and that no other did.
        DownloadReceiver receptor = new DownloadReceiver(new Handler(Looper.getMainLooper()), progresso, (codigo, dados) -> avisos.add(codigo));
        Intent pedido = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("url", "https://downloads.example/mobile/versao05142/release/HyundaiMobile_v5.14.2.apk")
                .putExtra("receiver", receptor);
        // onHandleIntent is called like any plain method on the test thread, so the download has
        // run by the next line. Only the receiver's Handler posts are still waiting.
        Robolectric.setupService(DownloadService.class).onHandleIntent(pedido);
        // Without idling the main looper, the posts to the receiver's Handler would not run and
        // avisos would stay empty.
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects the service to save under this fixed name in the public Downloads
        // directory, not under the file name in the URL.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BravosMobile.apk");
        byte[] bytes = Files.readAllBytes(apk.toPath());
        // An APK is a ZIP archive, and ZIP data starts with the bytes 'P' 'K', so this shows real
        // archive content was written.
        assertTrue(bytes.length > 0 && bytes[0] == 'P' && bytes[1] == 'K');
        // A value of 100 means the service drove the dialog's progress to the end.
        assertEquals(100, progresso.getProgress());
        assertTrue(avisos.contains(DownloadReceiver.DOWNLOAD_CONCLUIDO) && !avisos.contains(DownloadService.PROCESS_ERROR));
    }

    /** A download the server answers with an error is reported as an error, not as finished. */
    @Test
    public void downloadComErroDoServidorAvisaOErroENaoAConclusao() {
        List<Integer> avisos = new ArrayList<>();
        DownloadReceiver receptor = new DownloadReceiver(new Handler(Looper.getMainLooper()),
                new ProgressDialog(RuntimeEnvironment.getApplication()), (codigo, dados) -> avisos.add(codigo));
        Intent pedido = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("url", "https://downloads.example/mobile/versao09999/release/HyundaiMobile_v9.9.9.apk")
                .putExtra("receiver", receptor);
        Robolectric.setupService(DownloadService.class).onHandleIntent(pedido);
        shadowOf(Looper.getMainLooper()).idle();

        // Equality with a one-element list demands exactly one code. A finished notice, or the
        // error arriving twice, fails the test.
        assertEquals(Collections.singletonList(DownloadService.PROCESS_ERROR), avisos);
    }
}
