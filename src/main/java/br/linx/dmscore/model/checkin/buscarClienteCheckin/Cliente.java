/*
 * Holds one check-in client that moves between screens as a Parcelable, is filled by Gson from
 * server replies and is rebuilt from JSON text through Companion. The Parcel constructor and
 * writeToParcel walk the same field sequence. The nullable Integers codigoCliente and ramal travel
 * as a 1/0 flag followed by the value only when it is present, the birth date as its millisecond
 * time or -1, and ativo as 1 or 0. After construction the only setters change the client code and
 * the CPF/CNPJ; every other field comes from the full constructor, a Parcel or JSON.
 */
package br.linx.dmscore.model.checkin.buscarClienteCheckin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import br.linx.dmscore.api.ApiLinxDMS;

/**
 * Client of a check-in, as found by buscarClienteCheckin, typed in the Cliente tab and sent by
 * manterDadosCliente. On the wire the keys are the field names in UpperCamel form (CodigoCliente,
 * NomeCliente, CpfCnpj, DddTelefone, ...). Phone numbers are kept without their DDD, which has
 * its own field.
 */
public class Cliente implements Parcelable {

    /**
     * Holder of fromJson, called as Cliente.Companion.fromJson(json).
     */
    public static final Companion Companion = new Companion();

    /**
     * Android rebuilds clients from a Parcel through this; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<Cliente> CREATOR = new Parcelable.Creator<Cliente>() {
        @Override
        public Cliente createFromParcel(Parcel source) {
            return new Cliente(source);
        }

        @Override
        public Cliente[] newArray(int size) {
            return new Cliente[size];
        }
    };

    private Integer codigoCliente;
    private String nomeCliente;
    private String sexo;
    private String cpfCnpj;
    private String telefone;
    private String dddTelefone;
    private String celular;
    private String dddCelular;
    private String comercial;
    private Integer ramal;
    private String email;
    private String endereco;
    private String cidade;
    private String tipoVia;
    private String estado;
    private String consultor;
    /**
     * A plain int, like formaContato, so a reply without this key leaves it 0 rather than null.
     */
    private int nroNegocio;
    private String clienteMarca;
    private String cep;
    private Date dataNascimento;
    private String bairro;
    private int formaContato;
    /**
     * "F" for a person (CPF), "J" for a company (CNPJ).
     */
    private String tpPessoa;
    private String complementoEndereco;
    /**
     * Defaults to false when the JSON omits it or the no-argument constructor is used.
     */
    private boolean ativo;

    /**
     * Used by Gson, which then sets the fields straight from the JSON keys; every field starts as
     * null, 0 or false.
     */
    public Cliente() {
    }

    /**
     * Takes every field in declaration order. ramal and codigoCliente may be null; nroNegocio and
     * formaContato cannot.
     */
    public Cliente(Integer codigoCliente, String nomeCliente, String sexo, String cpfCnpj, String telefone,
                   String dddTelefone, String celular, String dddCelular, String comercial, Integer ramal,
                   String email, String endereco, String cidade, String tipoVia, String estado,
                   String consultor, int nroNegocio, String clienteMarca, String cep, Date dataNascimento,
                   String bairro, int formaContato, String tpPessoa, String complementoEndereco,
                   boolean ativo) {
        this.codigoCliente = codigoCliente;
        this.nomeCliente = nomeCliente;
        this.sexo = sexo;
        this.cpfCnpj = cpfCnpj;
        this.telefone = telefone;
        this.dddTelefone = dddTelefone;
        this.celular = celular;
        this.dddCelular = dddCelular;
        this.comercial = comercial;
        this.ramal = ramal;
        this.email = email;
        this.endereco = endereco;
        this.cidade = cidade;
        this.tipoVia = tipoVia;
        this.estado = estado;
        this.consultor = consultor;
        this.nroNegocio = nroNegocio;
        this.clienteMarca = clienteMarca;
        this.cep = cep;
        this.dataNascimento = dataNascimento;
        this.bairro = bairro;
        this.formaContato = formaContato;
        this.tpPessoa = tpPessoa;
        this.complementoEndereco = complementoEndereco;
        this.ativo = ativo;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Null numbers travel with a
     * presence flag, a null date as -1.
     */
    public Cliente(Parcel in) {
        // Reads the presence flag first and the value only when the flag is 1. A client written
        // with codigoCliente 42 yields 1 then 42; one without a code yields just 0.
        this.codigoCliente = in.readInt() == 1 ? in.readInt() : null;
        this.nomeCliente = in.readString();
        this.sexo = in.readString();
        this.cpfCnpj = in.readString();
        this.telefone = in.readString();
        this.dddTelefone = in.readString();
        this.celular = in.readString();
        this.dddCelular = in.readString();
        this.comercial = in.readString();
        this.ramal = in.readInt() == 1 ? in.readInt() : null;
        this.email = in.readString();
        this.endereco = in.readString();
        this.cidade = in.readString();
        this.tipoVia = in.readString();
        this.estado = in.readString();
        this.consultor = in.readString();
        this.nroNegocio = in.readInt();
        this.clienteMarca = in.readString();
        this.cep = in.readString();
        // A date whose getTime() is exactly -1 cannot be told apart from no date, so it comes back
        // as null.
        long nascimento = in.readLong();
        this.dataNascimento = nascimento != -1L ? new Date(nascimento) : null;
        this.bairro = in.readString();
        this.formaContato = in.readInt();
        this.tpPessoa = in.readString();
        this.complementoEndereco = in.readString();
        // Any value other than 1 reads as false; writeToParcel only ever writes 1 or 0.
        this.ativo = in.readInt() == 1;
    }

    /**
     * Null while the client has not been saved yet.
     */
    public Integer getCodigoCliente() {
        return codigoCliente;
    }

    /**
     * Takes a primitive int, so the code cannot be set back to null through this method.
     */
    public void setCodigoCliente(int codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getSexo() {
        return sexo;
    }

    public String getCpfCNPJ() {
        return cpfCnpj;
    }

    /**
     * Writes the same cpfCnpj field that getCpfCNPJ returns and that is sent under the key
     * CpfCnpj.
     */
    public void setCgcCpf(String cgcCpf) {
        this.cpfCnpj = cgcCpf;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getdddTelefone() {
        return dddTelefone;
    }

    public String getCelular() {
        return celular;
    }

    public String getdddCelular() {
        return dddCelular;
    }

    public String getComercial() {
        return comercial;
    }

    /**
     * 0 when no extension is known.
     */
    public int getRamal() {
        // Unboxes only when ramal is set, so a null extension cannot throw here.
        return ramal != null ? ramal : 0;
    }

    public String getEmail() {
        return email;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getCidade() {
        return cidade;
    }

    public String getTipoVia() {
        return tipoVia;
    }

    public String getEstado() {
        return estado;
    }

    public String getConsultor() {
        return consultor;
    }

    public int getNroNegocio() {
        return nroNegocio;
    }

    public String getClienteMarca() {
        return clienteMarca;
    }

    public String getCep() {
        return cep;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public String getBairro() {
        return bairro;
    }

    public int getFormaContato() {
        return formaContato;
    }

    public String getTpPessoa() {
        return tpPessoa;
    }

    public String getComplementoEndereco() {
        return complementoEndereco;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the flag even when the value is absent, so the reader always finds an int at this
        // position; the value follows only for a non-null code.
        dest.writeInt(this.codigoCliente != null ? 1 : 0);
        if (this.codigoCliente != null)
            dest.writeInt(this.codigoCliente);
        dest.writeString(this.nomeCliente);
        dest.writeString(this.sexo);
        dest.writeString(this.cpfCnpj);
        dest.writeString(this.telefone);
        dest.writeString(this.dddTelefone);
        dest.writeString(this.celular);
        dest.writeString(this.dddCelular);
        dest.writeString(this.comercial);
        // Same flag-then-value scheme as codigoCliente; a null ramal is written as a single 0.
        dest.writeInt(this.ramal != null ? 1 : 0);
        if (this.ramal != null)
            dest.writeInt(this.ramal);
        dest.writeString(this.email);
        dest.writeString(this.endereco);
        dest.writeString(this.cidade);
        dest.writeString(this.tipoVia);
        dest.writeString(this.estado);
        dest.writeString(this.consultor);
        dest.writeInt(this.nroNegocio);
        dest.writeString(this.clienteMarca);
        dest.writeString(this.cep);
        // Writes getTime() in milliseconds, or the -1 marker that the constructor turns back into
        // null.
        dest.writeLong(this.dataNascimento != null ? this.dataNascimento.getTime() : -1L);
        dest.writeString(this.bairro);
        dest.writeInt(this.formaContato);
        dest.writeString(this.tpPessoa);
        dest.writeString(this.complementoEndereco);
        // Encodes the boolean as 1 or 0; the reader turns it back by comparing with 1.
        dest.writeInt(this.ativo ? 1 : 0);
    }

    @Override
    public String toString() {
        // Shows only identifying and contact fields; address details, consultant and birth date
        // are left out.
        return "Cliente [codigoCliente=" + codigoCliente + ", nomeCliente=" + nomeCliente
                + ", cpfCnpj=" + cpfCnpj + ", tpPessoa=" + tpPessoa + ", telefone=" + telefone
                + ", celular=" + celular + ", email=" + email + ", cep=" + cep + "]";
    }

    /**
     * Kotlin-style companion: parses a client from JSON text with the Gson of the dmscore API
     * (UpperCamel keys, dates through DateSerializer).
     */
    public static final class Companion {
        /**
         * Private, so the static Companion field is the only instance.
         */
        private Companion() {
        }

        /**
         * Returns null for null or empty text; malformed text throws Gson's JsonSyntaxException.
         */
        public Cliente fromJson(String json) {
            // Each call builds a new Gson through ApiLinxDMS.gson(). Keys in any other casing,
            // such as nomeCliente, are ignored and leave the field unset.
            return ApiLinxDMS.gson().fromJson(json, Cliente.class);
        }
    }
}
