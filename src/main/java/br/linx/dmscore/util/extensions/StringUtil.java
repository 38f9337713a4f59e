package br.linx.dmscore.util.extensions;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The folder that holds the file in a server path, separated by "/" or "\". For
     * "C:\PDF\123\os.pdf" this gives "123"; a path with no folder gives padrao.
     */
    public static String getDirectoryOnPath(String caminho, String padrao) {
        String[] partes = partes(caminho);
        if (partes.length < 2 || partes[partes.length - 2].isEmpty()) {
            return padrao;
        }
        return partes[partes.length - 2];
    }

    /**
     * The file name at the end of a server path, separated by "/" or "\". For
     * "C:\PDF\123\os.pdf" this gives "os.pdf"; a null path or one ending in a separator gives
     * padrao.
     */
    public static String getNameFileOnPath(String caminho, String padrao) {
        String[] partes = partes(caminho);
        if (partes.length == 0 || partes[partes.length - 1].isEmpty()) {
            return padrao;
        }
        return partes[partes.length - 1];
    }

    /**
     * Keeps only the digits, so "123.456.789-09" gives "12345678909" and
     * "12.345.678/0001-95" gives "12345678000195".
     */
    public static String limpaCgcCpf(String cgcCpf) {
        return cgcCpf.replaceAll("[^0-9]", "");
    }

    private static String[] partes(String caminho) {
        if (caminho == null || caminho.trim().isEmpty()) {
            return new String[0];
        }
        return caminho.trim().split("[/\\\\]", -1);
    }
}
