package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Possui os dados básicos de um pacote de mídias
 */
public class PacoteMidias implements Parcelable{
	private String tituloPacote;
	private List<MidiaAssociada> midias;

	public PacoteMidias(String tituloPacote, List<MidiaAssociada> midias) {
		this.tituloPacote = tituloPacote;
		this.midias = midias;
	}
	public PacoteMidias(){
		this.tituloPacote = "";
		this.midias = new ArrayList<MidiaAssociada>();
	}

	/**
	 * Cria o objeto a partir do json
	 * @param jsonPacoteMidias
	 */
	public PacoteMidias(JSONObject jsonPacoteMidias) throws JSONException {
		if(jsonPacoteMidias.has(PacoteMidiasKeys.TITULO_PACOTE))
			this.setTituloPacote(jsonPacoteMidias.getString(PacoteMidiasKeys.TITULO_PACOTE));
		else
			throw new JSONException("Missing key: \""+PacoteMidiasKeys.TITULO_PACOTE+"\".");

		if(jsonPacoteMidias.has(PacoteMidiasKeys.MIDIAS)){
			JSONArray jsonMidias = jsonPacoteMidias.optJSONArray(PacoteMidiasKeys.MIDIAS);

            if (jsonMidias != null) {
                this.setMidias(jsonMidias);
            }
        }else
			throw new JSONException("Missing key: \""+PacoteMidiasKeys.MIDIAS+"\".");
	}

	/**
	 *
	 * @return o titulo do pacote
	 */
	public String getTituloPacote() {
		return tituloPacote;
	}

	/**
	 *
	 * @param tituloProduto o titulo do pacote
	 */
	public void setTituloPacote(String tituloProduto) {
		this.tituloPacote = tituloProduto;
	}

	/**
	 *
	 * @return a lista de midias do pacote
	 */
	public List<MidiaAssociada> getMidias() {
		return midias;
	}

	/**
	 *
	 * @param midias a lista de midias do pacote
	 */
	public void setMidias(List<MidiaAssociada> midias) {
		this.midias = midias;
	}

	/**
	 *
	 * @param jsonArray a lista de midias do pacote
	 */
	public void setMidias(JSONArray jsonArray) throws JSONException {
		int numCaracteristicas = jsonArray.length();
		this.midias = new ArrayList<MidiaAssociada>();
		for (int i = 0; i < numCaracteristicas; i++){
			MidiaAssociada midia = new MidiaAssociada(jsonArray.getJSONObject(i));
			this.midias.add(midia);
		}

	}

	@Override
	public String toString() {
		return "PacoteMidias [tituloPacote=" + tituloPacote + ", midias="
				+ midias + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tituloPacote);
		dest.writeTypedList(midias);
	}

	  public static final Parcelable.Creator<PacoteMidias> CREATOR =
      new Parcelable.Creator<PacoteMidias>() {
          @Override
          public PacoteMidias createFromParcel(Parcel in) {
              return new PacoteMidias(in);
          }

          @Override
          public PacoteMidias[] newArray(int size) {
              return new PacoteMidias[size];
          }
      };

      public PacoteMidias(Parcel in) {
              this.setTituloPacote(in.readString());
              if(midias == null)
            	  midias = new ArrayList<MidiaAssociada>();
              in.readTypedList(midias, MidiaAssociada.CREATOR);
      }

    /**
     * Classe com as constantes
     * Responsavel por definir as chaves do JSON
     */
    private static class PacoteMidiasKeys {
        private static final String TITULO_PACOTE = "TituloPacote";
        private static final String MIDIAS = "Midias";
    }
}
