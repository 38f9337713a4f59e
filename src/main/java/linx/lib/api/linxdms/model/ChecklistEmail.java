/*
 * Builds a request body that holds one or more email addresses as a single semicolon-separated
 * string with all spaces removed.
 */
package linx.lib.api.linxdms.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChecklistEmail {

    @SerializedName("emailCliente")
    private String emailCliente;

    public ChecklistEmail(String email){
        emailCliente = email == null ? "" : email;
        // Only the plain space character is removed; tabs and other whitespace stay.
        emailCliente = emailCliente.replaceAll(" ","");
    }

    /**
     * Example: ["x ", "y"] joins to "x ;y" and ends as "x;y"; a null or empty list gives "".
     */
    public ChecklistEmail(List<String> emails){
        String textMail = "";
        if (emails != null && emails.size() > 0) {
            textMail = TextUtils.join(";", emails);
        }
        // drop a trailing separator
        textMail = textMail.endsWith(";") ? textMail.substring(0, textMail.length()-1) : textMail;
        emailCliente = textMail.replaceAll(" ","");
    }
}
