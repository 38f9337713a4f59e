/*
 * Shows one page of the check-in scheduling board: a timeline grid above a grid of consultant
 * cells, both sized to the page's column count. Tapping a cell either opens check-in for one of
 * its bookings, through a popup when there are several, or drives a two-tap walk-in flow. In that
 * flow the first tap on a free slot marks it, a second tap on the same slot saves the booking as
 * JSON in preferences and opens check-in, and a tap on another free slot removes the mark. The
 * listener that gives the board's date is static, so all instances share it.
 */
package br.hyundai.linx.checkin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.hyundai.linx.R;
import linx.lib.model.checkin.Agenda;
import linx.lib.model.checkin.Agendamento;
import linx.lib.model.checkin.Celula;
import linx.lib.model.checkin.Consultor;
import linx.lib.model.checkin.Pagina;
import linx.lib.model.StatusUsuario;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.serializers.DateSerializer;
import br.linx.dmscore.util.serializers.StatusUsuarioSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import linx.lib.model.checkin.CampoChave;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.quickAction.MenuAtalhoItem;

public class AgendaFragment extends Fragment {

	/**
	 * Argument key for the slot interval; the value 10 turns on the extra rules in onCreate and in
	 * the walk-in confirmation.
	 */
	public static final String INTERVALO_AGENDA = "intervalo_agenda";

	public static AgendaFragment newInstance(final Pagina pagina, final int intervalo) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_PAGINA, pagina);
		args.putInt(INTERVALO_AGENDA, intervalo);
		AgendaFragment fragment = new AgendaFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Same as the other factory, but it also replaces the static listener, which then applies to
	 * every existing and later instance.
	 */
	public static AgendaFragment newInstance(final Pagina pagina, final int intervalo,
			AgendaFragment.DataQuadroAgendamentoListener dataListener) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_PAGINA, pagina);
		args.putInt(INTERVALO_AGENDA, intervalo);
		AgendaFragment fragment = new AgendaFragment();
		fragment.setArguments(args);
		AgendaFragment.dataListener = dataListener;
		return fragment;
	}

	public static final String ARG_PAGINA = "pagina";
	private static final int LINEAR_LAYOUT_WEIGHT_SUM = 100;
	private Pagina page;
	private AgendaAdapter agendaAdapter;
	private TimelineAdapter timelineAdapter;
	private GridView gvTimeline;
	private GridView gvAgenda;
	private int numCol;
	private int intervalo;
	/**
	 * Walk-in marking state: codigo holds the marked cell's index with one column per row left
	 * out, and descricao is "S" while a cell is marked and empty otherwise.
	 */
	private CampoChave celulaPassanteSelecionada;
	private static AgendaFragment.DataQuadroAgendamentoListener dataListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		celulaPassanteSelecionada = new CampoChave();
		celulaPassanteSelecionada.setDescricao("");

		page = (getArguments() != null) ? (Pagina) getArguments().getParcelable(ARG_PAGINA) : null;
		intervalo = getArguments().getInt(INTERVALO_AGENDA);

		// A missing Pagina falls back to empty adapters with zero columns.
		if (page != null) {
			numCol = page.getColumnsNumber();
			timelineAdapter = new TimelineAdapter(getActivity(), page.getTimeline());
			agendaAdapter = new AgendaAdapter(getActivity(), page.getConsultores(), page.getCelulas(), numCol, intervalo, page.getTimeline());
		} else {
			numCol = 0;
			timelineAdapter = new TimelineAdapter(getActivity(), new ArrayList<>());
			agendaAdapter = new AgendaAdapter(getActivity(), new ArrayList<>(), new ArrayList<>(), numCol, intervalo,
					new ArrayList<>());
		}

		// With interval 10, the first booking of cells starting at 11:50 or 17:50 is made neither
		// clickable nor selectable, so a single booking there only clears the selection when
		// tapped.
		if (intervalo == 10) {

			for (int i = 0; i < page.getCelulas().size(); i++) {
				if (page.getCelulas().get(i).getAgendas().get(0).getFormattedHoraAgenda().equals("11:50") || page.getCelulas().get(i).getAgendas().get(0).getFormattedHoraAgenda().equals("17:50")) {
					page.getCelulas().get(i).getAgendas().get(0).setClicavel(false);
					page.getCelulas().get(i).getAgendas().get(0).setSelecionavel(false);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.checkin_agenda_fragment, container, false);

		// Below 11 columns the agenda area gets a layout weight of numCol * 9, so 5 columns give
		// 45. Wider pages keep the weights set in the layout.
		if (numCol < 11) {
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, numCol * 9);
			LinearLayout llAgenda = (LinearLayout) v.findViewById(R.id.llAgenda);
			llAgenda.setLayoutParams(lp2);
		}

		gvTimeline = (GridView) v.findViewById(R.id.gvTimeline);
		gvTimeline.setNumColumns(numCol);

		gvTimeline.setAdapter(timelineAdapter);

		gvAgenda = (GridView) v.findViewById(R.id.gvAgenda);
		gvAgenda.setNumColumns(numCol);
		// Single choice mode lets clearSelection and selectAgenda track one checked cell.
		gvAgenda.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		gvAgenda.setAdapter(agendaAdapter);

		gvAgenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				final Consultor consultor;
				final Celula celula;

				consultor = agendaAdapter.getConsultor(position);
				celula = agendaAdapter.getCelula(position);

				// A cell with several bookings opens a popup whose action ids count up from 1 in
				// booking order. A booking picked there opens check-in only if it is selectable
				// and unlocked.
				if (consultor != null && celula != null && celula.getAgendas().size() > 1) {
					final AgendasPopup quickAction = new AgendasPopup(getActivity(), "Agendas");

					int actionId = 1;

					for (Agenda agenda : celula.getAgendas()) {
						MenuAtalhoItem item = new MenuAtalhoItem(actionId, agenda);
						quickAction.addActionItem(item);
						actionId++;
					}

					quickAction.setOnActionItemClickListener(new AgendasPopup.OnActionItemClickListener() {

						@Override
						public void onItemClick(AgendasPopup source, int pos, int actionId) {
							Agenda agenda = (Agenda) source.getActionItem(pos).getItem();

							if (agenda.isSelecionavel() && agenda.isDesbloqueado())
								goToCheckin(agenda, consultor);
						}
					});

					// However the popup ends, dismissing it unchecks the grid cell.
					quickAction.setOnDismissListener(new AgendasPopup.OnDismissListener() {

						@Override
						public void onDismiss() {
							clearSelection();
						}
					});

					quickAction.show(view);
				} else {
					// A single selectable, unlocked booking opens check-in directly.
					if (consultor != null && celula != null && celula.getAgendas().size() == 1 && celula.getAgendas().get(0).isSelecionavel() && celula.getAgendas().get(0).isDesbloqueado()) {
						goToCheckin(celula.getAgendas().get(0), consultor);
					} else {
						// A first booking with an empty code is a free slot, and if it is
						// clickable it enters the walk-in flow.
						if (consultor != null && celula != null && celula.getAgendas().get(0).getCodigoAgenda().isEmpty() && celula.getAgendas().get(0).isClicavel()) {
							Date dataAtual = new Date(System.currentTimeMillis());
							Calendar cal = Calendar.getInstance();
							Calendar cal2 = Calendar.getInstance();

							cal2.setTime(celula.getAgendas().get(0).getHoraAgenda());
							// Setting year, month and day to 0 on both calendars leaves only the
							// time of day. The check below therefore passes when the board shows
							// today and the slot starts now or later: at 14:00 a 14:30 slot passes
							// but a 13:50 slot does not.
							cal.set(0, 0, 0);
							cal2.set(0, 0, 0);

							if (dataListener != null && (dataListener.getDataAgenda().getDate() == dataAtual.getDate()) &&
									(dataListener.getDataAgenda().getMonth() == dataAtual.getMonth()) &&
									(dataListener.getDataAgenda().getYear() == dataAtual.getYear()) &&
									(cal.getTime().equals(cal2.getTime()) || cal.getTime().before(cal2.getTime()))) {
								// With no cell marked, the tapped slot becomes the marked one. Its
								// grid position becomes a cell index by dropping one column per
								// row: with 4 columns, position 5 becomes 5 - (1 + 1) = 3. The
								// adapter then shows a walk-in cell at the tapped position.
								if (celulaPassanteSelecionada.getCodigo() != numCol && celulaPassanteSelecionada.getDescricao().isEmpty()) {
									celulaPassanteSelecionada.setCodigo(position - ((position / numCol) + 1));
									celulaPassanteSelecionada.setDescricao("S");
									agendaAdapter.setCelula(Celula.createCelulaPassante(celula.getAgendas().get(0).getDataAgenda(),
											celula.getAgendas().get(0).getHoraAgenda(),
											celula.getAgendas().get(0).getHoraFimAgenda()), position,
											numCol);
									agendaAdapter.notifyDataSetChanged();
								} else {
									// A second tap on the marked slot confirms it: the mark is
									// cleared, the booking is saved, and check-in opens if the
									// consultant is active.
									if (celulaPassanteSelecionada.getCodigo() == position - ((position / numCol) + 1) && !celulaPassanteSelecionada.getDescricao().isEmpty()) {
										celulaPassanteSelecionada.setCodigo(0);
										celulaPassanteSelecionada.setDescricao("");
										// agenda is the same object as the first booking, so the
										// 10-minute extension below also reaches the saved
										// Agendamento.
										Agenda agenda = celula.getAgendas().get(0);

										// Estende o fim da agenda em 10 minutos
										if (intervalo == 10) {
											Calendar cal3 = Calendar.getInstance();
											cal3.setTime(celula.getAgendas().get(0).getHoraFimAgenda());
											cal3.add(Calendar.MINUTE, 10);
											Date mDate = cal3.getTime();
											celula.getAgendas().get(0).setHoraFimAgenda(mDate);
										}

										List<Agenda> agendas = new ArrayList<>();
										agendas.add(agenda);
										Agendamento agendamento = new Agendamento();
										agendamento.setAgendas(agendas);
										// A failure while setting the start time is only logged,
										// and the booking is still saved.
										try {
											agendamento.setHorario(agenda.getHoraAgenda());
										} catch (Exception e) {
											IOUtilities.logException(getActivity(), e);
										}
										adicionarClienteAgenda(agendamento, consultor);
										// For an inactive consultant the booking is stored, but
										// check-in is not opened.
										if (consultor.isAtivo())
											onAddCheckin(consultor, agenda);
									} else {
										// A tap on another free slot cancels the mark. The stored
										// index maps back to its grid position: index 3 with 4
										// columns gives 3 / 3 + 1 + 3 = 5. That cell is rebuilt as
										// an empty cell from its own times and passed to the
										// adapter with the stored index.
										int posMarcada = ((celulaPassanteSelecionada.getCodigo() / (numCol - 1)) + 1) + celulaPassanteSelecionada.getCodigo();
										Agenda agendaMarcada = agendaAdapter.getCelula(posMarcada).getAgendas().get(0);
										agendaAdapter.setCelula(Celula.createEmptyCelula(agendaMarcada.getDataAgenda(),
												agendaMarcada.getHoraAgenda(),
												agendaMarcada.getHoraFimAgenda()),
												celulaPassanteSelecionada.getCodigo());
										agendaAdapter.notifyDataSetChanged();
										celulaPassanteSelecionada.setCodigo(0);
										celulaPassanteSelecionada.setDescricao("");
									}
								}
							} else {
								// Slots on another day, or earlier than now, only show a warning.
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle("Atenção");
								builder.setMessage("Agenda para passante só pode ser aberta a partir da data e hora atual.")
										.setCancelable(false);
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});
								builder.show();
							}
						} else {
							clearSelection();
						}
					}
				}
			}
		});
		return v;
	}

	/**
	 * Takes a cell index that leaves out one column per row and checks the matching grid position,
	 * using the same mapping as the walk-in cancel. Requiring numCol above 1 keeps the divisor
	 * nonzero.
	 */
	public void selectAgenda(int position) {
		if (numCol > 1) {
			position = ((position / (numCol - 1)) + 1) + position;
			gvAgenda.setItemChecked(position, true);
			gvAgenda.setSelection(position);
		}
	}

	/**
	 * Unchecks the single checked cell, if there is one.
	 */
	public void clearSelection() {
		int checked = gvAgenda.getCheckedItemPosition();
		if (checked != ListView.INVALID_POSITION) {
			gvAgenda.setItemChecked(checked, false);
		}
	}

	/**
	 * Same as onAddCheckin, except that it also clears the grid selection afterwards.
	 */
	private void goToCheckin(Agenda agenda, Consultor consultor) {
		Intent intent = new Intent(getActivity(), CheckinActivity.class);
		intent.putExtra("agenda", agenda);
		intent.putExtra("consultor", consultor);
		startActivity(intent);

		clearSelection();
	}

	/**
	 * Supplies the date shown on the board, which the walk-in flow compares with today by day,
	 * month and year.
	 */
	public interface DataQuadroAgendamentoListener {
		public Date getDataAgenda();
	}

	public void onAddCheckin(Consultor consultor, Agenda agenda) {
		Intent intent = new Intent(getActivity(), CheckinActivity.class);
		intent.putExtra("agenda", agenda);
		intent.putExtra("consultor", consultor);
		startActivity(intent);
	}

	/**
	 * Serialises the booking with custom Date and StatusUsuario adapters and stores the JSON in
	 * preferences. Failures are printed and otherwise ignored.
	 */
	public void adicionarClienteAgenda(Agendamento agendamento, Consultor consultor) {

		Gson gson;

		try {
			gson = new GsonBuilder()
					.registerTypeAdapter(Date.class, new DateSerializer())
					.registerTypeAdapter(StatusUsuario.class, new StatusUsuarioSerializer())
					.create();
			PreferenceHelper.setAgendamentoPassante(getActivity(), gson.toJson(agendamento));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
