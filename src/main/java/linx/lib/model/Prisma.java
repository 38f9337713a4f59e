/*
 * Builds a prism from one JSON object of a server reply. There are no setters, so the values read
 * here never change afterwards.
 */
package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prism (numbered tag hung on a vehicle) with its colour and status: "S" in use, "N" free.
 */
public class Prisma {

    private static class PrismaKeys {
        private static final String NUMERO_PRISMA = "NumeroPrisma";
        private static final String COR_PRISMA = "CorPrisma";
        private static final String STATUS = "Status";
    }

    private Integer numeroPrisma;
    private String corPrisma;
    private String status;

    public Prisma(JSONObject json) throws JSONException {
        // getInt throws JSONException when NumeroPrisma is absent or not numeric, so every built
        // prism has a number.
        this.numeroPrisma = json.getInt(PrismaKeys.NUMERO_PRISMA);
        // Absent colour or status keys become empty text instead of raising.
        this.corPrisma = json.optString(PrismaKeys.COR_PRISMA, "");
        this.status = json.optString(PrismaKeys.STATUS, "");
    }

    public Integer getNumeroPrisma() {
        return numeroPrisma;
    }

    public String getCorPrisma() {
        return corPrisma;
    }

    public String getStatus() {
        return status;
    }
}
