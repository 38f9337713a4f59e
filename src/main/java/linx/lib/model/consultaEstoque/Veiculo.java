/*
 * Holds one stock vehicle record and moves it between three forms: a JSON object from which it is
 * filled key by key, a JSON object it builds back, and an Android Parcel for handing it between
 * components. Dates arrive as "dd/MM/yyyy" text and are parsed to Date, and the parcel form turns
 * them back into that same text. The photo path list fotosVeiculo and the image list uriFotos are
 * kept position-aligned: filling the paths appends one empty Uri slot per path, so uriFotos must
 * exist before the paths are set. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package linx.lib.model.consultaEstoque;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality and hashing cover the identity, stock, photo and Uri fields but not the dates, uso,
 * por, servico or tipoCombustivel, so two records differing only in those compare equal.
 */
public class Veiculo implements Parcelable {
    private String codigoVeiculo;
    private String chassi;
    private int anoFabricacao;
    private int anoModelo;
    /**
     * Parsed from "dd/MM/yyyy" text, so when it comes from JSON or a parcel the time of day is
     * midnight in the default time zone.
     */
    private Date dataVenda;
    private Date dataUltServico;
    private String uso;
    private String por;
    private String servico;
    private String tipoRevisao;

    private String codigoModelo;
    private String descricaoModelo;
    private double preco;
    private int quilometragem;
    private String corExterna;
    private String codigoFilial;
    private String nomeFilial;
    private int diasEmEstoque;
    private String codigoCatalogo;
    private String descricaoBandeira;
    private String descricaoFamilia;
    private String descricaoCombustivel;
    private String placa;
    private String vagaEstoque;
    private String pedidoFabrica;
    private String novoUsado;
    private String descricaoSituacao;
    private String descricaoDisponibilidade;
    private String corDisponibilidade;

    /**
     * Null unless set; the JSON constructor fills it only when the "DescricoesOpcionais" key is
     * present.
     */
    private List<String> descricoesOpcionais;

    // Fotos
    private String fotoCapa;
    /**
     * Each entry at index n pairs with the Uri at index n of uriFotos.
     */
    private List<String> fotosVeiculo;
    private String tipoCombustivel;

    /**
     * Starts false and is not read from JSON; only the setters and the parcel constructor change
     * it.
     */
    private boolean disponivelReserva = false;
    /**
     * Never filled from JSON or from a parcel; it only holds what setUriCapa was given.
     */
    private Uri uriCapa;
    /**
     * Stays null unless the JSON carried "FotosVeiculo", the parcel constructor ran, or
     * setUriFotos was called; setFotosVeiculo appends to it and so needs it non-null.
     */
    private List<Uri> uriFotos;

    public List<Uri> getUriFotos() {
        return this.uriFotos;
    }

    public void setUriFotos(List<Uri> uriFotos) {
        this.uriFotos = uriFotos;
    }

    /**
     * Replaces an existing slot rather than adding one, so position must be below the current
     * size; after the JSON constructor the valid range matches the number of photo paths.
     */
    public void setUriFoto(int position, Uri uri) {
        this.uriFotos.set(position, uri);
    }

    /**
     * Returns null for a slot that was only reserved by setFotosVeiculo and never filled.
     */
    public Uri getUriFoto(int position) {
        return this.uriFotos.get(position);
    }

    public Uri getUriCapa() {
        return uriCapa;
    }

    public void setUriCapa(Uri uriCapa) {
        this.uriCapa = uriCapa;
    }

    /**
     * Construtor generico.
     */
    public Veiculo() {
    }

    /**
     * Leaves every other field at its default, including uriFotos as null, so setUriFotos must be
     * called before setFotosVeiculo on an object built this way.
     */
    public Veiculo(String chassi, int anoFabricacao, int anoModelo, Date dataVenda, String codigoModelo,
                   String descricaoModelo, int quilometragem, String placa) {
        this.chassi = chassi;
        this.anoFabricacao = anoFabricacao;
        this.anoModelo = anoModelo;
        this.dataVenda = dataVenda;
        this.codigoModelo = codigoModelo;
        this.descricaoModelo = descricaoModelo;
        this.quilometragem = quilometragem;
        this.placa = placa;
    }

    /**
     * Construtor para gerar o veiculo a partir de um JSONObject.
     */
    public Veiculo(JSONObject veiculo) throws JSONException, Exception {

        // Each field is set only when its key exists, so absent keys leave nulls and zeros; getInt
        // and getDouble throw JSONException when a present value cannot be read as a number.
        if (veiculo.has("CodigoVeiculo"))
            this.setCodigoVeiculo(veiculo.getString("CodigoVeiculo"));
        if (veiculo.has("Chassi"))
            this.setChassi(veiculo.getString("Chassi"));
        if (veiculo.has("AnoFabricacao"))
            this.setAnoFabricacao(veiculo.getInt("AnoFabricacao"));
        if (veiculo.has("AnoModelo"))
            this.setAnoModelo(veiculo.getInt("AnoModelo"));
        if (veiculo.has("CodigoModelo"))
            this.setCodigoModelo(veiculo.getString("CodigoModelo"));
        if (veiculo.has("DescricaoModelo"))
            this.setDescricaoModelo(veiculo.getString("DescricaoModelo"));
        if (veiculo.has("Preco"))
            this.setPreco(veiculo.getDouble("Preco"));
        if (veiculo.has("Quilometragem"))
            this.setQuilometragem(veiculo.getInt("Quilometragem"));
        if (veiculo.has("CorExterna"))
            this.setCorExterna(veiculo.getString("CorExterna"));
        if (veiculo.has("CodigoFilial"))
            this.setCodigoFilial(veiculo.getString("CodigoFilial"));
        if (veiculo.has("NomeFilial"))
            this.setNomeFilial(veiculo.getString("NomeFilial"));
        if (veiculo.has("DiasEmEstoque"))
            this.setDiasEmEstoque(veiculo.getInt("DiasEmEstoque"));
        if (veiculo.has("CodigoCatalogo"))
            this.setCodigoCatalogo(veiculo.getString("CodigoCatalogo"));
        if (veiculo.has("DescricaoBandeira"))
            this.setDescricaoBandeira(veiculo.getString("DescricaoBandeira"));
        if (veiculo.has("DescricaoFamilia"))
            this.setDescricaoFamilia(veiculo.getString("DescricaoFamilia"));
        if (veiculo.has("DescricaoCombustivel"))
            this.setDescricaoCombustivel(veiculo.getString("DescricaoCombustivel"));
        if (veiculo.has("Placa"))
            this.setPlaca(veiculo.getString("Placa"));
        if (veiculo.has("VagaEstoque"))
            this.setVagaEstoque(veiculo.getString("VagaEstoque"));
        if (veiculo.has("PedidoFabrica"))
            this.setPedidoFabrica(veiculo.getString("PedidoFabrica"));
        if (veiculo.has("NovoUsado"))
            this.setNovoUsado(veiculo.getString("NovoUsado"));
        if (veiculo.has("DescricaoSituacao"))
            this.setDescricaoSituacao(veiculo.getString("DescricaoSituacao"));
        if (veiculo.has("DescricaoDisponibilidade"))
            this.setDescricaoDisponibilidade(veiculo.getString("DescricaoDisponibilidade"));
        if (veiculo.has("CorDisponibilidade"))
            this.setCorDisponibilidade(veiculo.getString("CorDisponibilidade"));
        if (veiculo.has("DescricoesOpcionais"))
            this.setDescricoesOpcionais(veiculo.getJSONArray("DescricoesOpcionais"));
        if (veiculo.has("FotoCapa"))
            this.setFotoCapa(veiculo.getString("FotoCapa"));
        // uriFotos must exist before setFotosVeiculo runs, because that setter appends one null
        // slot per photo path. With three paths, uriFotos ends as [null, null, null].
        if (veiculo.has("FotosVeiculo")){
            // When the key is missing, uriFotos is left null.
            this.uriFotos = new ArrayList<Uri>();
            this.setFotosVeiculo(veiculo.getJSONArray("FotosVeiculo"));
        }
        // A value that does not parse as "dd/MM/yyyy" makes this constructor throw, and the object
        // is then never created. Parsing is lenient, so "31/02/2021" rolls over to 3 March 2021.
        if (veiculo.has("DataVenda"))
            this.setDataVenda(veiculo.getString("DataVenda"));
        // Unlike DataVenda, an empty string here is skipped and leaves the date null.
        if (veiculo.has("DataUltServico"))
            this.setDataUltServico(veiculo.getString("DataUltServico"));
        if (veiculo.has("Uso"))
            this.setUso(veiculo.getString("Uso"));
        if (veiculo.has("Por"))
            this.setPor(veiculo.getString("Por"));
        if (veiculo.has("Servico"))
            this.setServico(veiculo.getString("Servico"));
        if (veiculo.has("TipoCombustivel"))
            this.setTipoCombustivel(veiculo.getString("TipoCombustivel"));
    }

    /**
     * Este metodo tranforma o Veiculo em JSONObject
     *
     * @return JSONObject
     */
    public JSONObject toJsonObject() throws JSONException {

        // Android's JSONObject.put drops the key when the value is null, so null String fields end
        // up absent from the result instead of holding JSON null.
        JSONObject jsonVeiculo = new JSONObject();

        // Left null on purpose as the marker for "no photos": putting null below removes the key
        // instead of writing an array.
        JSONArray jsonListaFotos = null;
        // Starts as an empty array, so "DescricoesOpcionais" is always written, as [] when there
        // are no optionals.
        JSONArray jsonListaOpcionais = new JSONArray();

        jsonVeiculo.put("Chassi", this.getChassi());
        jsonVeiculo.put("AnoFabricacao", this.getAnoFabricacao());
        jsonVeiculo.put("AnoModelo", this.getAnoModelo());
        jsonVeiculo.put("CodigoModelo", this.getCodigoModelo());
        jsonVeiculo.put("DescricaoModelo", this.getDescricaoModelo());
        jsonVeiculo.put("Preco", this.getPreco());
        jsonVeiculo.put("Quilometragem", this.getQuilometragem());
        jsonVeiculo.put("CorExterna", this.getCorExterna());
        jsonVeiculo.put("CodigoFilial", this.getCodigoFilial());
        jsonVeiculo.put("NomeFilial", this.getNomeFilial());
        jsonVeiculo.put("DiasEmEstoque", this.getDiasEmEstoque());
        jsonVeiculo.put("CodigoCatalogo", this.getCodigoCatalogo());
        jsonVeiculo.put("DescricaoBandeira", this.getDescricaoBandeira());
        jsonVeiculo.put("DescricaoFamilia", this.getDescricaoFamilia());
        jsonVeiculo.put("DescricaoCombustivel", this.getDescricaoCombustivel());
        jsonVeiculo.put("Placa", this.getPlaca());
        jsonVeiculo.put("VagaEstoque", this.getVagaEstoque());
        jsonVeiculo.put("PedidoFabrica", this.getPedidoFabrica());
        jsonVeiculo.put("NovoUsado", this.getNovoUsado());
        jsonVeiculo.put("DescricaoSituacao", this.getDescricaoSituacao());
        jsonVeiculo.put("DescricaoDisponibilidade", this.getDescricaoDisponibilidade());
        jsonVeiculo.put("CorDisponibilidade", this.getCorDisponibilidade());
        jsonVeiculo.put("FotoCapa", this.getFotoCapa());

        // The list is copied element by element into a new JSONArray; the elements are already
        // strings.
        if(this.getDescricoesOpcionais() != null){
            jsonListaOpcionais = new JSONArray();
            for (int i = 0; i < this.getDescricoesOpcionais().size(); i++) {
                jsonListaOpcionais.put(this.getDescricoesOpcionais().get(i).toString());
            }
        }

        // No CodigoVeiculo key is written here, although the JSON constructor reads one.
        jsonVeiculo.put("DescricoesOpcionais", jsonListaOpcionais);

        if(this.getFotosVeiculo() != null){
            jsonListaFotos = new JSONArray();
            for (int i = 0; i < this.getFotosVeiculo().size(); i++) {
                jsonListaFotos.put(this.getFotosVeiculo().get(i).toString());
            }
        }

        // When fotosVeiculo is null the key is omitted. Compare this with the optionals, which are
        // always present.
        jsonVeiculo.put("FotosVeiculo", jsonListaFotos);

        // The Date object is stored as it is, not formatted as "dd/MM/yyyy". A null date leaves
        // the key out.
        jsonVeiculo.put("DataVenda", this.getDataVenda());
        jsonVeiculo.put("dataUltServico", this.getDataUltServico());
        jsonVeiculo.put("Uso", this.getUso());
        jsonVeiculo.put("Por", this.getPor());
        jsonVeiculo.put("Servico", this.getServico());
        jsonVeiculo.put("TipoCombustivel", this.getTipoCombustivel());

        return jsonVeiculo;
    }

    /**
     * Yields null for a null date so the parcel can hold null. The parcel constructor relies on
     * that: parsing the null throws, the exception is swallowed, and the date stays null. A date
     * such as 5 March 2021 at 14:30 is written as "05/03/2021", so the time of day is lost in the
     * round trip.
     */
    private static String formatarData(Date data) {
        return data == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(data);
    }

    /**
     * getString turns every element into text, so numbers in the array become their string form.
     */
    private void setFotosVeiculo(JSONArray arrayFotos) throws JSONException {

        List<String> fotos = new ArrayList<>();

        for (int i = 0; i < arrayFotos.length(); i++) {
            fotos.add(arrayFotos.getString(i));
        }
        this.setFotosVeiculo(fotos);
    }

    /**
     * Builds a fresh list each time, so the object never shares the JSONArray's storage.
     */
    private void setDescricoesOpcionais(JSONArray arrayOpcionais) throws JSONException {

        List<String> opcionais = new ArrayList<>();

        for (int i = 0; i < arrayOpcionais.length(); i++) {
            opcionais.add(arrayOpcionais.getString(i));
        }

        this.setDescricoesOpcionais(opcionais);
    }

    public String getCodigoVeiculo() {
        return codigoVeiculo;
    }

    public String getChassi() {
        return chassi;
    }

    public int getAnoFabricacao() {
        return anoFabricacao;
    }

    public int getAnoModelo() {
        return anoModelo;
    }

    public String getCodigoModelo() {
        return codigoModelo;
    }

    public String getDescricaoModelo() {
        return descricaoModelo;
    }

    public double getPreco() {
        return preco;
    }

    public int getQuilometragem() {
        return quilometragem;
    }

    public String getCorExterna() {
        return corExterna;
    }

    public String getNomeFilial() {
        return nomeFilial;
    }

    public int getDiasEmEstoque() {
        return diasEmEstoque;
    }

    public String getCodigoCatalogo() {
        return codigoCatalogo;
    }

    public String getDescricaoBandeira() {
        return descricaoBandeira;
    }

    public String getDescricaoFamilia() {
        return descricaoFamilia;
    }

    public String getDescricaoCombustivel() {
        return descricaoCombustivel;
    }

    public String getPlaca() {
        return placa;
    }

    public String getVagaEstoque() {
        return vagaEstoque;
    }

    public String getDescricaoSituacao() {
        return descricaoSituacao;
    }

    public String getDescricaoDisponibilidade() {
        return descricaoDisponibilidade;
    }

    public List<String> getDescricoesOpcionais() {
        return descricoesOpcionais;
    }

    public List<String> getFotosVeiculo() {
        return fotosVeiculo;
    }

    public void setCodigoVeiculo(String codigoVeiculo) {
        this.codigoVeiculo = codigoVeiculo;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public void setAnoFabricacao(int anoFabricacao) {
        this.anoFabricacao = anoFabricacao;
    }

    public void setAnoModelo(int anoModelo) {
        this.anoModelo = anoModelo;
    }

    public void setCodigoModelo(String codigoModelo) {
        this.codigoModelo = codigoModelo;
    }

    public void setDescricaoModelo(String descricaoModelo) {
        this.descricaoModelo = descricaoModelo;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public void setQuilometragem(int quilometragem) {
        this.quilometragem = quilometragem;
    }

    public void setCorExterna(String corExterna) {
        this.corExterna = corExterna;
    }

    public void setNomeFilial(String nomeFilial) {
        this.nomeFilial = nomeFilial;
    }

    public void setDiasEmEstoque(int diasEmEstoque) {
        this.diasEmEstoque = diasEmEstoque;
    }

    public void setCodigoCatalogo(String codigoCatalogo) {
        this.codigoCatalogo = codigoCatalogo;
    }

    public void setDescricaoBandeira(String descricaoBandeira) {
        this.descricaoBandeira = descricaoBandeira;
    }

    public void setDescricaoFamilia(String descricaoFamilia) {
        this.descricaoFamilia = descricaoFamilia;
    }

    public void setDescricaoCombustivel(String descricaoCombustivel) {
        this.descricaoCombustivel = descricaoCombustivel;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setVagaEstoque(String vagaEstoque) {
        this.vagaEstoque = vagaEstoque;
    }

    public void setDescricaoSituacao(String descricaoSituacao) {
        this.descricaoSituacao = descricaoSituacao;
    }

    public void setDescricaoDisponibilidade(String descricaoDisponibilidade) {
        this.descricaoDisponibilidade = descricaoDisponibilidade;
    }

    public void setDescricoesOpcionais(List<String> descricoesOpcionais) {
        this.descricoesOpcionais = descricoesOpcionais;
    }

    /**
     * Appends rather than resets: calling this twice with two paths each time leaves uriFotos with
     * four slots while fotosVeiculo has two. A null list throws here, and so does a null uriFotos.
     */
    public void setFotosVeiculo(List<String> fotosVeiculo) {
        this.fotosVeiculo = fotosVeiculo;
        // Grows uriFotos by one null slot per path, so each path gets an empty Uri slot to be
        // filled later through setUriFoto.
        for(int i = 0; i < this.fotosVeiculo.size(); i++){
            this.uriFotos.add(null);
        }
    }

    public String getFotoCapa() {
        return fotoCapa;
    }
    public void setFotoCapa(String fotoCapa) {
        this.fotoCapa = fotoCapa;
    }

    public String getPedidoFabrica() {
        return pedidoFabrica;
    }
    public void setPedidoFabrica(String pedidoFabrica) {
        this.pedidoFabrica = pedidoFabrica;
    }

    public String getNovoUsado() {
        return novoUsado;
    }

    public boolean isDisponivelReserva() {
        return disponivelReserva;
    }

    public void setDisponivelReserva(boolean disponivelReserva) {
        this.disponivelReserva = disponivelReserva;
    }

    public void setNovoUsado(String novoUsado) {
        this.novoUsado = novoUsado;
    }

    /**
     * Only exactly 1 means true; 0, 2 or -1 all give false. This matches the 1/0 that
     * writeToParcel writes.
     */
    public void setDisponivelReservaInt(int disponivelReserva) {
        if (disponivelReserva == 1) {
            this.setDisponivelReserva(true);
        } else {
            this.setDisponivelReserva(false);
        }
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public Date getDataVenda() {
        return dataVenda;
    }

    public void setDataVenda(Date dataVenda) {
        this.dataVenda = dataVenda;
    }

    /**
     * A new formatter is created on each call. Null input throws NullPointerException, and text
     * that is not "dd/MM/yyyy" throws ParseException; the parse is lenient about out-of-range days
     * and months.
     */
    public void setDataVenda(String dataVenda) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        this.dataVenda = formatter.parse(dataVenda);
    }

    public Date getDataUltServico() {
        return dataUltServico;
    }

    public void setDataUltServico(Date dataUltServico) {
        this.dataUltServico = dataUltServico;
    }

    /**
     * Null or empty text is ignored and keeps whatever date was already set; other text is parsed
     * exactly as in setDataVenda, with the same exceptions.
     */
    public void setDataUltServico(String dataUltServico) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        if (dataUltServico != null && !dataUltServico.isEmpty()) {
            this.dataUltServico = formatter.parse(dataUltServico);
        }
    }

    public String getUso() {
        return uso;
    }

    public void setUso(String uso) {
        this.uso = uso;
    }

    public String getPor() {
        return por;
    }

    public void setPor(String por) {
        this.por = por;
    }

    public String getServico() {
        return servico;
    }

    public void setServico(String servico) {
        this.servico = servico;
    }

    public String getTipoCombustivel() {
        return tipoCombustivel;
    }

    public void setTipoCombustivel(String tipoCombustivel) {
        this.tipoCombustivel = tipoCombustivel;
    }

    /* Parcelable */
    public Veiculo(Parcel parcel) {
        // Reads happen in exactly the order writeToParcel writes: each read takes the next value
        // in sequence, so adding, removing or reordering a field on one side only shifts every
        // later field.
        this.setCodigoVeiculo(parcel.readString());
        this.setChassi(parcel.readString());
        this.setAnoFabricacao(parcel.readInt());
        this.setAnoModelo(parcel.readInt());
        this.setCodigoModelo(parcel.readString());
        this.setDescricaoModelo(parcel.readString());
        this.setPreco(parcel.readDouble());
        this.setQuilometragem(parcel.readInt());
        this.setCorExterna(parcel.readString());
        this.setCodigoFilial(parcel.readString());
        this.setNomeFilial(parcel.readString());
        this.setDiasEmEstoque(parcel.readInt());
        this.setCodigoCatalogo(parcel.readString());
        this.setDescricaoBandeira(parcel.readString());
        this.setDescricaoFamilia(parcel.readString());
        this.setDescricaoCombustivel(parcel.readString());
        this.setPlaca(parcel.readString());
        this.setVagaEstoque(parcel.readString());
        this.setPedidoFabrica(parcel.readString());
        this.setNovoUsado(parcel.readString());
        this.setDescricaoSituacao(parcel.readString());
        this.setDescricaoDisponibilidade(parcel.readString());
        this.setCorDisponibilidade(parcel.readString());
        // The lists are created empty first because readList appends into an existing list rather
        // than returning one.
        this.descricoesOpcionais = new ArrayList<>();
        parcel.readList(this.descricoesOpcionais, null);
        this.setFotoCapa(parcel.readString());
        this.fotosVeiculo = new ArrayList<>();
        parcel.readList(this.fotosVeiculo, null);
        // uriCapa is not among the parcelled values, so an object rebuilt here has uriCapa null.
        this.uriFotos = new ArrayList<>();
        parcel.readList(this.uriFotos, null);
        // Reads the 1 or 0 that writeToParcel stored for disponivelReserva.
        this.setDisponivelReservaInt(parcel.readInt());

        // A null date was written as a null string. setDataVenda then throws, and the empty catch
        // keeps dataVenda null instead of failing the whole read.
        try {
            this.setDataVenda(parcel.readString());
        } catch (Exception e) {

        }
        // setDataUltServico already skips null, so the catch is needed only when the stored text
        // fails to parse.
        try {
            this.setDataUltServico(parcel.readString());
        } catch (Exception e) {

        }

        this.setUso(parcel.readString());
        this.setPor(parcel.readString());
        this.setServico(parcel.readString());
        this.setTipoCombustivel(parcel.readString());
    }

    /**
     * Zero tells Android the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, and the write order here is the read order of the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.codigoVeiculo);
        parcel.writeString(this.chassi);
        parcel.writeInt(this.anoFabricacao);
        parcel.writeInt(this.anoModelo);
        parcel.writeString(this.codigoModelo);
        parcel.writeString(this.descricaoModelo);
        parcel.writeDouble(this.preco);
        parcel.writeInt(this.quilometragem);
        parcel.writeString(this.corExterna);
        parcel.writeString(this.codigoFilial);
        parcel.writeString(this.nomeFilial);
        parcel.writeInt(this.diasEmEstoque);
        parcel.writeString(this.codigoCatalogo);
        parcel.writeString(this.descricaoBandeira);
        parcel.writeString(this.descricaoFamilia);
        parcel.writeString(this.descricaoCombustivel);
        parcel.writeString(this.placa);
        parcel.writeString(this.vagaEstoque);
        parcel.writeString(this.pedidoFabrica);
        parcel.writeString(this.novoUsado);
        parcel.writeString(this.descricaoSituacao);
        parcel.writeString(this.descricaoDisponibilidade);
        parcel.writeString(this.corDisponibilidade);
        parcel.writeList(this.descricoesOpcionais);
        parcel.writeString(this.fotoCapa);
        parcel.writeList(this.fotosVeiculo);
        // uriFotos is written right after fotosVeiculo, so both lists come back with the same
        // positions.
        parcel.writeList(this.uriFotos);
        parcel.writeInt(this.disponivelReserva ? 1 : 0);

        // Dates go through formatarData as "dd/MM/yyyy" strings, or null, rather than as epoch
        // numbers.
        parcel.writeString(formatarData(this.dataVenda));
        parcel.writeString(formatarData(this.dataUltServico));
        parcel.writeString(this.uso);
        parcel.writeString(this.por);
        parcel.writeString(this.servico);
        parcel.writeString(this.tipoCombustivel);
    }

    /* Parcelable */
    public static final Parcelable.Creator<Veiculo> CREATOR = new Parcelable.Creator<Veiculo>() {
        // Android calls this through the public CREATOR field to rebuild a Veiculo from a parcel.
        public Veiculo createFromParcel(final Parcel parcel) {
            return new Veiculo(parcel);
        }

        // Returns an array of nulls of the requested size, which Android fills itself.
        public Veiculo[] newArray(final int size) {
            return new Veiculo[size];
        }
    };

    public String getCorDisponibilidade() {
        return corDisponibilidade;
    }

    public void setCorDisponibilidade(String corDisponibilidade) {
        this.corDisponibilidade = corDisponibilidade;
    }

    /**
     * Hashes exactly the fields equals compares, so equal objects give equal hashes, while the
     * dates, uso, por, servico and tipoCombustivel do not affect the value.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + anoFabricacao;
        result = prime * result + anoModelo;
        result = prime * result + ((chassi == null) ? 0 : chassi.hashCode());
        result = prime * result + ((codigoCatalogo == null) ? 0 : codigoCatalogo.hashCode());
        result = prime * result + ((codigoFilial == null) ? 0 : codigoFilial.hashCode());
        result = prime * result + ((codigoModelo == null) ? 0 : codigoModelo.hashCode());
        result = prime * result + ((codigoVeiculo == null) ? 0 : codigoVeiculo.hashCode());
        result = prime * result + ((corDisponibilidade == null) ? 0 : corDisponibilidade.hashCode());
        result = prime * result + ((corExterna == null) ? 0 : corExterna.hashCode());
        result = prime * result + ((descricaoBandeira == null) ? 0 : descricaoBandeira.hashCode());
        result = prime * result + ((descricaoCombustivel == null) ? 0 : descricaoCombustivel.hashCode());
        result = prime * result
                + ((descricaoDisponibilidade == null) ? 0 : descricaoDisponibilidade.hashCode());
        result = prime * result + ((descricaoFamilia == null) ? 0 : descricaoFamilia.hashCode());
        result = prime * result + ((descricaoModelo == null) ? 0 : descricaoModelo.hashCode());
        result = prime * result + ((descricaoSituacao == null) ? 0 : descricaoSituacao.hashCode());
        result = prime * result
                + ((descricoesOpcionais == null) ? 0 : descricoesOpcionais.hashCode());
        result = prime * result + diasEmEstoque;
        // The constants 1231 and 1237 are the ones Boolean.hashCode uses for true and false.
        result = prime * result + (disponivelReserva ? 1231 : 1237);
        // Mapping "null" to 0 keeps this in step with equals, which treats "null" and "" as equal:
        // "".hashCode() is also 0, so both give the same contribution.
        result = prime * result + ((fotoCapa == null || fotoCapa.equals("null")) ? 0 : fotoCapa.hashCode());
        result = prime * result + ((fotosVeiculo == null) ? 0 : fotosVeiculo.hashCode());
        result = prime * result + ((nomeFilial == null) ? 0 : nomeFilial.hashCode());
        result = prime * result + ((novoUsado == null) ? 0 : novoUsado.hashCode());
        result = prime * result + ((pedidoFabrica == null) ? 0 : pedidoFabrica.hashCode());
        result = prime * result + ((placa == null) ? 0 : placa.hashCode());
        long temp;
        // The 64 bits of the price are folded into 32 by XOR-ing the high half into the low half,
        // the same way Double.hashCode works.
        temp = Double.doubleToLongBits(preco);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + quilometragem;
        result = prime * result + ((uriCapa == null) ? 0 : uriCapa.hashCode());
        result = prime * result + ((uriFotos == null) ? 0 : uriFotos.hashCode());
        result = prime * result + ((vagaEstoque == null) ? 0 : vagaEstoque.hashCode());
        return result;
    }

    /**
     * Treats the literal text "null" as equal to the empty string, which getString yields for a
     * JSON null. For example, "null" vs "" is true, and "null" vs "null" is true. A Java null is
     * equal only to another Java null.
     */
    private boolean equalsNull(String string1, String string2) {
        String newStr1 = "null".equals(string1) ? "" : string1;
        String newStr2 = "null".equals(string2) ? "" : string2;
        return newStr1 == null ? newStr2 == null : newStr1.equals(newStr2);
    }

    /**
     * Fields are checked one by one and the first difference returns false. Null-safe comparisons
     * make two null fields count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses the exact runtime class, so an instance of a subclass is never equal to a plain
        // Veiculo.
        if (getClass() != obj.getClass())
            return false;
        Veiculo other = (Veiculo) obj;
        if (anoFabricacao != other.anoFabricacao)
            return false;
        if (anoModelo != other.anoModelo)
            return false;
        if (chassi == null) {
            if (other.chassi != null) return false;
        } else if (!chassi.equals(other.chassi)) return false;
        if (codigoCatalogo == null) {
            if (other.codigoCatalogo != null) return false;
        } else if (!codigoCatalogo.equals(other.codigoCatalogo)) return false;
        if (codigoFilial == null) {
            if (other.codigoFilial != null) return false;
        } else if (!codigoFilial.equals(other.codigoFilial)) return false;
        if (codigoModelo == null) {
            if (other.codigoModelo != null) return false;
        } else if (!codigoModelo.equals(other.codigoModelo)) return false;
        if (codigoVeiculo == null) {
            if (other.codigoVeiculo != null) return false;
        } else if (!codigoVeiculo.equals(other.codigoVeiculo)) return false;
        if (corDisponibilidade == null) {
            if (other.corDisponibilidade != null) return false;
        } else if (!corDisponibilidade.equals(other.corDisponibilidade)) return false;
        if (corExterna == null) {
            if (other.corExterna != null) return false;
        } else if (!corExterna.equals(other.corExterna)) return false;
        if (descricaoBandeira == null) {
            if (other.descricaoBandeira != null) return false;
        } else if (!descricaoBandeira.equals(other.descricaoBandeira)) return false;
        if (descricaoCombustivel == null) {
            if (other.descricaoCombustivel != null) return false;
        } else if (!descricaoCombustivel.equals(other.descricaoCombustivel)) return false;
        if (descricaoDisponibilidade == null) {
            if (other.descricaoDisponibilidade != null) return false;
        } else if (!descricaoDisponibilidade.equals(other.descricaoDisponibilidade)) return false;
        if (descricaoFamilia == null) {
            if (other.descricaoFamilia != null) return false;
        } else if (!descricaoFamilia.equals(other.descricaoFamilia)) return false;
        if (descricaoModelo == null) {
            if (other.descricaoModelo != null) return false;
        } else if (!descricaoModelo.equals(other.descricaoModelo)) return false;
        if (descricaoSituacao == null) {
            if (other.descricaoSituacao != null) return false;
        } else if (!descricaoSituacao.equals(other.descricaoSituacao)) return false;
        if (descricoesOpcionais == null) {
            if (other.descricoesOpcionais != null) return false;
        } else if (!descricoesOpcionais.equals(other.descricoesOpcionais)) return false;
        if (diasEmEstoque != other.diasEmEstoque)
            return false;
        if (disponivelReserva != other.disponivelReserva)
            return false;

        // fotoCapa is the only field compared through equalsNull, so a cover photo of "null" from
        // JSON matches one that is an empty string.
        String foto1 = this.fotoCapa;
        String foto2 = other.fotoCapa;
        if (!this.equalsNull(foto1, foto2))
            return false;

        if (fotosVeiculo == null) {
            if (other.fotosVeiculo != null) return false;
        } else if (!fotosVeiculo.equals(other.fotosVeiculo)) return false;
        if (nomeFilial == null) {
            if (other.nomeFilial != null) return false;
        } else if (!nomeFilial.equals(other.nomeFilial)) return false;

        if (novoUsado == null) {
            if (other.novoUsado != null) return false;
        } else if (!novoUsado.equals(other.novoUsado)) return false;

        if (pedidoFabrica == null) {
            if (other.pedidoFabrica != null) return false;
        } else if (!pedidoFabrica.equals(other.pedidoFabrica)) return false;
        if (placa == null) {
            if (other.placa != null) return false;
        } else if (!placa.equals(other.placa)) return false;
        // Comparing bit patterns makes NaN equal to NaN but 0.0 different from -0.0, which keeps
        // equality consistent with hashCode.
        if (Double.doubleToLongBits(preco) != Double.doubleToLongBits(other.preco))
            return false;
        if (quilometragem != other.quilometragem)
            return false;
        if (uriCapa == null) {
            if (other.uriCapa != null) return false;
        } else if (!uriCapa.equals(other.uriCapa)) return false;
        if (uriFotos == null) {
            if (other.uriFotos != null) return false;
        } else if (!uriFotos.equals(other.uriFotos)) return false;
        if (vagaEstoque == null) {
            if (other.vagaEstoque != null) return false;
        } else if (!vagaEstoque.equals(other.vagaEstoque)) return false;
        // Every compared field matched, so the two vehicles are equal even if their dates or usage
        // fields differ.
        return true;
    }

    /**
     * Lists every field, including those left out of equals; the dates appear through
     * Date.toString, not as "dd/MM/yyyy".
     */
    @Override
    public String toString() {
        return "Veiculo [codigoVeiculo=" + codigoVeiculo + ", chassi=" + chassi + ", anoFabricacao=" + anoFabricacao
                + ", anoModelo=" + anoModelo + ", dataVenda=" + dataVenda + ", dataUltServico=" + dataUltServico
                + ", uso=" + uso + ", por=" + por + ", servico=" + servico + ", codigoModelo=" + codigoModelo
                + ", descricaoModelo=" + descricaoModelo + ", preco=" + preco + ", quilometragem=" + quilometragem
                + ", corExterna=" + corExterna + ", codigoFilial=" + codigoFilial + ", nomeFilial=" + nomeFilial
                + ", diasEmEstoque=" + diasEmEstoque + ", codigoCatalogo=" + codigoCatalogo + ", descricaoBandeira="
                + descricaoBandeira + ", descricaoFamilia=" + descricaoFamilia + ", descricaoCombustivel="
                + descricaoCombustivel + ", placa=" + placa + ", vagaEstoque=" + vagaEstoque + ", pedidoFabrica="
                + pedidoFabrica + ", novoUsado=" + novoUsado + ", descricaoSituacao=" + descricaoSituacao
                + ", descricaoDisponibilidade=" + descricaoDisponibilidade + ", corDisponibilidade="
                + corDisponibilidade + ", descricoesOpcionais=" + descricoesOpcionais + ", fotoCapa=" + fotoCapa
                + ", fotosVeiculo=" + fotosVeiculo + ", tipoCombustivel=" + tipoCombustivel + ", disponivelReserva="
                + disponivelReserva + ", uriCapa=" + uriCapa + ", uriFotos=" + uriFotos + "]";
    }
}
