package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Classe que representa a solicitação da página da agenda, que possui as informações
 * referentes as colunas e células da página
 */
public class Pagina implements Parcelable {
	public static final int MAX_NUM_COL = 11;
	public static final int NOT_FOUND = -1;
	private List<String> timeline;
	private List<Consultor> consultores;
	private List<Celula> celulas;

	/**
	 * Construtor
	 */
	public Pagina(){
		super();
		this.timeline = new ArrayList<String>();
		this.consultores = new ArrayList<Consultor>();
		this.celulas = new ArrayList<Celula>();
	}

	/**
	 * Construtor que recebe o pacote
	 */
	public Pagina(Parcel pacote){
		this();
		pacote.readStringList(this.timeline);
		pacote.readTypedList(this.consultores,Consultor.CREATOR);
		pacote.readTypedList(this.celulas,Celula.CREATOR);
	}

	/**
	 * Obtem a timeline da página de agenda
	 * @return a timeline da página de agenda
	 */
	public List<String> getTimeline() {
		return timeline;
	}

	/**
	 * Obtem o cabeçalho da tabela de consultores da página da agenda
	 * @return o cabecalho da tabela de consultores da página da agenda
	 */
	public List<Consultor> getConsultores() {
		return consultores;
	}

	/**
	 * Obtem o corpo da tabela de consultores da página da agenda
	 * @return o corpo da tabela de consultores da página da agenda
	 */
	public List<Celula> getCelulas() {
		return celulas;
	}

	/**
	 * Obtem o número de colunas
	 */
	public int getColumnsNumber(){
		return timeline.size();
	}

	/**
	 * Seta a coluna da página da agenda
	 * @param timeline a timeline da página da agenda
	 */
	public void setTimeline(List<String> timeline) {
		this.timeline = timeline;
	}

	/**
	 * Seta o cabeçalho da página da agenda
	 * @param consultores o cabeçalho da tabela de consultores
	 */
	public void setConsultores(List<Consultor> consultores) {
		this.consultores = consultores;
	}

	/**
	 * Seta o corpo da página da agenda
	 * @param celulas o corpo da tabela de consultores
	 */
	public void setCelulas(List<Celula> celulas) {
		this.celulas = celulas;
	}

	/**
	 * Adiciona uma célula
	 * @param celula cell
	 */
	public void addCelula(Celula celula){
		celulas.add(celula);
	}

	/**
	 * Adiciona célula vazia
	 * @param primeiraData
	 * @param segundaData
	 * @param terceiraData
	 */
	public void addEmptyCelula(final Date primeiraData, final Date segundaData, Date terceiraData){
		celulas.add(Celula.createEmptyCelula(primeiraData,segundaData,terceiraData));
	}

	/**
	 * Adiciona célula não clicável
	 * @param primeiraData
	 * @param segundaData
	 * @param terceiraData
	 */
	public void addCelulaNaoClicavel(final Date primeiraData, final Date segundaData, Date terceiraData){
		celulas.add(Celula.createCelulaNaoClicavel(primeiraData,segundaData,terceiraData));
	}

	/**
	 * Procura determinada célula pelo código da agenda
	 * @param codigoAgenda
	 * @return o índice da célula, ou NOT_FOUND se nenhuma contiver a agenda
	 */
	public int searchAgendaInCelula(String codigoAgenda){
		int index = NOT_FOUND;

		for(int i=0; i<celulas.size();i++){
			if(celulas.get(i).containsAgenda(codigoAgenda)){
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Adiciona um consultor
	 */
	public void addConsultor(Consultor consultor){
		consultores.add(consultor);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(timeline);
		dest.writeTypedList(consultores);
		dest.writeTypedList(celulas);

	}

	@Override
	public String toString() {
		return "Pagina [timeline=" + timeline
				+ ", consultores=" + consultores + ", celulas="
				+ celulas + "]";
	}

	public static final Parcelable.Creator<Pagina> CREATOR = new Parcelable.Creator<Pagina>() {
		@Override
		public Pagina[] newArray(int size) {
			return new Pagina[size];
		}

		@Override
		public Pagina createFromParcel(Parcel in) {
			return new Pagina(in);
		}
	};

}
