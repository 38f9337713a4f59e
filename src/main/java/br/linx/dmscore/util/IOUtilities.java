package br.linx.dmscore.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import br.linx.dmscore.AppPreferences;

/**
 * Stream helpers and the app's log files, kept in the "logs" folder of the app's private files:
 * crash.log (uncaught errors), erros.log (caught exceptions) and log.txt (request trace, written
 * only while AppPreferences report_log is on). Every entry also goes to logcat.
 */
public final class IOUtilities {

    private static final String TAG = "DMSCore";
    private static final String PASTA_LOGS = "logs";
    private static final String ARQUIVO_CRASH = "crash.log";
    private static final String ARQUIVO_ERROS = "erros.log";
    private static final String ARQUIVO_LOG = "log.txt";
    private static final int TAMANHO_BUFFER = 8192;

    private IOUtilities() {
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buffer = new byte[TAMANHO_BUFFER];
        int lidos;
        while ((lidos = inputStream.read(buffer)) != -1) {
            saida.write(buffer, 0, lidos);
        }
        return saida.toByteArray();
    }

    /**
     * The whole stream as UTF-8 text.
     */
    public static String readString(InputStream inputStream) throws IOException {
        return readString(toByteArray(inputStream));
    }

    /**
     * The bytes as UTF-8 text; null gives null.
     */
    public static String readString(byte[] dados) throws IOException {
        return dados == null ? null : new String(dados, StandardCharsets.UTF_8);
    }

    /**
     * Records an uncaught error; always written.
     */
    public static void logCrash(Context context, String texto) {
        Log.e(TAG, texto);
        escrever(context, ARQUIVO_CRASH, texto);
    }

    /**
     * Records a caught exception with its stack trace; always written.
     */
    public static void logException(Context context, Throwable throwable) {
        StringWriter pilha = new StringWriter();
        throwable.printStackTrace(new PrintWriter(pilha));
        Log.e(TAG, pilha.toString());
        escrever(context, ARQUIVO_ERROS, pilha.toString());
    }

    /**
     * Traces a request or response; the file gets it only while report_log is on.
     */
    public static void logger(Context context, String mensagem) {
        Log.d(TAG, String.valueOf(mensagem));
        if (Boolean.TRUE.equals(AppPreferences.getReport_log())) {
            escrever(context, ARQUIVO_LOG, mensagem);
        }
    }

    private static synchronized void escrever(Context context, String arquivo, String texto) {
        if (context == null) {
            return;
        }
        File pasta = new File(context.getFilesDir(), PASTA_LOGS);
        if (!pasta.exists() && !pasta.mkdirs()) {
            return;
        }
        String data = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        try (FileWriter writer = new FileWriter(new File(pasta, arquivo), true)) {
            writer.write(data + " " + texto + System.lineSeparator());
        } catch (IOException e) {
            Log.e(TAG, "Falha ao gravar " + arquivo, e);
        }
    }
}
