/*
 * Parses a service reply holding five lists of service-order categories (a general one plus
 * review, warranty, internal and external ones) and default category codes for four of them. The
 * constructor fills a list only when its key maps to a JSON array, and it stores each default code
 * as raw text. The default getters resolve a code against the matching list only when they are
 * called, so the order in which lists and defaults are read does not matter. A list stays null
 * when its key is missing or is not an array, and the matching default getter then returns null.
 */
package linx.lib.model.checkin;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaCategoriaOSResposta {

    /**
     * JSON keys read by the constructor; the general list key has no matching default key.
     */
    private static class ListaCategoriaOSRespostaKeys {
        private static final String LISTA_CATEGORIA_OS = "ListaCategoriasOS";
        private static final String LISTA_CATEGORIA_OS_REVISAO = "ListaCategoriasOSRev";
        private static final String LISTA_CATEGORIA_OS_GARANTIA = "ListaCategoriasOSGar";
        private static final String LISTA_CATEGORIA_OS_INTERNA = "ListaCategoriasOSInt";
        private static final String LISTA_CATEGORIA_OS_EXTERNA = "ListaCategoriasOSExt";
        private static final String PADRAO_CATEGORIA_OS_REVISAO = "PadraoRev";
        private static final String PADRAO_CATEGORIA_OS_GARANTIA = "PadraoGar";
        private static final String PADRAO_CATEGORIA_OS_INTERNA = "PadraoInt";
        private static final String PADRAO_CATEGORIA_OS_EXTERNA = "PadraoExt";

    }

    /**
     * Each list is null until its setter runs, while an empty JSON array gives an empty list
     * rather than null.
     */
    private List<CategoriaOS> categoriaOSList;
    private List<CategoriaOS> categoriaOSRevisaoList;
    private List<CategoriaOS> categoriaOSGarantiaList;
    private List<CategoriaOS> categoriaOSInternaList;
    private List<CategoriaOS> categoriaOSExternaList;

    /**
     * These hold the raw default codes as received, and the matching getters return a description
     * instead of these values when one is found.
     */
    private String padraoOSRevisao = null;
    private String padraoOSGarantia = null;
    private String padraoOSInterna = null;
    private String padraoOSExterna = null;

    /**
     * Every key is optional, and a list key whose value is not an array is skipped because
     * optJSONArray returns null for it. An element that fails to parse sends a JSONException out
     * of the constructor.
     */
    public ListaCategoriaOSResposta(JSONObject json) throws JSONException, ParseException {
        JSONArray array;

        if (json.has(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS)) {
            array = json.optJSONArray(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS);

            if (array != null) {
                setCategoriaOSList(array);
            }
        }

        if (json.has(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS_REVISAO)) {
            array = json.optJSONArray(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS_REVISAO);

            if (array != null) {
                setCategoriaOSRevisaoList(array);
            }
        }

        if (json.has(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS_GARANTIA)) {
            array = json.optJSONArray(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS_GARANTIA);

            if (array != null) {
                setCategoriaOSGarantiaList(array);
            }
        }

        if (json.has(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS_INTERNA)) {
            array = json.optJSONArray(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS_INTERNA);

            if (array != null) {
                setCategoriaOSInternaList(array);
            }
        }

        if (json.has(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS_EXTERNA)) {
            array = json.optJSONArray(ListaCategoriaOSRespostaKeys.LISTA_CATEGORIA_OS_EXTERNA);

            if (array != null) {
                setCategoriaOSExternaList(array);
            }
        }

        // Defaults are read with getString, so a present key whose value cannot be read as a
        // string raises JSONException instead of being skipped.
        if (json.has(ListaCategoriaOSRespostaKeys.PADRAO_CATEGORIA_OS_EXTERNA)) {
            setPadraoOSExterna(json.getString(ListaCategoriaOSRespostaKeys.PADRAO_CATEGORIA_OS_EXTERNA));
        }

        if (json.has(ListaCategoriaOSRespostaKeys.PADRAO_CATEGORIA_OS_INTERNA)) {
            setPadraoOSInterna(json.getString(ListaCategoriaOSRespostaKeys.PADRAO_CATEGORIA_OS_INTERNA));
        }

        if (json.has(ListaCategoriaOSRespostaKeys.PADRAO_CATEGORIA_OS_GARANTIA)) {
            setPadraoOSGarantia(json.getString(ListaCategoriaOSRespostaKeys.PADRAO_CATEGORIA_OS_GARANTIA));
        }

        if (json.has(ListaCategoriaOSRespostaKeys.PADRAO_CATEGORIA_OS_REVISAO)) {
            setPadraoOSRevisao(json.getString(ListaCategoriaOSRespostaKeys.PADRAO_CATEGORIA_OS_REVISAO));
        }
    }

    public List<CategoriaOS> getCategoriaOSList() {
        return categoriaOSList;
    }

    /**
     * Replaces any earlier list with a new one built in array order. An element that is not a JSON
     * object makes getJSONObject throw, and the list built up to that point stays assigned to the
     * field.
     */
    public void setCategoriaOSList(JSONArray array) throws JSONException {
        categoriaOSList = new ArrayList<CategoriaOS>();
        for (int i = 0, length = array.length(); i < length; i++) {
            categoriaOSList.add(new CategoriaOS(array.getJSONObject(i)));
        }
    }

    public List<CategoriaOS> getCategoriaOSRevisaoList() {
        return categoriaOSRevisaoList;
    }

    public void setCategoriaOSRevisaoList(JSONArray array) throws JSONException {
        categoriaOSRevisaoList = new ArrayList<CategoriaOS>();
        for (int i = 0, length = array.length(); i < length; i++) {
            categoriaOSRevisaoList.add(new CategoriaOS(array.getJSONObject(i)));
        }
    }

    public List<CategoriaOS> getCategoriaOSGarantiaList() {
        return categoriaOSGarantiaList;
    }

    public void setCategoriaOSGarantiaList(JSONArray array) throws JSONException {
        categoriaOSGarantiaList = new ArrayList<CategoriaOS>();
        for (int i = 0, length = array.length(); i < length; i++) {
            categoriaOSGarantiaList.add(new CategoriaOS(array.getJSONObject(i)));
        }
    }

    public List<CategoriaOS> getCategoriaOSInternaList() {
        return categoriaOSInternaList;
    }

    public void setCategoriaOSInternaList(JSONArray array) throws JSONException {
        categoriaOSInternaList = new ArrayList<CategoriaOS>();
        for (int i = 0, length = array.length(); i < length; i++) {
            categoriaOSInternaList.add(new CategoriaOS(array.getJSONObject(i)));
        }
    }

    public List<CategoriaOS> getCategoriaOSExternaList() {
        return categoriaOSExternaList;
    }

    public void setCategoriaOSExternaList(JSONArray array) throws JSONException {
        categoriaOSExternaList = new ArrayList<CategoriaOS>();
        for (int i = 0, length = array.length(); i < length; i++) {
            categoriaOSExternaList.add(new CategoriaOS(array.getJSONObject(i)));
        }
    }

    /**
     * Returns null when the review list is absent or the default is null, empty or whitespace.
     * Otherwise it compares the default with each category code as text, returns the first match's
     * description, and falls back to the raw code when nothing matches. For example, default "3"
     * with a list holding code 3 described as "Revisao" gives "Revisao", and default "9" with no
     * code 9 gives "9".
     */
    public String getPadraoOSRevisao() {

        if (this.categoriaOSRevisaoList != null && !StringUtils.isBlank(padraoOSRevisao)) {
            for (CategoriaOS os : this.categoriaOSRevisaoList) {
                // String.valueOf turns the code into text, so "03" does not match a code of 3.
                if (String.valueOf(os.getCategoriaOS()).equals(padraoOSRevisao)) {
                    return os.getDesCategoria();
                }
            }
            return padraoOSRevisao;
        }

        return null;
    }

    /**
     * Stores the code unchanged, so a later get returns its description, not this value, once the
     * list holds that code.
     */
    public void setPadraoOSRevisao(String padraoOSRevisao) {
        this.padraoOSRevisao = padraoOSRevisao;
    }

    /**
     * Same lookup as the review default, but against the warranty list.
     */
    public String getPadraoOSGarantia() {

        if (this.categoriaOSGarantiaList != null && !StringUtils.isBlank(padraoOSGarantia)) {
            for (CategoriaOS os : this.categoriaOSGarantiaList) {
                if (String.valueOf(os.getCategoriaOS()).equals(padraoOSGarantia)) {
                    return os.getDesCategoria();
                }
            }
            return padraoOSGarantia;
        }

        return null;
    }

    public void setPadraoOSGarantia(String padraoOSGarantia) {
        this.padraoOSGarantia = padraoOSGarantia;
    }

    /**
     * Same lookup as the review default, but against the internal list.
     */
    public String getPadraoOSInterna() {

        if (this.categoriaOSInternaList != null && !StringUtils.isBlank(padraoOSInterna)) {
            for (CategoriaOS os : this.categoriaOSInternaList) {
                if (String.valueOf(os.getCategoriaOS()).equals(padraoOSInterna)) {
                    return os.getDesCategoria();
                }
            }
            return padraoOSInterna;
        }

        return null;
    }

    public void setPadraoOSInterna(String padraoOSInterna) {
        this.padraoOSInterna = padraoOSInterna;
    }

    /**
     * Same lookup as the review default, but against the external list.
     */
    public String getPadraoOSExterna() {

        if (this.categoriaOSExternaList != null && !StringUtils.isBlank(padraoOSExterna)) {
            for (CategoriaOS os : this.categoriaOSExternaList) {
                if (String.valueOf(os.getCategoriaOS()).equals(padraoOSExterna)) {
                    return os.getDesCategoria();
                }
            }
            return padraoOSExterna;
        }

        return null;
    }

    public void setPadraoOSExterna(String padraoOSExterna) {
        this.padraoOSExterna = padraoOSExterna;
    }
}
