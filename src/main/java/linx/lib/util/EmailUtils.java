/*
 * Checks one address, or a separated list of addresses, against a simple pattern; blank input
 * counts as valid.
 */
package linx.lib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EmailUtils {
    public static final String DEFAULT_SEPARATOR = ";";

    private static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9_.%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public static boolean isValid(String email) {
        if (StringUtils.isBlank(email)) {
            return true;
        } else {
            Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email.trim());
            return matcher.find();
        }
    }

    public static boolean isValidList(String emailList) {
        return isValidList(emailList, DEFAULT_SEPARATOR);
    }

    public static boolean isValidList(String list, String separator) {
        if (StringUtils.isBlank(list)) {
            return true;
        } else if (StringUtils.isBlank(separator)) {
            return isValid(list);
        }

        // split treats the separator as a regular expression; empty entries count as valid.
        String[] emails = list.split(separator);

        for (String email : emails) {
            if (!isValid(email))
                return false;
        }

        return true;
    }
}
