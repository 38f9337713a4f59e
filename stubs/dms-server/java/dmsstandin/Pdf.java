/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * A minimal hand-written PDF: lines of text on A4 pages (Helvetica, WinAnsi), for the PDFs the
 * stand-in serves (check-in, documents).
 */
package dmsstandin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Pdf {

    private static final int LINHAS_POR_PAGINA = 60;

    private Pdf() {
    }

    /** A PDF holding the lines, in order, 60 to a page (at least one page). */
    public static byte[] of(List<String> linhas) {
        List<List<String>> paginas = new ArrayList<>();
        for (int i = 0; i < Math.max(1, linhas.size()); i += LINHAS_POR_PAGINA) {
            paginas.add(linhas.subList(Math.min(i, linhas.size()), Math.min(i + LINHAS_POR_PAGINA, linhas.size())));
        }
        int n = paginas.size();
        // Objects: 1 catalog, 2 pages, 3 font, then a page and its content per page.
        List<String> objetos = new ArrayList<>();
        objetos.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < n; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objetos.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        objetos.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < n; p++) {
            objetos.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            StringBuilder texto = new StringBuilder("BT /F1 10 Tf 40 800 Td 13 TL\n");
            for (String linha : paginas.get(p)) texto.append('(').append(escapar(linha)).append(") Tj T*\n");
            texto.append("ET");
            objetos.add("<< /Length " + texto.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + texto + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        escrever(out, "%PDF-1.4\n");
        List<Integer> posicoes = new ArrayList<>();
        for (int i = 0; i < objetos.size(); i++) {
            posicoes.add(out.size());
            escrever(out, (i + 1) + " 0 obj\n" + objetos.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tabela = new StringBuilder("xref\n0 " + (objetos.size() + 1) + "\n0000000000 65535 f \n");
        for (int pos : posicoes) tabela.append(String.format("%010d 00000 n \n", pos));
        tabela.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        escrever(out, tabela.toString());
        return out.toByteArray();
    }

    private static String escapar(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\');
            b.append(c <= 0xFF && c >= 0x20 ? c : '?');
        }
        return b.toString();
    }

    private static void escrever(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
