/*
 * Shows consultants and, for the selected one, their CheckinPassante entries, loaded from the DMS
 * check-in service. onCreate builds both adapters and the repository, reads the stored login
 * response, then starts a load. If a check-in deletion is pending in preferences, it is sent first
 * through MultiPostTask, and onMultiTaskFinished starts the load after the deletion answers. The
 * load runs on an IO thread and updates the consultant list on the main thread. The list is then
 * sorted and a click is simulated on its first row, which hands that consultant to
 * passantesAdapter. Adapter callbacks open CheckinActivity, and onStop cancels loads still in
 * flight.
 */
package br.hyundai.linx.checkin;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import linx.lib.model.checkin.Consultor;
import br.linx.dmscore.model.oficina.checkin.CarregarCheckinPassantesParametros;
import br.linx.dmscore.model.oficina.checkin.CarregarCheckinPassantesResposta;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.util.IOUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import linx.lib.model.Filial;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CheckinPassante;
import linx.lib.model.checkin.CheckinResposta;
import linx.lib.model.checkin.ExcluirCheckinChamada;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.MultiPostTask;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OperationContent;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PassantesFragment extends Fragment implements ConsultoresAdapter.OnManterConsultorListener,
		PassantesAdapter.OnManterCheckinPassanteListener, OnMultiPostTaskListener {

	/**
	 * Also shown by MultiPostTask while a pending deletion is sent.
	 */
	private static final String CARREGAR_CHECKINS_PASSANTES_MSG = "Carregando Consultores e Checkins de Passantes...";

	private HyundaiMobileApp ldmApp;

	private ConsultoresAdapter consultoresPassantesAdapter;
	private ListView lvConsultoresPassantes;
	/**
	 * The same list instance given to ConsultoresAdapter; it is refilled in place so
	 * notifyDataSetChanged shows the new content.
	 */
	private ArrayList<Consultor> consultores;

	private PassantesAdapter passantesAdapter;
	private ListView lvCheckinsPassantes;
	private ArrayList<CheckinPassante> checkinsPassantes;
	/**
	 * Empty Consultor that passantesAdapter is built with until a consultant is selected.
	 */
	private Consultor consultorPassante;

	/**
	 * Rebuilt on each carregarListaCheckinsPassantes call and holds at most the deletion request.
	 */
	private List<OperationContent> requests;

	private CheckinRepository checkinRepository;
	/**
	 * Its clear() in onStop disposes in-flight loads, and unlike dispose() it leaves the container
	 * usable for later loads.
	 */
	private CompositeDisposable compositeDisposable;

	private RespostaLogin respostaLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		PreferenceHelper.setDevDms(getActivity().getApplicationContext(),
				Set.DMS_APOLLO.key());
		ldmApp = (HyundaiMobileApp) getActivity().getApplication();


		consultores = new ArrayList<>();
		checkinsPassantes = new ArrayList<>();

		consultoresPassantesAdapter = new ConsultoresAdapter(getActivity(), this, consultores);
		consultorPassante = new Consultor();
		passantesAdapter = new PassantesAdapter(getActivity(), this, consultorPassante);
		// The repository wraps the CheckinService built from the saved base URL and the
		// "/LinxDms/" path.
		checkinRepository = new CheckinRepositoryImpl(
				new ApiLinxDMS(
						PreferenceHelper.getBaseUrl(getActivity()),
						"/LinxDms/",
						true)
						.createService(CheckinService.class));
		compositeDisposable = new CompositeDisposable();


		// Must be parsed before the load below, because a pending deletion reads the default
		// branch from respostaLogin; if parsing fails, the error is shown and respostaLogin stays
		// null.
		ValidadeOperacao v = ldmApp
				.getDatabaseManager()
				.getValidadeOperacaoByOperacao("efetuarLogin");
		try {
			respostaLogin = new RespostaLogin(v.getDados());
		} catch(JSONException e) {
			IOUtilities.logException(getActivity(), e);
			ErrorHandler.handle(getFragmentManager(), e);
		}

		try {
			// Started in onCreate, before onCreateView runs; the result arrives later through
			// main-thread callbacks.
			carregarListaCheckinsPassantes();
		} catch (JSONException e) {
			IOUtilities.logException(getActivity(), e);
			ErrorHandler.handle(getFragmentManager(), e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// With no container the fragment shows no UI, and the list fields stay unset.
		if (container == null) {
			return null;
		}

		View v = inflater.inflate(R.layout.checkin_passantes_activity, container, false);

		lvConsultoresPassantes = (ListView) v.findViewById(R.id.lvConsultoresPassantes);
		lvConsultoresPassantes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvCheckinsPassantes = (ListView) v.findViewById(R.id.lvCheckinsPassantes);
		// A transparent selector means tapping a check-in row shows no highlight; only its edit
		// button acts.
		lvCheckinsPassantes.setSelector(android.R.color.transparent);

		lvConsultoresPassantes.setEmptyView(v.findViewById(R.id.tvConsultoresPassantesEmpty));
		lvCheckinsPassantes.setEmptyView(v.findViewById(R.id.tvCheckinsPassantesEmpty));

		lvConsultoresPassantes.setAdapter(consultoresPassantesAdapter);
		lvCheckinsPassantes.setAdapter(passantesAdapter);

		lvConsultoresPassantes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// Selecting a consultant marks the row in its adapter and swaps that
						// consultant's list into passantesAdapter, then refreshes both lists.
						consultoresPassantesAdapter.setSelectedItemPosition(pos);
						passantesAdapter.setCheckinsPassantes(consultores.get(pos));
						consultoresPassantesAdapter.notifyDataSetChanged();
						passantesAdapter.notifyDataSetChanged();
					}
				}
		);

		return v;
	}

	/**
	 * Called from onCreate and from the refresh menu item; any exception while preparing, parse
	 * errors included, is caught by the generic catch below, logged and shown.
	 */
	public void carregarListaCheckinsPassantes() throws JSONException {
		try {
			requests = new ArrayList<OperationContent>();

			// With a pending deletion the load is not started here; onMultiTaskFinished starts it
			// once the deletion has been answered.
			if (PreferenceHelper.isExcluirCheckin(getActivity())) {
				preparaExcluirCheckin();
				new MultiPostTask(getActivity(), this, requests, CARREGAR_CHECKINS_PASSANTES_MSG).execute();
			} else {
				preparaCarregarCheckinsPassantes();
			}
		} catch (Exception e) {
			IOUtilities.logException(getActivity(), e);
			ErrorHandler.handle(getFragmentManager(), e);
		}

	}

	/**
	 * An empty result clears the consultant list but leaves the check-in list showing the
	 * previously selected consultant.
	 */
	private void atualizarListaConsultores(CarregarCheckinPassantesResposta response) {
		this.consultores.clear();
		this.consultores.addAll(response.getConsultores());
		this.ordenarPorTotalPassantes(this.consultores);
		this.consultoresPassantesAdapter.notifyDataSetChanged();
		if (!this.consultores.isEmpty()) {
			// performItemClick runs the item listener set in onCreateView for position 0, which
			// after sorting is the consultant with the fewest atendimentos.
			lvConsultoresPassantes.performItemClick(getView(), 0, 0);
		}
	}

	@Override
	public void onStop() {
		// Disposes the pending load so its callbacks no longer run once stopped, and closes any
		// progress dialog left open.
		compositeDisposable.clear();

		DialogHelper.dismissProgressDialog(getFragmentManager());
		super.onStop();
	}

	private void preparaCarregarCheckinsPassantes() throws JSONException {

		// The dialog is dismissed by the error and completion callbacks below.
		DialogHelper.showProgressDialog(getFragmentManager(),
				CARREGAR_CHECKINS_PASSANTES_MSG);

		Filial filial = HYUNDAIMobile.getFilial();

		// Empresa, revenda and bandeira come from the current branch returned by
		// HYUNDAIMobile.getFilial.
		CarregarCheckinPassantesParametros params = new CarregarCheckinPassantesParametros(
				filial.getEmpresa(),
				filial.getRevenda(),
				filial.getBandeira());

		compositeDisposable.add(checkinRepository.carregarCheckinPassantes(params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
					// An answer that is not ok shows only the first server message, and the lists
					// keep their previous content.
					if (response.getResposta().isOk()) {
						atualizarListaConsultores(response);
					} else {
						DialogHelper.showOkDialog(getFragmentManager(),
								"Atenção!",
								"Erro ao buscar checkins passantes. " + response.getResposta().getMensagens().get(0),
								null);
					}
				}, error -> {
					DialogHelper.dismissProgressDialog(getFragmentManager());
					// ErrorHandler takes an Exception, so a Throwable that is not one is wrapped
					// first.
					if (error instanceof Exception) {
						ErrorHandler.handle(getFragmentManager(), (Exception) error);
					} else {
						ErrorHandler.handle(getFragmentManager(), new Exception(error));
					}
				}, () -> {
					DialogHelper.dismissProgressDialog(getFragmentManager());
				})
		);
	}

	private void preparaExcluirCheckin() throws JSONException {
		ExcluirCheckinChamada c = new ExcluirCheckinChamada();
		// The pending code is stored as text and parsed here; a non-numeric value throws
		// NumberFormatException, which carregarListaCheckinsPassantes catches.
		c.setCodigoCheckin(Integer.valueOf(PreferenceHelper
				.getCodigoCheckin(getActivity())));
		c.setFilial(respostaLogin.getFilialPadrao());

		OperationContent oc = new OperationContent();
		oc.setOperation(Service.Operation.EXCLUIR_CHECKIN);
		oc.setRequestContent(c.toJsonObject().toString());

		requests.add(oc);
		// The flag and the code ("0") are cleared once the request is queued, before any answer
		// arrives, so a later refresh does not resend it even if this deletion fails.
		PreferenceHelper.setExcluirCheckin(getActivity(), false);
		PreferenceHelper.setCodigoCheckin(getActivity(), String.valueOf(0));
	}

	private void ordenarPorTotalPassantes(List<Consultor> e) {
		Collections.sort(e, new Comparator<Consultor>() {
			@Override
			public int compare(Consultor lhs, Consultor rhs) {
				// Sorts ascending by total atendimentos, so totals 5, 2, 7 become 2, 5, 7;
				// Collections.sort is stable, so equal totals keep the server's order.
				return Integer.valueOf(lhs.getTotalAtendimentos()).compareTo(Integer.valueOf(rhs.getTotalAtendimentos()));
			}
		});
	}

	@Override
	public void onMultiTaskFinished(List<OperationContent> answers, boolean isToNotify) {
		// Nothing happens unless the task asks to notify and returned a list; each answer is then
		// handled on its own.
		if (isToNotify && answers != null) {
			for (OperationContent oc : answers) {
				if (oc.getException() == null) {
					switch (oc.getOperation()) {
						// Only deletion answers are handled here. An answer that is not ok is
						// reported but the list is still reloaded, while a parse error skips the
						// reload.
						case EXCLUIR_CHECKIN:
							try {
								CheckinResposta resposta = new CheckinResposta(
										new JSONObject(oc.getResponseContent())
								);
								if (!resposta.getResposta().isOk()) {
									ErrorHandler.handle(
											getActivity().getFragmentManager(),
											new ServiceException(
													resposta
															.getResposta()));
								}
								preparaCarregarCheckinsPassantes();
							} catch (JSONException e) {
								IOUtilities.logException(getActivity(), e);
								ErrorHandler.handle(getActivity().getFragmentManager(), e);
							}
							break;
					}
				} else {
					// A failed request is logged with its operation and shown, and no reload
					// follows.
					IOUtilities.logger(getActivity(), "Erro: \r\n"
							+ oc.getException().getMessage().toString()
							+ "\r\n" + "na operação: " + oc.getOperation());

					ErrorHandler.handle(getFragmentManager(), oc.getException());
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_checkin_passantes, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// Refresh runs the full load again, sending a pending deletion first.
			case R.id.atualizar_checkin_passante_actbar:
				try {
					this.carregarListaCheckinsPassantes();
				} catch (JSONException e) {
					ErrorHandler.handle(getFragmentManager(), e);
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onAddCheckin(Consultor consultor) {
		// Called from ConsultoresAdapter; passing only the consultant opens CheckinActivity
		// without a check-in code.
		Intent intent = new Intent(this.getActivity(), CheckinActivity.class);
		intent.putExtra("consultor", consultor);
		startActivity(intent);
	}

	@Override
	public void onEditCheckin(int numeroSequencial, Consultor consultor) {

		// Called from PassantesAdapter; "codigo_checkin" carries the code of the check-in to edit,
		// along with its consultant.
		Intent intent = new Intent(this.getActivity(), CheckinActivity.class);
		intent.putExtra("codigo_checkin", numeroSequencial);
		intent.putExtra("consultor", consultor);
		startActivity(intent);

	}
}
