/*
 * Request body for CheckinOficinaInterface.gerarOSPorTipo, built up field by field and then
 * written under the Gson key names in its annotations. Besides plain getters and setters, most
 * fields have a with* method for chained building. Several overloads convert other input types
 * into the stored one: ints become decimal strings, numeric strings become Integers, and one Date
 * fills a date field and a date-time field together. No method validates values or checks fields
 * against each other, so calls can come in any order and a later call overwrites an earlier one.
 */
package linx.lib.api.linxdms.model.checkinoficina;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AberturaOS {

    /**
     * Date-only pattern applied to dataEmissao and dataConclusao by the Date-taking with* methods.
     */
    private final static String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Date-time pattern for the hora* fields: T and Z are quoted, so they are written as literal
     * letters, and HH gives an hour from 0 to 23.
     */
    private final static String DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    @Expose
    @SerializedName("CategoriaOS")
    private String categoriaOS;
    /**
     * The four suffixed categories are kept as strings; each also has an int overload that stores
     * the decimal text.
     */
    @Expose
    @SerializedName("CategoriaOSExt")
    private String categoriaOSExt;
    @Expose
    @SerializedName("CategoriaOSGar")
    private String categoriaOSGar;
    @Expose
    @SerializedName("CategoriaOSInt")
    private String categoriaOSInt;
    @Expose
    @SerializedName("CategoriaOSRev")
    private String categoriaOSRev;
    @Expose
    @SerializedName("Chassi")
    private String chassi;
    /**
     * Integer rather than int, so an unset value stays null and, under Gson's default settings, is
     * left out of the body instead of being sent as 0.
     */
    @Expose
    @SerializedName("Cliente")
    private Integer cliente;
    @Expose
    @SerializedName("Contato")
    private Integer contato;
    @Expose
    @SerializedName("CorPrisma")
    private String corPrisma;
    /**
     * The data/hora pairs are normally filled together by withDataTimeEmissao or
     * withDataTimeConclusao; the String setters change one side only.
     */
    @Expose
    @SerializedName("DataConclusao")
    private String dataConclusao;
    @Expose
    @SerializedName("DataEmissao")
    private String dataEmissao;
    @Expose
    @SerializedName("Empresa")
    private Integer empresa;
    @Expose
    @SerializedName("HoraConclusao")
    private String horaConclusao;
    @Expose
    @SerializedName("HoraEmissao")
    private String horaEmissao;
    /**
     * Kept as text even when the caller supplies an Integer; see the Integer overload of
     * withKilometragem.
     */
    @Expose
    @SerializedName("Kilometragem")
    private String kilometragem;
    @Expose
    @SerializedName("Modelo")
    private String modelo;
    @Expose
    @SerializedName("NivelCombustivel")
    private Integer nivelCombustivel;
    @Expose
    @SerializedName("NroPrisma")
    private String nroPrisma;
    @Expose
    @SerializedName("Perguntas")
    private Perguntas perguntas;
    @Expose
    @SerializedName("PrioridadeVeiculo")
    private String prioridadeVeiculo;
    @Expose
    @SerializedName("Revenda")
    private Integer revenda;
    @Expose
    @SerializedName("UsuarioLogado")
    private Integer usuarioLogado;
    /**
     * Double keeps fractional values; when null it is left out of the body under Gson's defaults.
     */
    @Expose
    @SerializedName("ValorVeiculo")
    private Double valorVeiculo;

    public Integer getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Integer empresa) {
        this.empresa = empresa;
    }

    /**
     * Fluent twin of setEmpresa: it makes the same assignment but returns this, so calls can be
     * chained; the other with* methods follow the same pattern.
     */
    public AberturaOS withEmpresa(Integer empresa) {
        this.empresa = empresa;
        return this;
    }

    public Integer getRevenda() {
        return revenda;
    }

    public void setRevenda(Integer revenda) {
        this.revenda = revenda;
    }

    public AberturaOS withRevenda(Integer revenda) {
        this.revenda = revenda;
        return this;
    }

    public Integer getUsuarioLogado() {
        return usuarioLogado;
    }

    public void setUsuarioLogado(Integer usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    public AberturaOS withUsuarioLogado (Integer usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
        return this;
    }

    public Integer getCliente() {
        return cliente;
    }

    public void setCliente(Integer cliente) {
        this.cliente = cliente;
    }

    public AberturaOS withCliente (Integer cliente){
        this.cliente = cliente;
        return this;
    }

    public Integer getContato() {
        return contato;
    }

    public void setContato(Integer contato) {
        this.contato = contato;
    }

    public AberturaOS withContato(Integer contato){
        this.contato = contato;
        return this;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public AberturaOS withModelo(String modelo) {
        this.modelo = modelo;
        return this;
    }

    public String getKilometragem() {
        return kilometragem;
    }

    public void setKilometragem(String kilometragem) {
        this.kilometragem = kilometragem;
    }

    public AberturaOS withKilometragem(String kilometragem) {
        this.kilometragem = kilometragem;
        return this;
    }

    /**
     * A null Integer clears the field instead of storing the text "null", and 15000 is stored as
     * "15000". A bare null literal does not compile here, because it matches both the String and
     * the Integer overloads.
     */
    public AberturaOS withKilometragem(Integer kilometragem){
        return withKilometragem((kilometragem != null) ? kilometragem.toString() : null);
    }

    public String getChassi() {
        return chassi;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public AberturaOS withChassi(String chassi) {
        this.chassi = chassi;
        return this;
    }

    public String getNroPrisma() {
        return nroPrisma;
    }

    public void setNroPrisma(String nroPrisma) {
        this.nroPrisma = nroPrisma;
    }

    public AberturaOS withNroPrisma(String nroPrisma) {
        this.nroPrisma = nroPrisma;
        return this;
    }

    /**
     * Stores the decimal text of the number, e.g. 7 becomes "7".
     */
    public AberturaOS withNroPrisma(Integer nroPrisma){
        return withNroPrisma(nroPrisma.toString());
    }

    public String getCorPrisma() {
        return corPrisma;
    }

    public void setCorPrisma(String corPrisma) {
        this.corPrisma = corPrisma;
    }

    public AberturaOS withCorPrisma(String corPrisma) {
        this.corPrisma = corPrisma;
        return this;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    /**
     * Sets the date text as given, with no format check; horaEmissao is left untouched.
     */
    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    /**
     * Formats one Date with both patterns, so dataEmissao and horaEmissao describe the same
     * instant; a null Date clears both instead of keeping stale values.
     */
    public AberturaOS withDataTimeEmissao(Date dataEmissao) {
        if(dataEmissao == null){
            this.dataEmissao = null;
            this.horaEmissao = null;
        }else {
            // A new SimpleDateFormat is made on each call because that class is not thread-safe,
            // so no formatter is shared between threads.
            this.dataEmissao = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(dataEmissao);
            this.horaEmissao = new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).format(dataEmissao);
        }
        return this;
    }

    public String getHoraEmissao() {
        return horaEmissao;
    }

    public void setHoraEmissao(String horaEmissao) {
        this.horaEmissao = horaEmissao;
    }

    /**
     * Replaces only the time text; called after withDataTimeEmissao, it overrides what that method
     * wrote while dataEmissao stays as it was.
     */
    public AberturaOS withHoraEmissao(String horaEmissao) {
        this.horaEmissao = horaEmissao;
        return this;
    }

    /**
     * Fills dataConclusao and horaConclusao from one Date, using the same two patterns as
     * withDataTimeEmissao.
     */
    public AberturaOS withDataTimeConclusao(Date dataConclusao) {
        this.dataConclusao = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(dataConclusao);
        this.horaConclusao = new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).format(dataConclusao);
        return this;
    }

    public String getDataConclusao() {
        return dataConclusao;
    }

    public void setDataConclusao(String dataConclusao) {
        this.dataConclusao = dataConclusao;
    }

    /**
     * Changes only the date text; horaConclusao keeps its current value.
     */
    public AberturaOS withDataConclusao(String dataConclusao) {
        this.dataConclusao = dataConclusao;
        return this;
    }

    public String getHoraConclusao() {
        return horaConclusao;
    }

    public void setHoraConclusao(String horaConclusao) {
        this.horaConclusao = horaConclusao;
    }

    public AberturaOS withHoraConclusao(String horaConclusao) {
        this.horaConclusao = horaConclusao;
        return this;
    }

    public Integer getNivelCombustivel() {
        return nivelCombustivel;
    }

    public void setNivelCombustivel(Integer nivelCombustivel) {
        this.nivelCombustivel = nivelCombustivel;
    }

    public AberturaOS withNivelCombustivel(Integer nivelCombustivel) {
        this.nivelCombustivel = nivelCombustivel;
        return this;
    }

    public String getCategoriaOS() {
        return categoriaOS;
    }

    public void setCategoriaOS(String categoriaOS) {
        this.categoriaOS = categoriaOS;
    }

    public AberturaOS withCategoriaOS(String categoriaOS) {
        this.categoriaOS = categoriaOS;
        return this;
    }

    public String getCategoriaOSExt() {
        return categoriaOSExt;
    }

    public void setCategoriaOSExt(String categoriaOSExt) {
        this.categoriaOSExt = categoriaOSExt;
    }

    public AberturaOS withCategoriaOSExt(String categoriaOSExt) {
        this.categoriaOSExt = categoriaOSExt;
        return this;
    }

    /**
     * String.valueOf turns the int into its decimal text, e.g. 2 is stored as "2"; the Int, Gar
     * and Rev overloads below work the same way.
     */
    public AberturaOS withCategoriaOSExt(int categoria) {
        return withCategoriaOSExt(String.valueOf(categoria));
    }

    public String getCategoriaOSInt() {
        return categoriaOSInt;
    }

    public void setCategoriaOSInt(String categoriaOSInt) {
        this.categoriaOSInt = categoriaOSInt;
    }

    public AberturaOS withCategoriaOSInt(String categoriaOSInt) {
        this.categoriaOSInt = categoriaOSInt;
        return this;
    }

    public AberturaOS withCategoriaOSInt(int categoria) {
        return withCategoriaOSInt(String.valueOf(categoria));
    }

    public String getCategoriaOSGar() {
        return categoriaOSGar;
    }

    public void setCategoriaOSGar(String categoriaOSGar) {
        this.categoriaOSGar = categoriaOSGar;
    }

    public AberturaOS withCategoriaOSGar(String categoriaOSGar) {
        this.categoriaOSGar = categoriaOSGar;
        return this;
    }

    public AberturaOS withCategoriaOSGar(int categoria) {
        return withCategoriaOSGar(String.valueOf(categoria));
    }

    public String getCategoriaOSRev() {
        return categoriaOSRev;
    }

    public void setCategoriaOSRev(String categoriaOSRev) {
        this.categoriaOSRev = categoriaOSRev;
    }

    public AberturaOS withCategoriaOSRev(String categoriaOSRev) {
        this.categoriaOSRev = categoriaOSRev;
        return this;
    }

    public AberturaOS withCategoriaOSRev(int categoria) {
        return withCategoriaOSRev(String.valueOf(categoria));
    }

    public Double getValorVeiculo() {
        return valorVeiculo;
    }

    public void setValorVeiculo(Double valorVeiculo) {
        this.valorVeiculo = valorVeiculo;
    }

    public AberturaOS withValorVeiculo(Double valorVeiculo) {
        this.valorVeiculo = valorVeiculo;
        return this;
    }

    public Perguntas getPerguntas() {
        return perguntas;
    }

    public void setPerguntas(Perguntas perguntas) {
        this.perguntas = perguntas;
    }

    public AberturaOS withPerguntas(Perguntas perguntas) {
        this.perguntas = perguntas;
        return this;
    }

    /**
     * Parses the text with Integer.parseInt: "12" and "012" both give 12 and "-3" gives -3. Null,
     * blank or non-numeric text, or a value beyond the int range such as "2147483648", throws
     * NumberFormatException before the field changes.
     */
    public AberturaOS withEmpresa(String empresa) {
        return withEmpresa(Integer.parseInt(empresa));
    }

    /**
     * Same parsing rule as withEmpresa(String); the parsed value is stored through the Integer
     * overload.
     */
    public AberturaOS withRevenda(String revenda) {
        return withRevenda(Integer.parseInt(revenda));
    }

    /**
     * Same parsing as withEmpresa(String); text such as "abc" throws instead of clearing the
     * field.
     */
    public AberturaOS withUsuarioLogado(String usuarioLogado) {
        return withUsuarioLogado(Integer.parseInt(usuarioLogado));
    }

    /**
     * Same parsing as withEmpresa(String); a literal null argument does not compile here, since it
     * also matches withCliente(Integer).
     */
    public AberturaOS withCliente(String cliente) {
        return withCliente(Integer.parseInt(cliente));
    }

    public String getPrioridadeVeiculo() {
        return prioridadeVeiculo;
    }

    public void setPrioridadeVeiculo(String prioridadeVeiculo) {
        this.prioridadeVeiculo = prioridadeVeiculo;
    }

    public AberturaOS withPrioridadeVeiculo(String prioridadeVeiculo){
        this.prioridadeVeiculo = prioridadeVeiculo;
        return this;
    }
}
