/*
 * Holds one item record (code, description, TipoItem type, unit value, quantity, total, package
 * code, flags and an optional nested alternative item) and moves it between JSON, Android Parcel
 * and several other model objects. The two JSON constructors require six keys and fill defaults
 * for the rest, while toJson writes a JSON object back under the same key names. writeToParcel and
 * the Parcel constructor must keep exactly the same field order, and the nested alternative item
 * travels through both formats recursively. getTotalItem computes its result from quantity and
 * unit value instead of returning the stored totalItem, which only toJson and the parcel use.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import br.linx.dmscore.model.solicitacao.PecasKit;
import br.linx.dmscore.model.solicitacao.ServicosKit;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSolicitacao implements Parcelable {
    /**
     * Key names shared by both JSON constructors and toJson; PPSO is written by toJson under
     * "CodigoTipoPublico", but neither JSON constructor reads that key, so ppso comes only from
     * constructor arguments or setters.
     */
    private static class ItemSolicitacaoKeys {
        public static final String CODIGO_PACOTE = "CodigoPacote";
        public static final String CODIGO_ITEM = "CodigoItem";
        public static final String DESCRICAO_ITEM = "DescricaoItem";
        public static final String TIPO_ITEM = "TipoItem";
        public static final String VALOR_UNITARIO = "ValorUnitario";
        public static final String QUANTIDADE_ITEM = "QuantidadeItem";
        public static final String TOTAL_ITEM = "TotalItem";
        public static final String CHECKED = "Checked";
        public static final String PPSO = "CodigoTipoPublico";
        public static final String NRO_LANCAMENTO = "NroLancamento";
        public static final String SITUACAO = "Situacao";
        public static final String USO_ALTERNATIVA = "UsoAlternativa";
        public static final String PECA_ALTERNATIVA = "PecaAlternativa";
        public static final String QUANTIDADE_ITEM_DISPONIVEL = "QtdDisponivel";
        public static final String CODIGO_PECA_PUBLICO = "CodigoPecaPublico";
        public static final String CODIGO_SERVICO_PUBLICO = "CodigoServicoPublico";
    }

    /**
     * Required by the Parcelable contract; readParcelable on the nested alternative item reaches
     * the Parcel constructor through this creator.
     */
    public static final Creator<ItemSolicitacao> CREATOR = new Creator<ItemSolicitacao>() {
        @Override
        public ItemSolicitacao createFromParcel(Parcel source) {
            return new ItemSolicitacao(source);
        }

        @Override
        public ItemSolicitacao[] newArray(int size) {
            return new ItemSolicitacao[size];
        }
    };

    public String codigoItem;
    public String descricaoItem;
    public TipoItem tipoItem;
    public String valorUnitario;
    public String quantidadeItem;
    /**
     * Set only by the Peca constructor and its setter; it is not carried by toJson or the parcel,
     * so it is null after either round trip.
     */
    public String quantidadeItemOriginal;
    /**
     * Stored value used by toJson and the parcel; getTotalItem ignores it and recomputes from
     * quantity and unit value.
     */
    public String totalItem;
    public String codigoPacote;
    /**
     * Reset to false by both JSON constructors and absent from toJson, so it survives only a
     * parcel round trip.
     */
    private boolean checked;
    public boolean ppso = false;
    /**
     * Defaults to 2 when the JSON has no Situacao key; constructors that never set it leave the
     * int default 0.
     */
    public int situacao;
    public int nroLancamento;
    public boolean usoAlternativa;
    /**
     * Another instance of this class, nested to any depth; the JSON constructors, toJson, the
     * parcel methods and toString all recurse into it.
     */
    public ItemSolicitacao pecaAlternativa;
    public String codigoPecaPublico;
    public String codigoServicoPublico;


    public ItemSolicitacao() {
    }

    /**
     * Parses one item from JSON. CodigoItem, DescricaoItem, TipoItem, ValorUnitario,
     * QuantidadeItem and TotalItem are required, and the first missing one throws JSONException,
     * so the partly filled object is never returned.
     */
    public ItemSolicitacao(JSONObject jsonItem)throws JSONException{
        // CodigoPacote is read again further down, where it also defaults to "" when absent, so
        // this first assignment never lasts.
        if (jsonItem.has(ItemSolicitacaoKeys.CODIGO_PACOTE)) {
            setCodigoPacote(jsonItem.getString(ItemSolicitacaoKeys.CODIGO_PACOTE));
        }
        if (jsonItem.has(ItemSolicitacaoKeys.CODIGO_ITEM)) {
            setCodigoItem(jsonItem.getString(ItemSolicitacaoKeys.CODIGO_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.CODIGO_ITEM + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.DESCRICAO_ITEM)) {
            setDescricaoItem(jsonItem.getString(ItemSolicitacaoKeys.DESCRICAO_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.DESCRICAO_ITEM + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.TIPO_ITEM)) {
            setTipoItem(jsonItem.getString(ItemSolicitacaoKeys.TIPO_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.TIPO_ITEM + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.VALOR_UNITARIO)) {
            setValorUnitario(jsonItem.getString(ItemSolicitacaoKeys.VALOR_UNITARIO));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.VALOR_UNITARIO + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.QUANTIDADE_ITEM)) {
            setQuantidadeItem(jsonItem.getString(ItemSolicitacaoKeys.QUANTIDADE_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.QUANTIDADE_ITEM + "\".");
        }
        // When present, QtdDisponivel overwrites the quantity just read, so the available quantity
        // wins; QuantidadeItem must still exist or the constructor has already thrown.
        if (jsonItem.has(ItemSolicitacaoKeys.QUANTIDADE_ITEM_DISPONIVEL)) {
	        setQuantidadeItem(jsonItem.getString(ItemSolicitacaoKeys.QUANTIDADE_ITEM_DISPONIVEL));
        }
        if (jsonItem.has(ItemSolicitacaoKeys.TOTAL_ITEM)) {
            setTotalItem(jsonItem.getString(ItemSolicitacaoKeys.TOTAL_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.TOTAL_ITEM + "\".");
        }
        // getInt throws JSONException if the value cannot be read as a number; a missing key gives
        // 0 instead.
        if (jsonItem.has(ItemSolicitacaoKeys.NRO_LANCAMENTO)) {
            setNroLancamento(jsonItem.getInt(ItemSolicitacaoKeys.NRO_LANCAMENTO));
        }else{
            setNroLancamento(0);
        }
        if (jsonItem.has(ItemSolicitacaoKeys.CODIGO_PACOTE)) {
            setCodigoPacote(jsonItem.getString(ItemSolicitacaoKeys.CODIGO_PACOTE));
        } else {
            setCodigoPacote("");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.SITUACAO)) {
            setSituacao(jsonItem.getInt(ItemSolicitacaoKeys.SITUACAO));
        } else {
            setSituacao(2);
        }
        if (jsonItem.has(ItemSolicitacaoKeys.USO_ALTERNATIVA)) {
            // Only the integer 1 counts as true; for example 0 or 2 both give false.
            setUsoAlternativa(jsonItem.getInt(ItemSolicitacaoKeys.USO_ALTERNATIVA) == 1);
        } else {
            setUsoAlternativa(false);
        }
        // optJSONObject returns null when the value is JSON null or not an object, so that case
        // yields no alternative instead of throwing. A nested object goes through this same
        // constructor, so it missing a required key fails the whole parse.
        if (jsonItem.has(ItemSolicitacaoKeys.PECA_ALTERNATIVA) && jsonItem.optJSONObject(ItemSolicitacaoKeys.PECA_ALTERNATIVA) != null) {
            setPecaAlternativa(new ItemSolicitacao(jsonItem.optJSONObject(ItemSolicitacaoKeys.PECA_ALTERNATIVA)));
        } else {
            setPecaAlternativa(null);
        }
        if(jsonItem.has(ItemSolicitacaoKeys.CODIGO_PECA_PUBLICO)){
            setCodigoPecaPublico(jsonItem.getString(ItemSolicitacaoKeys.CODIGO_PECA_PUBLICO));
        }else{
            setCodigoPecaPublico("");
        }
        if(jsonItem.has(ItemSolicitacaoKeys.CODIGO_SERVICO_PUBLICO)){
            setCodigoServicoPublico(jsonItem.getString(ItemSolicitacaoKeys.CODIGO_SERVICO_PUBLICO));
        }else{
            setCodigoServicoPublico("");
        }
        // Both flags start false after parsing, whatever the JSON holds.
        setChecked(false);
        setPpso(false);
    }

    /**
     * Quantity is formatted with Double.toString, so 2 becomes "2.0"; totalItem and codigoPacote
     * stay null.
     */
    public ItemSolicitacao(Peca p) {
        codigoItem = p.getCodigoPeca();
        descricaoItem = p.getDescricao();
        valorUnitario = p.getValorUnitario();
        quantidadeItem = Double.toString(p.getQuantidade());
        quantidadeItemOriginal = Double.toString(p.getQuantidade());
        tipoItem = TipoItem.PECA;
        codigoPecaPublico = p.getCodigoPecaPublico();
    }

    /**
     * Unlike the Peca version, quantidadeItemOriginal is left null here.
     */
    public ItemSolicitacao(Servico s) {
        codigoItem = s.getCodigoServico();
        descricaoItem = s.getDescricao();
        valorUnitario = s.getValorUnitario();
        tipoItem = TipoItem.SERVICO;
        quantidadeItem = String.valueOf(s.getQuantidadeItem());
        codigoServicoPublico = s.getCodigoServicoPublico();
    }

    /**
     * Only code, description and type are set; with quantity null getTotalItem gives "0.0", and
     * toJson writes "" for the null value, quantity and total.
     */
    public ItemSolicitacao(ModeloVeiculo modeloVeiculo) {
        codigoItem = modeloVeiculo.getCodigoModeloVeiculo();
        descricaoItem = modeloVeiculo.getDescricao();
        tipoItem = TipoItem.MODELO_VEICULO;
    }

    /**
     * The positional constructors differ only by the extra fields they accept; the type string is
     * parsed with TipoItem.fromString, and codigoPacote is assigned twice with the same argument.
     */
    public ItemSolicitacao(String codigoItem, String descricaoItem,
                           String tipoItem, String codigoPacote, String valorUnitario,
                           String quantidadeItem, String totalItem
    ) {
        super();
        this.codigoPacote = codigoPacote;
        this.codigoItem = codigoItem;
        this.descricaoItem = descricaoItem;
        this.tipoItem = TipoItem.fromString(tipoItem);
        this.codigoPacote = codigoPacote;
        this.valorUnitario = valorUnitario;
        this.quantidadeItem = quantidadeItem;
        this.totalItem = totalItem;
    }
    public ItemSolicitacao(String codigoItem, String descricaoItem,
            String tipoItem, String codigoPacote, String valorUnitario,
            String quantidadeItem, String totalItem, boolean ppso
	) {
		super();
		this.codigoPacote = codigoPacote;
		this.codigoItem = codigoItem;
		this.descricaoItem = descricaoItem;
		this.tipoItem = TipoItem.fromString(tipoItem);
		this.codigoPacote = codigoPacote;
		this.valorUnitario = valorUnitario;
		this.quantidadeItem = quantidadeItem;
		this.totalItem = totalItem;
		this.ppso = ppso;
	}

    public ItemSolicitacao(String codigoItem, String descricaoItem,
                           String tipoItem, String codigoPacote, String valorUnitario,
                           String quantidadeItem, String totalItem, boolean ppso, int situacao
    ) {
        super();
        this.codigoPacote = codigoPacote;
        this.codigoItem = codigoItem;
        this.descricaoItem = descricaoItem;
        this.tipoItem = TipoItem.fromString(tipoItem);
        this.codigoPacote = codigoPacote;
        this.valorUnitario = valorUnitario;
        this.quantidadeItem = quantidadeItem;
        this.totalItem = totalItem;
        this.ppso = ppso;
        this.situacao = situacao;
    }

    public ItemSolicitacao(String codigoItem, String descricaoItem,
                           String tipoItem, String codigoPacote, String valorUnitario,
                           String quantidadeItem, String totalItem, boolean ppso, int situacao,
                           boolean usoAlternativa
    ) {
        super();
        this.codigoPacote = codigoPacote;
        this.codigoItem = codigoItem;
        this.descricaoItem = descricaoItem;
        this.tipoItem = TipoItem.fromString(tipoItem);
        this.codigoPacote = codigoPacote;
        this.valorUnitario = valorUnitario;
        this.quantidadeItem = quantidadeItem;
        this.totalItem = totalItem;
        this.ppso = ppso;
        this.situacao = situacao;
        this.usoAlternativa = usoAlternativa;
    }

    /**
     * This variant takes the alternative item and public part code but no situacao, which
     * therefore stays 0.
     */
    public ItemSolicitacao(String codigoItem, String descricaoItem,
                           String tipoItem, String codigoPacote, String valorUnitario,
                           String quantidadeItem, String totalItem, boolean ppso, ItemSolicitacao pecaAlternativa,
                           String codigoPecaPublico
    ) {
        super();
        this.codigoPacote = codigoPacote;
        this.codigoItem = codigoItem;
        this.descricaoItem = descricaoItem;
        this.tipoItem = TipoItem.fromString(tipoItem);
        this.codigoPacote = codigoPacote;
        this.valorUnitario = valorUnitario;
        this.quantidadeItem = quantidadeItem;
        this.totalItem = totalItem;
        this.ppso = ppso;
        this.pecaAlternativa = pecaAlternativa;
        this.codigoPecaPublico = codigoPecaPublico;
    }

    /**
     * Numeric values are turned into text with toString, so their format is whatever those objects
     * produce; codigoPacote and quantidadeItemOriginal stay null.
     */
    public ItemSolicitacao(PecasKit pecasKit){
        codigoItem = pecasKit.getItemEstoque().toString();
        codigoPecaPublico = pecasKit.getItemEstoquePublico();
        descricaoItem = pecasKit.getDescricao();
        tipoItem = TipoItem.PECA;
        valorUnitario = pecasKit.getValorUnitario().toString();
        quantidadeItem = pecasKit.getQuantidade().toString();
        totalItem = pecasKit.getValorTotal().toString();
    }

    /**
     * The quantity is taken from getUnidadeTempo, so a service's quantity is its time unit value.
     */
    public ItemSolicitacao(ServicosKit servicosKit){
        codigoItem = servicosKit.getServico().toString();
        descricaoItem = servicosKit.getDescricao();
        valorUnitario = servicosKit.getValorUnitario().toString();
        tipoItem = TipoItem.SERVICO;
        totalItem = servicosKit.getValorTotal().toString();
        quantidadeItem = String.valueOf(servicosKit.getUnidadeTempo());
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCodigoItem() {
        return codigoItem;
    }

    public void setCodigoItem(String codigoItem) {
        this.codigoItem = codigoItem;
    }

    public String getDescricaoItem() {
        return descricaoItem;
    }

    public void setDescricaoItem(String descricaoItem) {
        this.descricaoItem = descricaoItem;
    }

    public TipoItem getTipoItem() {
        return tipoItem;
    }

    /**
     * The string is parsed into the enum here; toJson and writeToParcel turn it back into text
     * with type().
     */
    public void setTipoItem(String tipoItem) {
        this.tipoItem =  TipoItem.fromString(tipoItem);
    }

    public String getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(String valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public String getQuantidadeItem() {
        return quantidadeItem;
    }

    public void setQuantidadeItem(String quantidadeItem) {
        this.quantidadeItem = quantidadeItem;
    }

    public String getQuantidadeItemOriginal() {
        return quantidadeItemOriginal;
    }

    public void setQuantidadeItemOriginal(String quantidadeItemOriginal) {
        this.quantidadeItemOriginal = quantidadeItemOriginal;
    }

    /**
     * Computes quantity times unit value, accepting a comma as decimal separator in both. Example:
     * quantity "2,5" and value " 10,00" give 2.5 * 10.0 = 25.0, returned as "25.0" via
     * Double.toString. Null or empty quantity gives "0.0", and an empty unit value counts as 0.
     * When the quantity is non-empty, valorUnitario must be non-null, and non-numeric text in
     * either throws NumberFormatException.
     */
    public String getTotalItem() {
        DecimalFormat df = new DecimalFormat(".##");
        Double total = 0.0;
        if (quantidadeItem != null && !quantidadeItem.equals("")) {
            Double quantidade = Double.parseDouble(quantidadeItem.replaceAll(",", "."));
            Double valor = !valorUnitario.equals("") ? Double.parseDouble(valorUnitario.trim().replace(",", ".")) : 0;
            total = (quantidade * valor);
        }
        df.format(total);
         return total.toString();
    }

    public void setTotalItem(String totalItem) {
        this.totalItem = totalItem;
    }

    public String getCodigoPacote() {
        return codigoPacote;
    }

    public void setCodigoPacote(String codigoPacote) {
        this.codigoPacote = codigoPacote;
    }

    public int getNroLancamento() {
        return nroLancamento;
    }

    public void setNroLancamento(int nroLancamento) {
        this.nroLancamento = nroLancamento;
    }

    public void setPpso(boolean ppso) {
		this.ppso = ppso;	
	}
    public boolean getPpso(){
    	return ppso;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public int getSituacao() {
        return this.situacao;
    }

    public void setPecaAlternativa(ItemSolicitacao pecaAlternativa) {
        this.pecaAlternativa = pecaAlternativa;
    }

    public ItemSolicitacao getPecaAlternativa() {
        return this.pecaAlternativa;
    }

    public void setUsoAlternativa(boolean isUsoAlternativa) {
        this.usoAlternativa = isUsoAlternativa;
    }

    public boolean getUsoAlternativa() {
        return this.usoAlternativa;
    }


    public String getCodigoPecaPublico() {
        return codigoPecaPublico;
    }

    public void setCodigoPecaPublico(String codigoPecaPublico) {
        this.codigoPecaPublico = codigoPecaPublico;
    }

	/**
	 * Commas in value, quantity and total become dots and null strings become "". tipoItem must be
	 * non-null because type() is called on it. checked, usoAlternativa, codigoPacote and
	 * quantidadeItemOriginal are not written, and the stored totalItem is sent, not the
	 * getTotalItem result.
	 */
	public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ItemSolicitacaoKeys.CODIGO_ITEM, codigoItem);
        object.put(ItemSolicitacaoKeys.DESCRICAO_ITEM, descricaoItem);
        object.put(ItemSolicitacaoKeys.TIPO_ITEM, tipoItem.type());
        object.put(ItemSolicitacaoKeys.NRO_LANCAMENTO, nroLancamento);
        object.put(ItemSolicitacaoKeys.VALOR_UNITARIO, valorUnitario == null ? "" : String.valueOf(valorUnitario).replace(",", "."));
        object.put(ItemSolicitacaoKeys.QUANTIDADE_ITEM, quantidadeItem == null ? "" : String.valueOf(quantidadeItem).replace(",", "."));
        object.put(ItemSolicitacaoKeys.TOTAL_ITEM, totalItem == null ? "" : String.valueOf(totalItem).replace(",", "."));
        object.put(ItemSolicitacaoKeys.SITUACAO, situacao);
        // org.json's put with a null value removes the key, so with no alternative (or a null
        // public code below) the key is simply absent rather than JSON null.
        object.put(ItemSolicitacaoKeys.PECA_ALTERNATIVA, pecaAlternativa == null ? null : pecaAlternativa.toJson());
        object.put(ItemSolicitacaoKeys.PPSO, ppso);
        object.put(ItemSolicitacaoKeys.CODIGO_PECA_PUBLICO, codigoPecaPublico);
        object.put(ItemSolicitacaoKeys.CODIGO_SERVICO_PUBLICO, codigoServicoPublico);
        return object;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor read for read. codigoPacote is written
     * first and again sixth because the reader reads it twice. Booleans go as 1 or 0. When
     * codigoItem is null nothing at all is written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if(codigoItem != null ) {
	        dest.writeString(this.codigoPacote);
            dest.writeString(this.codigoItem);
            dest.writeInt(this.nroLancamento);
            dest.writeString(this.descricaoItem);
	        // tipoItem must be non-null whenever codigoItem is set, since type() is called on it.
	        dest.writeString(this.tipoItem.type());
	        dest.writeString(this.codigoPacote);
	        dest.writeString(this.valorUnitario);
	        dest.writeString(this.quantidadeItem);
	        dest.writeString(this.totalItem);
	        dest.writeInt(this.isChecked() ? 1 : 0);
	        dest.writeInt(this.ppso ? 1 : 0);
	        dest.writeInt(this.situacao);
            dest.writeInt(this.usoAlternativa ? 1 : 0);
            // writeParcelable records the class and recurses into the alternative's own
            // writeToParcel; a null alternative is written as a null marker that readParcelable
            // turns back into null.
            dest.writeParcelable(this.pecaAlternativa, flags);
            dest.writeString(this.codigoPecaPublico);
            dest.writeString(this.codigoServicoPublico);
        }
    }

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; the second codigoPacote read
	 * overwrites the first with the same value.
	 */
	public ItemSolicitacao(Parcel in) {
        setCodigoPacote(in.readString());
        setCodigoItem(in.readString());
        setNroLancamento(in.readInt());
        setDescricaoItem(in.readString());
        setTipoItem(in.readString());
        setCodigoPacote(in.readString());
        setValorUnitario(in.readString());
        setQuantidadeItem(in.readString());
        setTotalItem(in.readString());
        setChecked(in.readInt() == 1);
        setPpso(in.readInt() == 1);
        setSituacao(in.readInt());
        setUsoAlternativa(in.readInt() == 1);
        // The class loader lets readParcelable find the CREATOR of the nested item.
        setPecaAlternativa((ItemSolicitacao) in.readParcelable(ItemSolicitacao.class.getClassLoader()));
        setCodigoPecaPublico(in.readString());
        setCodigoServicoPublico(in.readString());
    }

    /**
     * Same six required keys as the single-argument JSON constructor, but QtdDisponivel,
     * NroLancamento and the public codes are not read, so nroLancamento stays 0 and both public
     * codes stay null.
     */
    public ItemSolicitacao(JSONObject jsonItem, String dataSolicitacao, boolean preferred) throws JSONException {
        if (jsonItem.has(ItemSolicitacaoKeys.CODIGO_PACOTE)) {
            setCodigoPacote(jsonItem.getString(ItemSolicitacaoKeys.CODIGO_PACOTE));
        }
        if (jsonItem.has(ItemSolicitacaoKeys.CODIGO_ITEM)) {
            setCodigoItem(jsonItem.getString(ItemSolicitacaoKeys.CODIGO_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.CODIGO_ITEM + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.DESCRICAO_ITEM)) {
            setDescricaoItem(jsonItem.getString(ItemSolicitacaoKeys.DESCRICAO_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.DESCRICAO_ITEM + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.TIPO_ITEM)) {
            setTipoItem(jsonItem.getString(ItemSolicitacaoKeys.TIPO_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.TIPO_ITEM + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.VALOR_UNITARIO)) {
            setValorUnitario(jsonItem.getString(ItemSolicitacaoKeys.VALOR_UNITARIO));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.VALOR_UNITARIO + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.QUANTIDADE_ITEM)) {
            setQuantidadeItem(jsonItem.getString(ItemSolicitacaoKeys.QUANTIDADE_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.QUANTIDADE_ITEM + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.TOTAL_ITEM)) {
            setTotalItem(jsonItem.getString(ItemSolicitacaoKeys.TOTAL_ITEM));
        }
        else {
            throw new JSONException("Missing key: " + "\""+ ItemSolicitacaoKeys.TOTAL_ITEM + "\".");
        }
        if (jsonItem.has(ItemSolicitacaoKeys.SITUACAO)) {
            setSituacao(jsonItem.getInt(ItemSolicitacaoKeys.SITUACAO));
        } else {
            setSituacao(2);
        }
        if (jsonItem.has(ItemSolicitacaoKeys.USO_ALTERNATIVA)) {
            setUsoAlternativa(jsonItem.getInt(ItemSolicitacaoKeys.USO_ALTERNATIVA) == 1);
        } else {
            setUsoAlternativa(false);
        }
        // The nested alternative is parsed with the single-argument JSON constructor, so it does
        // read QtdDisponivel, NroLancamento and the public codes.
        if (jsonItem.has(ItemSolicitacaoKeys.PECA_ALTERNATIVA) && jsonItem.optJSONObject(ItemSolicitacaoKeys.PECA_ALTERNATIVA) != null) {
            setPecaAlternativa(new ItemSolicitacao(jsonItem.optJSONObject(ItemSolicitacaoKeys.PECA_ALTERNATIVA)));
        } else {
            setPecaAlternativa(null);
        }
        // Overwrites any CodigoPacote read from the JSON, so the package code always ends up as
        // dataSolicitacao; ppso comes from the preferred argument.
        setCodigoPacote(dataSolicitacao);
        setChecked(false);
        setPpso(preferred);
    }

    /**
     * Includes the nested alternative through its own toString, so a chain of alternatives is
     * printed in full.
     */
    @Override
    public String toString() {
        return "ItemSolicitacao [codigoItem=" + codigoItem + ", descricaoItem=" + descricaoItem + ", tipoItem="
                + tipoItem + ", valorUnitario=" + valorUnitario + ", quantidadeItem=" + quantidadeItem
                + ", quantidadeItemOriginal=" + quantidadeItemOriginal + ", totalItem=" + totalItem + ", codigoPacote="
                + codigoPacote + ", checked=" + checked + ", ppso=" + ppso + ", situacao=" + situacao + ", nroLancamento="
                + nroLancamento + ", usoAlternativa=" + usoAlternativa + ", pecaAlternativa=" + pecaAlternativa + ", codigoPecaPublico="
                + codigoPecaPublico + ", codigoServicoPublico=" + codigoServicoPublico + "]";
    }

    public String getCodigoServicoPublico() {
        return codigoServicoPublico;
    }

    public void setCodigoServicoPublico(String codigoServicoPublico) {
        this.codigoServicoPublico = codigoServicoPublico;
    }
}
