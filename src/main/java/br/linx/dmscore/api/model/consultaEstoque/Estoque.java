/*
 * Holds one stock vehicle and passes it between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the sequence writeToParcel writes them, so a field that
 * is added or moved must change in both places at the same position. Boxed numbers and the Boolean
 * travel through writeValue and readValue, so null survives; strings go through writeString, the
 * two string lists through writeStringList, and the nested Disponibilidade through
 * writeParcelable. Apart from setFotoCapa the object is read through getters, but the two list
 * getters hand out the live lists.
 */
package br.linx.dmscore.api.model.consultaEstoque;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle of the stock query, with everything its detail screen shows. Numbers are boxed because
 * the server may leave them out. The photo and option lists start empty.
 */
public class Estoque implements Parcelable {

    /**
     * Android calls this to rebuild vehicles from a Parcel; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<Estoque> CREATOR = new Parcelable.Creator<Estoque>() {
        @Override
        public Estoque createFromParcel(Parcel source) {
            return new Estoque(source);
        }

        @Override
        public Estoque[] newArray(int size) {
            return new Estoque[size];
        }
    };

    private Integer empresa;
    private Integer revenda;
    private String nomeFilial;
    private String veiculo;
    private String marca;
    private String familia;
    private String modelo;
    private String descricaoModelo;
    private Integer anoFabricacao;
    private Integer anoModelo;
    private String combustivel;
    private Double preco;
    private Integer diasEmEstoque;
    private Integer quilometragem;
    private String chassi;
    private String placa;
    private String corExterna;
    /**
     * Initialised here, before any constructor body runs, because readStringList fills an existing
     * list rather than creating one, and a null list there would fail.
     */
    private List<String> opcionais = new ArrayList<>();
    private String localizacao;
    private String situacao;
    private Disponibilidade disponibilidade;
    private String fotoCapa;
    private List<String> fotosVeiculo = new ArrayList<>();
    /**
     * TRUE for a new vehicle (photos and reservation by model), FALSE or null for a used one.
     */
    private Boolean novo;
    private String pedidoFabrica;

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Estoque(Parcel in) {
        // readValue returns null when the writer stored null, so a missing empresa stays null
        // instead of becoming 0.
        this.empresa = (Integer) in.readValue(Integer.class.getClassLoader());
        this.revenda = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nomeFilial = in.readString();
        this.veiculo = in.readString();
        this.marca = in.readString();
        this.familia = in.readString();
        this.modelo = in.readString();
        this.descricaoModelo = in.readString();
        this.anoFabricacao = (Integer) in.readValue(Integer.class.getClassLoader());
        this.anoModelo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.combustivel = in.readString();
        // The cast must match the type writeValue stored for the same field: Double for preco,
        // Integer for the numbers around it.
        this.preco = (Double) in.readValue(Double.class.getClassLoader());
        this.diasEmEstoque = (Integer) in.readValue(Integer.class.getClassLoader());
        this.quilometragem = (Integer) in.readValue(Integer.class.getClassLoader());
        this.chassi = in.readString();
        this.placa = in.readString();
        this.corExterna = in.readString();
        // Replaces the contents of the list made by the field initializer with the strings
        // writeStringList wrote.
        in.readStringList(this.opcionais);
        this.localizacao = in.readString();
        this.situacao = in.readString();
        // Returns null when writeParcelable was given a null availability; the class loader lets
        // Disponibilidade be found while unparcelling.
        this.disponibilidade = in.readParcelable(Disponibilidade.class.getClassLoader());
        this.fotoCapa = in.readString();
        in.readStringList(this.fotosVeiculo);
        this.novo = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.pedidoFabrica = in.readString();
    }

    public Integer getEmpresa() {
        return empresa;
    }

    public Integer getRevenda() {
        return revenda;
    }

    public String getNomeFilial() {
        return nomeFilial;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public String getMarca() {
        return marca;
    }

    public String getFamilia() {
        return familia;
    }

    public String getModelo() {
        return modelo;
    }

    public String getDescricaoModelo() {
        return descricaoModelo;
    }

    public Integer getAnoFabricacao() {
        return anoFabricacao;
    }

    public Integer getAnoModelo() {
        return anoModelo;
    }

    public String getCombustivel() {
        return combustivel;
    }

    public Double getPreco() {
        return preco;
    }

    public Integer getDiasEmEstoque() {
        return diasEmEstoque;
    }

    public Integer getQuilometragem() {
        return quilometragem;
    }

    public String getChassi() {
        return chassi;
    }

    public String getPlaca() {
        return placa;
    }

    public String getCorExterna() {
        return corExterna;
    }

    /**
     * Returns the internal list itself, so options added or removed through it change this vehicle
     * and what is later parcelled.
     */
    public List<String> getOpcionais() {
        return opcionais;
    }

    public String getLocalizacao() {
        return localizacao;
    }

    public String getSituacao() {
        return situacao;
    }

    public Disponibilidade getDisponibilidade() {
        return disponibilidade;
    }

    public String getFotoCapa() {
        return fotoCapa;
    }

    /**
     * The only setter, so the cover photo can be replaced after the vehicle is built;
     * VeiculoAdapter takes it as the cell picture.
     */
    public void setFotoCapa(String fotoCapa) {
        this.fotoCapa = fotoCapa;
    }

    /**
     * Also the live list; callers that edit it change the photos writeToParcel writes.
     */
    public List<String> getFotosVeiculo() {
        return fotosVeiculo;
    }

    public Boolean getNovo() {
        return novo;
    }

    public String getPedidoFabrica() {
        return pedidoFabrica;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the constructor step for step: empresa and revenda come first, through
        // writeValue, so null is recorded.
        dest.writeValue(this.empresa);
        dest.writeValue(this.revenda);
        dest.writeString(this.nomeFilial);
        dest.writeString(this.veiculo);
        dest.writeString(this.marca);
        dest.writeString(this.familia);
        dest.writeString(this.modelo);
        dest.writeString(this.descricaoModelo);
        dest.writeValue(this.anoFabricacao);
        dest.writeValue(this.anoModelo);
        dest.writeString(this.combustivel);
        dest.writeValue(this.preco);
        dest.writeValue(this.diasEmEstoque);
        dest.writeValue(this.quilometragem);
        dest.writeString(this.chassi);
        dest.writeString(this.placa);
        dest.writeString(this.corExterna);
        dest.writeStringList(this.opcionais);
        dest.writeString(this.localizacao);
        dest.writeString(this.situacao);
        // flags are passed on, so the nested Disponibilidade is written under the same Parcelable
        // flags as this vehicle.
        dest.writeParcelable(this.disponibilidade, flags);
        dest.writeString(this.fotoCapa);
        dest.writeStringList(this.fotosVeiculo);
        dest.writeValue(this.novo);
        dest.writeString(this.pedidoFabrica);
    }

    @Override
    public String toString() {
        // Lists only the identifying and price fields plus the availability's own toString, not
        // photos or options.
        return "Estoque [empresa=" + empresa + ", revenda=" + revenda + ", veiculo=" + veiculo
                + ", marca=" + marca + ", modelo=" + modelo + ", descricaoModelo=" + descricaoModelo
                + ", chassi=" + chassi + ", placa=" + placa + ", preco=" + preco
                + ", disponibilidade=" + disponibilidade + "]";
    }
}
