/*
 * Carries a vehicle's availability label and its display colour between screens as a Parcelable.
 * The Parcel constructor and writeToParcel move the two strings in the same order, descricao then
 * cor, and CREATOR is what Android calls to rebuild it.
 */
package br.linx.dmscore.api.model.consultaEstoque;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Availability of a stock vehicle: a text such as "Disponível" or "RESERVADO" and the colour the
 * lists paint it with, "#RRGGBB" (keys Descricao, Cor).
 */
public class Disponibilidade implements Parcelable {

    public static final Parcelable.Creator<Disponibilidade> CREATOR = new Parcelable.Creator<Disponibilidade>() {
        @Override
        public Disponibilidade createFromParcel(Parcel source) {
            return new Disponibilidade(source);
        }

        @Override
        public Disponibilidade[] newArray(int size) {
            return new Disponibilidade[size];
        }
    };

    private String descricao;
    private String cor;

    /**
     * The only constructor; it reads descricao before cor, the order writeToParcel writes them, so
     * swapping either side swaps the two values.
     */
    public Disponibilidade(Parcel in) {
        this.descricao = in.readString();
        this.cor = in.readString();
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.descricao);
        dest.writeString(this.cor);
    }

    @Override
    public String toString() {
        return "Disponibilidade [descricao=" + descricao + ", cor=" + cor + "]";
    }
}
