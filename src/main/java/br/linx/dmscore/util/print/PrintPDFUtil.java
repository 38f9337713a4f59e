package br.linx.dmscore.util.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

import br.linx.dmscore.util.IOUtilities;

public final class PrintPDFUtil {

    private static final String ASSINATURA_PDF = "%PDF";

    private PrintPDFUtil() {
    }

    /**
     * Checks the file before it is printed or shown and then calls resultado(valido, arquivo) on
     * the calling thread. The file is valid when it starts with "%PDF", the platform renderer
     * opens it and its first page renders at the width of raiz (the page's own width while raiz
     * is not laid out). A server error page saved as .pdf therefore fails.
     */
    public static void validPdf(Activity activity, ViewGroup raiz, File arquivo, BiFunction<Boolean, File, ?> resultado) {
        boolean valido = false;
        try {
            valido = temAssinaturaPdf(arquivo) && renderizaPrimeiraPagina(raiz, arquivo);
        } catch (IOException | RuntimeException e) {
            IOUtilities.logException(activity, e);
        }
        resultado.apply(valido, arquivo);
    }

    private static boolean temAssinaturaPdf(File arquivo) throws IOException {
        if (!arquivo.isFile()) {
            return false;
        }
        byte[] inicio = new byte[ASSINATURA_PDF.length()];
        try (InputStream in = new FileInputStream(arquivo)) {
            int lidos = in.read(inicio);
            return lidos == inicio.length && ASSINATURA_PDF.equals(new String(inicio, StandardCharsets.US_ASCII));
        }
    }

    private static boolean renderizaPrimeiraPagina(ViewGroup raiz, File arquivo) throws IOException {
        try (ParcelFileDescriptor descritor = ParcelFileDescriptor.open(arquivo, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descritor)) {
            if (renderer.getPageCount() < 1) {
                return false;
            }
            try (PdfRenderer.Page pagina = renderer.openPage(0)) {
                int largura = raiz != null && raiz.getWidth() > 0 ? raiz.getWidth() : pagina.getWidth();
                int altura = Math.max(1, largura * pagina.getHeight() / Math.max(1, pagina.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
                pagina.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                bitmap.recycle();
                return true;
            }
        }
    }
}
