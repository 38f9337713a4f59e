/*
 * Delivers ACRA crash reports by handing a prefilled message to whichever app handles ACTION_SEND;
 * this class sends nothing itself. send builds the body from the report fields listed in ACRA's
 * config, adds a subject and a recipient, and starts the intent, after which the user still has to
 * send the message.
 */
package linx.lib.util;

import android.content.Context;
import android.content.Intent;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
* EmailSender
* </p>
* Serviço para enviar relátorios de crash a partir do ACRA.
* </p>
* 
*/
public class EmailSender implements ReportSender {
    private final Context context;
    
    public EmailSender(Context context) {
        this.context = context;
    }
    
    /**
     * Writes one NAME=value line per field of customReportContent, in config order, between a
     * fixed header and a closing prompt under which the user can add notes. If the report holds no
     * value for a field, StringBuilder writes the text null.
     */
    private String buildBody(CrashReportData errorContent) {
        String newLine = System.getProperty("line.separator");
        ReportField[] fields = ACRA.getConfig().customReportContent();
        StringBuilder builder = new StringBuilder();
        
        builder.append("-- Mensagem gerada automaticamente.").append(newLine);
        builder.append("-- Essas informações são importantes para a análise do problema. Por favor, não as altere.").append(newLine);
        
        for (ReportField reportField : fields) {
            builder.append(reportField.toString()).append("=");
            builder.append(errorContent.get(reportField)).append(newLine);
        }
        
        builder.append("-- Fim da mensagem automática.").append(newLine).append(newLine);
        builder.append("-- Você pode escrever a partir daqui mais detalhes de como e em que momento ocorreu o problema:").append(newLine);
        
        return builder.toString();
    }

    @Override
    public void send(Context ctx, CrashReportData errorContent) throws ReportSenderException {
        String body = buildBody(errorContent);
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        // Needed because ctx may not be an Activity, and starting an activity from such a context
        // requires FLAG_ACTIVITY_NEW_TASK.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[ Linx DMS Mobile ] Relatório de Falha");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // The recipient is read from the app preferences at send time, through the ctx passed in.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { PreferenceHelper.getReportEmail(ctx) });

        ctx.startActivity(emailIntent);
    }
}
