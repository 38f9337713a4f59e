/*
 * Copies a finished PDF into the print framework's output, from either a file or a stream given at
 * construction. onLayout builds its info from nomeTrabalho alone, so the framework sees no change
 * between layouts. onWrite then writes the whole content to the destination descriptor. A file is
 * copied in 8 KB chunks that stop on cancellation, while a stream is read into memory on the first
 * write and the cached bytes are reused on later writes.
 */
package br.linx.dmscore.util.print;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import br.linx.dmscore.util.IOUtilities;

/**
 * Hands a ready PDF to the Android print framework as it is: the pages are not re-laid out, so
 * every layout request is answered with the same document. aoTerminar (may be null) runs when the
 * print job is finished or cancelled.
 */
public class PrintPdfAdapter extends PrintDocumentAdapter {

    private final File arquivo;
    private final String nomeTrabalho;
    private final Runnable aoTerminar;
    /**
     * Set only by the stream constructor and consumed by conteudo(); stays null for the file
     * constructor.
     */
    private InputStream entrada;
    /**
     * Cached bytes of entrada, because a stream can be read only once but the framework may call
     * onWrite more than once.
     */
    private byte[] conteudo;

    public PrintPdfAdapter(File arquivo, String nomeTrabalho, Runnable aoTerminar) {
        this.arquivo = arquivo;
        this.nomeTrabalho = nomeTrabalho;
        this.aoTerminar = aoTerminar;
    }

    /**
     * The stream is read once, on the first write, and closed.
     */
    public PrintPdfAdapter(InputStream entrada, String nomeTrabalho, Runnable aoTerminar) {
        this.arquivo = null;
        this.entrada = entrada;
        this.nomeTrabalho = nomeTrabalho;
        this.aoTerminar = aoTerminar;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(nomeTrabalho + ".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // False because the output never depends on the print attributes, so the pages already
        // written stay valid.
        callback.onLayoutFinished(info, false);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (OutputStream saida = new FileOutputStream(destination.getFileDescriptor())) {
            if (arquivo != null) {
                try (InputStream in = new FileInputStream(arquivo)) {
                    copiar(in, saida, cancellationSignal);
                }
            } else {
                saida.write(conteudo());
            }
            // copiar stops quietly on cancellation, so a partly copied file is reported as
            // cancelled here rather than as finished.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // Always reports all pages, because the whole document is written whatever range
                // was requested.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (IOException e) {
            // Any read or write error is reported as a failure with its message, so the framework
            // ends the job.
            callback.onWriteFailed(e.getMessage());
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (aoTerminar != null) {
            aoTerminar.run();
        }
    }

    private byte[] conteudo() throws IOException {
        if (conteudo == null) {
            // The try closes the caller's stream after this first read; later calls return the
            // cached array.
            try (InputStream in = entrada) {
                conteudo = IOUtilities.toByteArray(in);
            }
        }
        return conteudo;
    }

    private static void copiar(InputStream in, OutputStream out, CancellationSignal cancellationSignal) throws IOException {
        byte[] buffer = new byte[8192];
        int lidos;
        // Cancellation is checked before each read, so a cancel takes effect within one 8192-byte
        // chunk.
        while (!cancellationSignal.isCanceled() && (lidos = in.read(buffer)) != -1) {
            out.write(buffer, 0, lidos);
        }
    }
}
