/*
 * Shows a day's service-reception schedule as a paged grid of time slots per consultant, with a
 * status legend underneath. Loading starts in onDateChange: if a check-in deletion is pending, it
 * is sent first through MultiPostTask and onMultiTaskFinished then reloads; otherwise
 * carregarAgendas fetches the day through the repository on an RxJava io thread and handles the
 * answer on the main thread. processResponse cuts the opening hours into pages of up to ten slots
 * and fills each page with cells per consultant, splitting appointments that run past a page end.
 * It shares paginas, mapHorarios, contadorPagina, paginaCorrente and the time strings with its
 * helpers through fields. respostaLogin, read in onCreate, supplies the company, dealer, brand and
 * branch for every request, so onCreate must run before the view is created.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import linx.lib.model.checkin.Agenda;
import linx.lib.model.checkin.AgendaRecepcao;
import linx.lib.model.checkin.Agendamento;
import br.linx.dmscore.model.agenda.CarregarAgendasParametros;
import linx.lib.model.checkin.Celula;
import br.linx.dmscore.model.agenda.ParametrosAgenda;
import linx.lib.model.checkin.StatusAgenda;
import linx.lib.model.checkin.Consultor;
import linx.lib.model.checkin.Pagina;
import linx.lib.model.StatusUsuario;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.serializers.DateSerializer;
import br.linx.dmscore.util.serializers.StatusUsuarioSerializer;

import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CheckinResposta;
import linx.lib.model.checkin.ExcluirCheckinChamada;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.DateHandler;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.draw.CustomShapeDrawable;
import linx.lib.util.draw.DrawUtilities;
import linx.lib.util.net.MultiPostTask;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OperationContent;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.DatePickerFragment;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.ui.UiUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class QuadroAgendamentoFragment extends Fragment implements DatePickerFragment.DatePickerListener, OnMultiPostTaskListener, AgendaFragment.DataQuadroAgendamentoListener {

    /**
     * Long header date in Brazilian Portuguese: weekday, day 'de' month 'de' year; the first
     * letter is upper-cased before display.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", new Locale("pt", "BR"));
    /**
     * Time-only 24-hour format; parsed values fall on the same epoch day, so comparing them
     * compares times of day only.
     */
    private static final DateFormat TWENTY_FOUR_TF = new SimpleDateFormat("HH:mm");
    private static final String MSG_CARREGAR_AGENDAS = "Carregando agendas...";
    /**
     * Thresholds used by encontarPaginaHoraAtual: before 8 h the first page is shown, after 17:45
     * the last one.
     */
    private static final int OITO_HORAS = 8;
    private static final int DEZESSETE_HORAS = 17;
    private static final int QUARENTA_E_CINCO_MINUTOS = 45;

    /**
     * Selected date; onDateChange updates this same instance in place rather than replacing it.
     */
    private Date dataAgenda;
    private TextView tvDataAgenda;
    private ViewPager vpAgenda;
    private AgendaPagerAdapter pagerAdapter;
    /**
     * Set in processResponse before encontarPaginaHoraAtual runs, which parses slots with it and
     * reads the current time from horarioAtualFormatado.
     */
    private SimpleDateFormat formatoHorario;
    private String horarioAtualFormatado;
    /**
     * Index of the page shown after a load, chosen by encontarPaginaHoraAtual and applied in the
     * load callback.
     */
    private int paginaCorrente;

    /**
     * Index of the page being built in processResponse, read by encontarPaginaHoraAtual to record
     * the matching page.
     */
    private int contadorPagina;
    /**
     * Last loaded agendas, checked by verificaPossuiAgendamento after each successful load.
     */
    List<AgendaRecepcao> agendasRecepcao;

    /**
     * Rebuilt on every load; every page receives the same consultant list instance.
     */
    private List<Pagina> paginas;
    /**
     * Maps "HH:mm" start times to the agendas of the consultant being processed; processResponse
     * replaces it per consultant, and verificarHorariosProxPag adds split entries to it.
     */
    private Map<String, List<Agenda>> mapHorarios;
    /**
     * Batch handed to MultiPostTask; recreated before each deletion request.
     */
    private List<OperationContent> requests;

    private HyundaiMobileApp ldmApp;

    private FragmentManager fragManager;
    private LinearLayout llLegendaStatus;
    private RespostaLogin respostaLogin;

    /**
     * Holds the load subscriptions so onStop can drop them.
     */
    CompositeDisposable compositeDisposable;
    private CheckinRepository checkinRepository;

    public QuadroAgendamentoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Sets the DMS preference to the Apollo key before the API client is built.
        PreferenceHelper.setDevDms(getActivity().getApplicationContext(), Set.DMS_APOLLO.key());

        dataAgenda = new Date();

        // Repository over the base URL stored in preferences, under the "/LinxDms/" path.
        checkinRepository = new CheckinRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getActivity()), "/LinxDms/", true).createService(CheckinService.class));
        compositeDisposable = new CompositeDisposable();
        ldmApp = (HyundaiMobileApp) getActivity().getApplication();
        fragManager = getActivity().getFragmentManager();

        try {
            // The login answer cached in the local database under "efetuarLogin" supplies the
            // default company, dealer, brand and branch used by every request.
            ValidadeOperacao vao = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
            if (vao != null) {
                respostaLogin = new RespostaLogin(vao.getDados());
            } else {
                // respostaLogin stays null here and the error dialog is shown.
                ErrorHandler.handle(fragManager, new Exception("Erro na leitura do banco de dados."));
            }
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    @Override
    public void onStop() {
        // clear disposes running loads so their callbacks do not touch views after stop, and keeps
        // the container usable for the next load.
        compositeDisposable.clear();
        super.onStop();
    }

    @Override
    public Date getDataAgenda() {
        return dataAgenda;
    }

    /**
     * Date in yyyy-MM-dd form, as sent in the load parameters; a new formatter is built on each
     * call.
     */
    public String getDataAgendaString() {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("pt", "BR"));
        return dateFormatter.format(dataAgenda);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.checkin_quadro_agendamento_fragment, container, false);
        tvDataAgenda = root.findViewById(R.id.tvDataAgenda);
        tvDataAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports the chosen date back to onDateChange, with this fragment as
                // the listener.
                DialogHelper.showDatePickerDialog(getActivity().getFragmentManager(), dataAgenda, QuadroAgendamentoFragment.this);
            }
        });

        vpAgenda = root.findViewById(R.id.vpAgenda);
        llLegendaStatus = root.findViewById(R.id.llLegendaStatus);

        // Sets the header and triggers the first load; tvDataAgenda and vpAgenda must be assigned
        // before this call.
        onDateChange(dataAgenda);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_checkin_quadro_fragment, menu);

        // Submitting hides the keyboard and searches with the trimmed text; returning false on
        // text change leaves typing to the SearchView's default handling.
        final SearchView searchView = (SearchView) menu.findItem(R.id.buscar_agenda_actbar).getActionView();
        searchView.setQueryHint("Nome do Cliente ou Placa do Veículo");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                doSearch(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.atualizar_actbar:
                // Refresh goes through the same pending-deletion check as a date change, for the
                // current date.
                ExcluiCheckinCarregaAgendas(new CarregarAgendasParametros(
                        respostaLogin.getEmpresaPadrao(),
                        respostaLogin.getRevendaPadrao(),
                        getDataAgendaString(),
                        respostaLogin.getBandeiraPadrao()));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateChange(Date date) {
        // A null date keeps the current one and only re-renders and reloads it.
        if (date != null) {
            dataAgenda.setTime(date.getTime());
        }
        tvDataAgenda.setText(TextFormatter.formatFirstToUpperCase(dateFormatter.format(dataAgenda)));

        ExcluiCheckinCarregaAgendas(new CarregarAgendasParametros(
                respostaLogin.getEmpresaPadrao(),
                respostaLogin.getRevendaPadrao(),
                getDataAgendaString(),
                respostaLogin.getBandeiraPadrao()));
    }

    @Override
    public void onMultiTaskFinished(List<OperationContent> requests, boolean parsingOk) {
        if (parsingOk) {
            if (requests != null) {
                for (OperationContent request : requests) {
                    if (request.getException() == null) {
                        switch (request.getOperation()) {

                            case EXCLUIR_CHECKIN:

                                try {
                                    CheckinResposta checkArray= new CheckinResposta(new JSONObject(request.getResponseContent()));

                                    // A failed deletion is reported but the load still goes ahead.
                                    if (!checkArray.getResposta().isOk()) {
                                        ErrorHandler.handle(getActivity().getFragmentManager(), new ServiceException(checkArray.getResposta()));
                                    }
                                    carregarAgendas(new CarregarAgendasParametros(
                                            respostaLogin.getEmpresaPadrao(),
                                            respostaLogin.getRevendaPadrao(),
                                            getDataAgendaString(),
                                            respostaLogin.getBandeiraPadrao()));
                                } catch (JSONException e) {
                                    IOUtilities.logException(getActivity(), e);
                                    ErrorHandler.handle(getActivity().getFragmentManager(), e);
                                }
                                break;

                            default:
                                break;
                        }
                    } else {
                        IOUtilities.logger(getActivity(), "Erro: \r\n" + request.getException().getMessage().toString() + "\r\nna operação: " + request.getOperation());
                        ErrorHandler.handle(getActivity().getFragmentManager(), request.getException());
                    }
                }
            } else {
                ErrorHandler.handle(getActivity().getFragmentManager(), new Exception("Sem resposta do servidor."));
            }
        }
    }

    /**
     * Counts consultants with at least one appointment; zero, including an empty list, shows the
     * "no appointment" dialog.
     */
    private void verificaPossuiAgendamento() {
        int i = 0;
        for (AgendaRecepcao a : agendasRecepcao) {
            if (!a.getAgendamentos().isEmpty()) {
                i++;
            }
        }
        if (i == 0) {
            DialogHelper.showOkDialog(getActivity().getFragmentManager(), null, "Não existe agendamento para o dia selecionado.", null);
        }
    }

    /**
     * With a pending deletion the load is started from onMultiTaskFinished, which builds new
     * parameters from respostaLogin and the current date; otherwise the given parameters are
     * loaded at once.
     */
    private void ExcluiCheckinCarregaAgendas(CarregarAgendasParametros parametros){
        final boolean excluir = PreferenceHelper.isExcluirCheckin(getActivity());
        if(excluir){
            try {
                requests = new ArrayList<>();
                // preparaExcluirCheckin clears the pending flag and stored code while building the
                // request, so a later load does not send the deletion again.
                preparaExcluirCheckin();
                new MultiPostTask(getActivity(), this, requests, MSG_CARREGAR_AGENDAS).execute();
            } catch (JSONException jsonException) {
                ErrorHandler.handle(getActivity().getFragmentManager(), DMSErrorHandler.CheckErrorResponse(jsonException));
            }
        }
        else{
            carregarAgendas(parametros);
        }

    }

    private void carregarAgendas(CarregarAgendasParametros parametros){
        // The progress dialog is dismissed in the error and completion callbacks below.
        DialogHelper.showProgressDialog(getActivity().getFragmentManager(), MSG_CARREGAR_AGENDAS);
        compositeDisposable.add(checkinRepository.carregarAgendas(parametros)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        new GsonBuilder()
                                .registerTypeAdapter(Date.class, new DateSerializer())
                                .registerTypeAdapter(StatusUsuario.class, new StatusUsuarioSerializer())
                                .create();

                        // Only an ok answer builds the board; any other answer is shown as a
                        // service error.
                        if (response.getResposta().isOk()) {
                            // Agenda iniciando às 07:30 com intervalo de 20 minutos passa a usar intervalo de 10
                            if (response.getParametrosAgenda().getIntervalo() == 20 && TWENTY_FOUR_TF.format(response.getParametrosAgenda().getHoraInicio()).equals("07:30")) {
                                // Changing the interval on the response object makes the page
                                // slots and the pager both use 10 minutes, e.g. 07:30, 07:40,
                                // 07:50.
                                response.getParametrosAgenda().setIntervalo(10);
                            }

                            // processResponse sets paginaCorrente and the adapter, so it must run
                            // before setCurrentItem.
                            processResponse(response.getParametrosAgenda(), response.getAgendasRecepcao());
                            agendasRecepcao = response.getAgendasRecepcao();
                            vpAgenda.setCurrentItem(paginaCorrente);
                            verificaPossuiAgendamento();

                        } else {
                            ErrorHandler.handle(getActivity().getFragmentManager(),
                                    new ServiceException(response.getResposta()));
                        }

                    } catch (NullPointerException e) {

                        // A NullPointerException from missing fields while building the board is
                        // logged and shown as a generic parameter-loading message.
                        IOUtilities.logException(getActivity(), e);
                        ErrorHandler.handle(getActivity().getFragmentManager(), new IllegalArgumentException("Um problema impediu que os parâmetros do Quadro de Agendamentos fossem carregados de forma adequada."));

                    }

                }, (error) -> {
                    // Errors are converted for display and the progress dialog is closed.
                    ErrorHandler.handle(fragManager, DMSErrorHandler.CheckErrorResponse(error));
                    DialogHelper.dismissProgressDialog(fragManager);
                }, () -> {
                    DialogHelper.dismissProgressDialog(fragManager);
                }));
    }

    /**
     * Builds one EXCLUIR_CHECKIN request from the stored check-in code and the default branch,
     * then resets the stored flag and sets the code to "0".
     */
    private void preparaExcluirCheckin() throws JSONException {

        ExcluirCheckinChamada chamada = new ExcluirCheckinChamada();
        chamada.setCodigoCheckin(Integer.valueOf(PreferenceHelper.getCodigoCheckin(getActivity())));
        chamada.setFilial(respostaLogin.getFilialPadrao());

        OperationContent request = new OperationContent();
        request.setOperation(Service.Operation.EXCLUIR_CHECKIN);
        request.setRequestContent(chamada.toJsonObject().toString());
        requests.add(request);
        PreferenceHelper.setExcluirCheckin(getActivity(),false);
        PreferenceHelper.setCodigoCheckin(getActivity(),String.valueOf(0));
    }

    /**
     * Lays out the status legend four items per row, each a quarter of the screen width. Rows are
     * inserted at index 0, so later rows appear above earlier ones: with six statuses, items 1–4
     * form a row added when i is 4, and items 5–6 form a row added on top when i reaches 6. When
     * the count is a multiple of four, the last row is added by the modulo branch. An empty list
     * leaves the legend cleared.
     */
    private void CarregarStatusAgendas(List<StatusAgenda> response) {
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        LinearLayout linha = new LinearLayout(getActivity());
        LinearLayout.LayoutParams paramsLinha = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity().getApplicationContext()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLegendaStatus.removeAllViews();
        int i = 0;
        for (StatusAgenda st : response) {
            i++;
            final View item = layoutInflater.inflate(R.layout.checkin_agenda_legenda_item, null);
            item.setLayoutParams(paramsItem);
            ViewHolderLegenda viewHolderLegenda = new ViewHolderLegenda();
            viewHolderLegenda.flCorStatus = item.findViewById(R.id.flCorStatus);
            viewHolderLegenda.tvDescStatus = item.findViewById(R.id.tvDescStatus);
            item.setTag(viewHolderLegenda);

            // One-dp radius used for all eight corner radii, an x and y value for each of four
            // corners.
            final int raioStatusLegenda = DrawUtilities.dpToPx(1.0F, getActivity());
            float[] raios;
            RoundRectShape forma;

            raios = new float[] { raioStatusLegenda, raioStatusLegenda, raioStatusLegenda, raioStatusLegenda,
                    raioStatusLegenda, raioStatusLegenda, raioStatusLegenda, raioStatusLegenda };

            forma = new RoundRectShape(raios, null, null);

            // Fill and border colours come from the status strings; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            CustomShapeDrawable drawable = new CustomShapeDrawable(forma, Color.parseColor(st.getCor()),
                    Color.parseColor(st.getBorda()), raioStatusLegenda);


            // The "client waits" status uses a fixed black drawable instead of its colours.
            if(st.getDescricao().equals(StatusAgenda.CLIENTE_AGUARDA.getDescricao())){
                viewHolderLegenda.flCorStatus.setBackgroundResource(R.drawable.bg_black_corner_right_top);
            }else {
                viewHolderLegenda.flCorStatus.setBackgroundDrawable(drawable);
            }

            viewHolderLegenda.tvDescStatus.setText(st.getDescricao());
            linha.setLayoutParams(paramsLinha);
            linha.setOrientation(LinearLayout.HORIZONTAL);
            linha.addView(item);
            // Quatro itens de legenda por linha
            if (i % 4 == 0) {
                llLegendaStatus.addView(linha, 0);
                linha = new LinearLayout(getActivity());
                linha.setLayoutParams(paramsLinha);
                linha.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                if (i == response.size()) {
                    llLegendaStatus.addView(linha, 0);
                }
            }
        }
    }

    /**
     * Holds the two views of a legend item, stored as the item's tag.
     */
    private static class ViewHolderLegenda {
        public FrameLayout flCorStatus;
        public TextView tvDescStatus;
    }

    /**
     * Builds the pages first, then for each consultant walks every slot of every page and adds one
     * cell per slot: an appointment cell, a non-clickable cell while an earlier appointment is
     * still running, or an empty cell. Because all pages share listaConsultores, each consultant
     * added appears on every page.
     */
    private void processResponse(ParametrosAgenda parametros, List<AgendaRecepcao> agendas) {
        List<List<String>> slots = makeTimeline(parametros.getHoraInicio(), parametros.getHoraFim(), parametros.getIntervalo());

        paginas = new ArrayList<>();
        List<Consultor> listaConsultores = new ArrayList<>();
        Pagina p;

        mapHorarios = null;
        formatoHorario = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
        final Date agora = new Date();
        horarioAtualFormatado = formatoHorario.format(agora);
        contadorPagina = 0;

        // Each page is the "timeline" marker plus its slots; encontarPaginaHoraAtual runs before
        // contadorPagina is increased, so it sees this page's index.
        for (List<String> timeline : slots) {
            p = new Pagina();
            p.setTimeline(timeline);
            p.setConsultores(listaConsultores);
            encontarPaginaHoraAtual(timeline);
            paginas.add(p);
            contadorPagina++;
        }

        for (AgendaRecepcao item : agendas) {

            Consultor c = new Consultor();
            c.setCodigoConsultor(item.getCodigoConsultor());
            c.setNomeConsultor(item.getNomeConsultor());
            c.setStatusConsultor(StatusUsuario.fromInt(item.getStatusConsultor().value()));
            c.setAtivo(true);
            listaConsultores.add(c);
            // Fresh map for each consultant, so only that consultant's appointments are looked up
            // below.
            mapHorarios = new LinkedHashMap<>();
            // Slot length in milliseconds, e.g. 10 minutes gives 600000.
            Long intervalo = Long.valueOf(parametros.getIntervalo() * 60 * 1000);

            List<Agendamento> listaParaRemover = new ArrayList<>();
            List<Agendamento> listaParaAdicionar = new ArrayList<>();
            // Appointments that cross a page end get split entries added to mapHorarios first; the
            // loop below then puts each appointment under its own start, replacing any entry with
            // the same key.
            for (Agendamento agd : item.getAgendamentos()) {
                if (agendamentoEntrePaginas(agd)){
                    Agendamento agendamentoAfterAjuste = new Agendamento();
                    Agenda agenda = agd.getAgendas().get(0);
                    try {
                        verificarHorariosProxPag(agd, intervalo);
                    } catch (ParseException e) {
                        IOUtilities.logException(getActivity(), e);
                        ErrorHandler.handle(getActivity().getFragmentManager(), e);
                    }
                }
            }

            for (Agendamento agd : item.getAgendamentos()) {
                mapHorarios.put(agd.getFormattedHorario(), agd.getAgendas());
            }

            // After this loop the three dates hold the first agenda of the last key in insertion
            // order; with no appointments they stay at the current time. They drive the "s" lookup
            // and the range checks for slots that match no start time.
            Date dataAgenda = new Date();
            Date horaAgenda = new Date();
            Date horaFimAgenda = new Date();
            for (String keySet : mapHorarios.keySet()) {
                dataAgenda = mapHorarios.get(keySet).get(0).getDataAgenda();
                horaAgenda = mapHorarios.get(keySet).get(0).getHoraAgenda();
                horaFimAgenda = mapHorarios.get(keySet).get(0).getHoraFimAgenda();
            }

            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Long miliHoraAgenda = horaAgenda.getTime();
            Long miliHoraFimAgenda = horaFimAgenda.getTime();

            Agenda agenda = null;
            for (Pagina timeline : paginas) {
                Date primeiroHorarioPagina = new Date();
                try {
                    // Index 1 because index 0 holds the "timeline" marker.
                    primeiroHorarioPagina = format.parse(timeline.getTimeline().get(1)); // primeiro horário da página
                } catch (ParseException e) {
                    IOUtilities.logException(getActivity(), e);
                    ErrorHandler.handle(getActivity().getFragmentManager(), e);
                }
                Long miliPrimeiroHorarioPagina = primeiroHorarioPagina.getTime();


                for (String h : timeline.getTimeline()) {
                    Date horarioCelula = null;
                    // The marker entry adds no cell.
                    if (h.equals("timeline")) {

                    } else {
                        try {
                            horarioCelula = format.parse(h);
                        } catch (ParseException e) {
                            IOUtilities.logException(getActivity(), e);
                            ErrorHandler.handle(getActivity().getFragmentManager(), e);
                        }
                        Long miliHorarioCelula = horarioCelula.getTime();

                        // "HH:mm" key of the appointment taken above, used when a slot does not
                        // match a start time exactly.
                        String s = String.format("%02d", horaAgenda.getHours()) + ":" + String.format("%02d", horaAgenda.getMinutes());
                        try {
                            // Slot equal to an appointment start. agenda keeps one that ends after
                            // this slot plus one interval, so the following slots show as busy:
                            // with 10-minute slots and an 08:00 start ending 08:30, 08:10 < 08:30
                            // keeps it, 08:10 and 08:20 become non-clickable, and 08:30 is empty.
                            if (mapHorarios.containsKey(h)) {
                                timeline.addCelula(new Celula(mapHorarios.get(h)));
                                agenda = null;
                                for (Agenda a : mapHorarios.get(h)) {
                                    Long milisHoraHEnd = (format.parse(h).getTime() + intervalo);
                                    Long milisAHf = a.getHoraFimAgenda().getTime();
                                    if (milisHoraHEnd < milisAHf) {
                                        agenda = a;
                                    }
                                }
                            } else {
                                // Slot within one interval before the start, for starts off the
                                // grid: a start at 08:05 with 10-minute slots matches the 08:00
                                // slot, since 08:05 >= 08:00 and 08:00 > 07:55.
                                if (miliHoraAgenda >= miliHorarioCelula && miliHorarioCelula > (miliHoraAgenda - intervalo)) {
                                    timeline.addCelula(new Celula(mapHorarios.get(s)));
                                    agenda = null;
                                    for (Agenda a : mapHorarios.get(s)) {
                                        Long milisHoraHEnd = (format.parse(h).getTime() + intervalo);
                                        Long milisAHf = a.getHoraFimAgenda().getTime();
                                        if (milisHoraHEnd < milisAHf) {
                                            agenda = a;
                                        }
                                    }
                                } else {
                                    // The appointment began before this slot, is still running,
                                    // and the slot is the first of its page, so its cell is
                                    // repeated at the top of the page.
                                    if (miliHoraAgenda < miliHorarioCelula && miliHoraFimAgenda > miliHorarioCelula && (miliHorarioCelula.equals(miliPrimeiroHorarioPagina))) {
                                        timeline.addCelula(new Celula(mapHorarios.get(s)));
                                        agenda = null;
                                        for (Agenda a : mapHorarios.get(s)) {
                                            Long milisHoraHEnd = (format.parse(h).getTime() + intervalo);
                                            Long milisAHf = a.getHoraFimAgenda().getTime();
                                            if (milisHoraHEnd < milisAHf) {
                                                agenda = a;
                                            }
                                        }
                                    } else {
                                        // Horário ainda ocupado por uma agenda anterior
                                        if (agenda != null && agenda.getHoraFimAgenda().getTime() > miliHorarioCelula) {
                                            // Busy slots span from the slot to one interval later.
                                            timeline.addCelulaNaoClicavel(dataAgenda, horarioCelula, new Date(horarioCelula.getTime() + intervalo));
                                        } else {
                                            timeline.addEmptyCelula(dataAgenda, horarioCelula, new Date(horarioCelula.getTime() + intervalo));
                                        }
                                    }
                                }
                            }


                        } catch (ParseException e) {
                            IOUtilities.logException(getActivity(), e);
                            ErrorHandler.handle(getActivity().getFragmentManager(), e);
                        }
                    }
                }
            }

        }
        // The adapter receives the pages, the slot length and this fragment as listener.
        pagerAdapter = new AgendaPagerAdapter(getFragmentManager(), paginas, parametros.getIntervalo(), this);
        vpAgenda.setAdapter(pagerAdapter);
        // Two fixed statuses are appended to the response's status list before the legend is
        // built.
        parametros.getStatusAgenda().add(StatusAgenda.NO_SCHEDULE);
        parametros.getStatusAgenda().add(StatusAgenda.CLIENTE_AGUARDA);
        CarregarStatusAgendas(parametros.getStatusAgenda());
    }

    /**
     * Finds the page holding the appointment's start slot and returns true when the appointment
     * runs past that page. It is true when the end is more than ten minutes after the page's last
     * slot, or when it ends after that slot without starting on it, unless the last slot is
     * "17:50". With a last slot of 09:10, an appointment 09:00–09:30 gives 09:30 > 09:20, so true;
     * 09:10–09:20 starts on the last slot, so false. A start found on no page also gives false.
     */
    private boolean agendamentoEntrePaginas(Agendamento agendamento) {
        Date inicioAgendamento = null;
        Date fimAgendamento = null;
        Date ultimoHorarioPagina = null;
        boolean agendamentoInvalido = false;
        paginasLoop:
        for (Pagina pagina : paginas) {
            for (String h : pagina.getTimeline()) {
                if (h.equals("timeline")) {

                } else {
                    if (h.equals(agendamento.getFormattedHorario())) {
                        try {
                            ultimoHorarioPagina = TWENTY_FOUR_TF.parse(pagina.getTimeline().get(pagina.getTimeline().size() - 1));
                            inicioAgendamento = TWENTY_FOUR_TF.parse(agendamento.getAgendas().get(0).getFormattedHoraAgenda());
                            fimAgendamento = TWENTY_FOUR_TF.parse(agendamento.getAgendas().get(0).getFormattedHoraFimAgenda());
                        } catch (ParseException p) {
                            p.printStackTrace();
                        }
                        final Date clone = (Date) ultimoHorarioPagina.clone();

                        // Agendamento que termina depois do último horário da página
                        Long limiteUltimoHorarioPagina = clone.getTime() + (10*60000);
                        if (fimAgendamento.getTime() > limiteUltimoHorarioPagina){
                            agendamentoInvalido = true;
                            break paginasLoop;
                        }

                        String varreduraFormatada = TWENTY_FOUR_TF.format(ultimoHorarioPagina);
                        if (fimAgendamento.after(ultimoHorarioPagina) && !(inicioAgendamento.equals(ultimoHorarioPagina)) && !(varreduraFormatada.equals("17:50"))){
                            agendamentoInvalido = true;
                            break paginasLoop;
                        }
                        agendamentoInvalido = false;
                        break paginasLoop;
                    }
                }
            }
        }

        return agendamentoInvalido;
    }

    /**
     * For the page holding the appointment's start slot, builds a copy of its first agenda with
     * the same start and an end capped at the next page's last slot plus one interval, or the
     * agenda's own end if earlier. On the last page the cap is that page's last slot plus one
     * interval. Example with 10-minute slots: next page ending 10:50 gives a cap of 11:00, and an
     * agenda ending 10:30 keeps 10:30. Each copy is stored in mapHorarios under its start time.
     */
    private void verificarHorariosProxPag(Agendamento agendamento, Long intervalo) throws ParseException {
        Agenda clone;
        List<Agenda> listaAgendaParaAdicionar = new ArrayList<>();
        String horaAgendamento = agendamento.getFormattedHorario();
        for (Pagina pagina : paginas) {
            Agenda agenda = agendamento.getAgendas().get(0);
            for (String h : pagina.getTimeline()) {
                clone = null;
                if (h.equals("timeline")) {

                } else {
                    if (h.equals(horaAgendamento)) {
                        // Whether a next page exists decides which page's last slot sets the cap.
                        if ((paginas.indexOf(pagina) + 1) < paginas.size()) {
                            Date horaInicioAgendamento = agendamento.getAgendas().get(0).getHoraAgenda();
                            Date date2 = TWENTY_FOUR_TF.parse(paginas.get(paginas.indexOf(pagina) + 1).getTimeline().get(paginas.get(paginas.indexOf(pagina) + 1).getTimeline().size() - 1));
                            date2.setTime(date2.getTime() + intervalo);

                            Date timeLimite = agenda.getHoraFimAgenda();
                            if (timeLimite.before(date2))
                                date2 = timeLimite;

                            if (horaInicioAgendamento.before(agenda.getHoraFimAgenda())) {
                                clone = new Agenda(agenda.getCodigoAgenda(), agenda.getCodigoCheckin(), agenda.getVeiculo(), agenda.getPlacaVeiculo(),
                                        agenda.getNomeCliente(), agenda.getCorStatus(), agenda.getCorBordaStatus(), agenda.isSelecionavel(), agenda.getDataAgenda(),
                                        horaInicioAgendamento, date2, agenda.getCodigoModeloVeiculo(), agenda.isImportado(), agenda.getCodigoCliente(), agenda.isClicavel(),
                                        agenda.getPrevisaoEntrega(), agenda.getClienteAguarda(), agenda.getChassiVeiculo(), agenda.isFiatProfessional());

                                horaAgendamento = TextFormatter.formatTime(clone.getHoraAgenda());
                            }
                        } else {
                            Date horaInicioAgendamento = agendamento.getAgendas().get(0).getHoraAgenda();
                            Date date2 = TWENTY_FOUR_TF.parse(paginas.get(paginas.indexOf(pagina)).getTimeline().get(paginas.get(paginas.indexOf(pagina)).getTimeline().size() - 1));
                            date2.setTime(date2.getTime() + intervalo);

                            Date timeLimite = agenda.getHoraFimAgenda();
                            // Here an end equal to the cap also keeps the agenda's own end.
                            if (timeLimite.before(date2) || timeLimite.equals(date2))
                                date2 = agenda.getHoraFimAgenda();

                            if (horaInicioAgendamento.before(agenda.getHoraFimAgenda())) {
                                clone = new Agenda(agenda.getCodigoAgenda(), agenda.getCodigoCheckin(), agenda.getVeiculo(), agenda.getPlacaVeiculo(),
                                        agenda.getNomeCliente(), agenda.getCorStatus(), agenda.getCorBordaStatus(), agenda.isSelecionavel(), agenda.getDataAgenda(),
                                        horaInicioAgendamento, date2, agenda.getCodigoModeloVeiculo(), agenda.isImportado(), agenda.getCodigoCliente(), agenda.isClicavel(),
                                        agenda.getPrevisaoEntrega(), agenda.getClienteAguarda(), agenda.getChassiVeiculo(), agenda.isFiatProfessional());

                                horaAgendamento = TextFormatter.formatTime(clone.getHoraAgenda());
                            }
                        }
                    }
                }
                if (clone != null) {
                    List<Agenda> listaClone = new ArrayList<>();
                    listaClone.add(clone);
                    mapHorarios.put(clone.getFormattedHoraAgenda(), listaClone);
                    listaAgendaParaAdicionar.add(clone);
                }
            }
        }
    }

    /**
     * Splits the interval from start to end, end excluded, into pages of the "timeline" marker
     * plus up to ten "HH:mm" slots. From 08:00 to 10:00 in 10-minute steps there are 12 slots:
     * page one 08:00–09:30 and page two 09:40 and 09:50. A start at or after the end gives no
     * pages, and a trailing page holding only the marker is not added.
     */
    private List<List<String>> makeTimeline(Date dataInicial, Date dataFinal, int intervalo) {
        List<List<String>> listaPaginas = new ArrayList<List<String>>();
        List<String> lista = new ArrayList<String>();
        lista.add("timeline");

        Date data;

        Calendar cal = new GregorianCalendar();
        cal.setTime(dataInicial);
        while (cal.getTimeInMillis() < dataFinal.getTime()) {
            data = cal.getTime();
            lista.add(TextFormatter.formatTime(data));
            cal.add(Calendar.MINUTE, intervalo);
            // Cada página tem o marcador "timeline" e até dez horários
            if (lista.size() == 11) {
                listaPaginas.add(lista);
                lista = new ArrayList<String>();
                lista.add("timeline");
            }
        }
        if (lista.size() > 1)
            listaPaginas.add(lista);
        return listaPaginas;
    }

    /**
     * Checks each slot of the page being built and records contadorPagina in paginaCorrente when
     * it matches. Before 08:00 it is 0; after 17:45 every page matches, so the last one wins.
     * Otherwise a slot in the current hour matches when its minute is not before the current
     * minute, or the current minute is past 45. At 09:20, a page holding 09:20 or 09:30 matches,
     * and a later page overwrites an earlier match.
     */
    private void encontarPaginaHoraAtual(List<String> timeline) {
        for (String slot : timeline) {
            try {
                // Skips the "timeline" marker and any other non-time entry.
                if (!DateHandler.isTime24(slot)) {
                    continue;
                }
                final Date horaAgendamento = formatoHorario.parse(slot);
                final String horaFormatada = formatoHorario.format(horaAgendamento);
                final Integer horaAtual = Integer.parseInt(horarioAtualFormatado.substring(0, 2));
                // Minutes start after the "HH:" prefix, at index 3.
                final Integer minutoAtual = Integer.parseInt(horarioAtualFormatado.substring(3));
                final Integer horaSlot = Integer.parseInt(horaFormatada.substring(0, 2));
                final Integer minutoSlot = Integer.parseInt(horaFormatada.substring(3));

                if (horaAtual < OITO_HORAS){
                    paginaCorrente = 0;
                } else if(horaAtual > DEZESSETE_HORAS || (horaAtual == DEZESSETE_HORAS && minutoAtual > QUARENTA_E_CINCO_MINUTOS)){
                    paginaCorrente = contadorPagina;
                } else if (horaAtual == horaSlot && (minutoAtual.equals(minutoSlot) || minutoAtual < minutoSlot || minutoAtual > QUARENTA_E_CINCO_MINUTOS)){
                    paginaCorrente = contadorPagina;
                }
            } catch (ParseException e) {
                IOUtilities.logException(getActivity(), e);
                ErrorHandler.handle(getActivity().getFragmentManager(), e);
            }
        }
    }

    /**
     * Clears earlier highlights, then looks for the query page by page and stops at the first page
     * where searchAgendaInCelula returns a cell other than -1. It moves the pager there and
     * highlights that cell. With no pages or no match, posCelula stays -1 and a toast is shown.
     */
    private void doSearch(String query) {
        int posPagina, posCelula = -1;
        pagerAdapter.clearSelections();

        for (posPagina = 0; posPagina < paginas.size(); posPagina++) {
            final Pagina pagina = paginas.get(posPagina);
            posCelula = pagina.searchAgendaInCelula(query);
            if (posCelula != -1) {
                break;
            }
        }

        if (posCelula != -1) {
            vpAgenda.setCurrentItem(posPagina);
            pagerAdapter.setSelection(posPagina, posCelula);
        } else {
            Toast.makeText(getActivity(), "Nenhum agendamento encontrado.", Toast.LENGTH_LONG).show();
        }
    }
}
