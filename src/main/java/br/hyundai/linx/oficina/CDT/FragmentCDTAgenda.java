/*
 * Shows a mechanic's agenda for one day as a list of 15-minute slots and lets the user start,
 * pause or end the CDT of a selected service. onCreate reads the stored login reply and requests
 * the pause reasons. onCreateView wires the views and ends with onDateChange, which posts the
 * agenda request. onTaskFinished parses the reply, stores the shift and interval hours and one
 * DadosCard per service, then carregaList turns them into slot items for CDTadapter. Start, pause
 * and end each go through confirmation dialogs and a PostTask, and a successful reply reloads the
 * agenda for the same date.
 */
package br.hyundai.linx.oficina.CDT;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.hyundai.linx.oficina.FichaGerenciamento.OficinaDashboard;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.extensions.LocalTimeUtils;

import java.time.LocalTime;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import linx.lib.api.linxdms.FabricaHyundaiInterface;
import linx.lib.api.linxdms.LinxDmsApiClient;
import linx.lib.api.linxdms.model.MotivoParalizarCDT;
import linx.lib.model.Filial;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.DatePickerFragment;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives its network results through onTaskFinished, since every PostTask it creates is given
 * the static listener, and receives date-picker selections through onDateChange.
 */
public class FragmentCDTAgenda extends Fragment implements OnPostTaskListener, DatePickerFragment.DatePickerListener {

    /**
     * Detail-panel views, filled from the tapped list item in the item-click handler set up in
     * onCreateView.
     */
    private TextView tvDataAgenda, tvMecanico, tvInicio, tvFim, tvPlaca, tvNroServico, tvNroOS, tvDescricao;
    private ListView lvCard;
    private CDTadapter cdtAdapter;
    // variaveis auxiliares
    private LocalTime horaInicioTurno1, horaInicioTurno2, horaInicioIntervalo1, horaInicioIntervalo2;
    /**
     * Shift and interval bounds copied from the last agenda reply; carregaList needs
     * horaInicioTurno1 and horaFimTurno2 set before it runs, and a null interval pair just means
     * no interval rows.
     */
    private LocalTime horaFimTurno1, horaFimTurno2, horaFimIntervalo1, horaFimIntervalo2;
    private boolean intervalo, inicio;
    /**
     * Rows shown by the list; rebuilt for each agenda reply and indexed by list position in the
     * item-click handler.
     */
    private List<CdtCardItem> cdtCardItems;
    /**
     * dd/MM/yyyy form of the displayed date, kept so a start or end reply can reload the same day.
     */
    private String dataTotal;
    /**
     * Selection of the last tapped item; cdtNroOS stays 0 until an item is tapped, and the three
     * action buttons treat 0 as "nothing selected".
     */
    private int cdtNroOS = 0, cdtNroLancamento;
    /**
     * Static, so these views and the listener belong to whichever instance ran onCreate or
     * onCreateView most recently.
     */
    private static ImageView ivStatus;
    private static TextView tvStatus;
    /**
     * Set to this in onCreate and passed to every PostTask, so replies go to the latest created
     * instance.
     */
    private static OnPostTaskListener listener;
    private String nomeMecanico;
    private Context context;
    private RespostaLogin respostaLogin;
    private Activity activity;
    /**
     * One entry per service of the agenda reply whose dates parsed; carregaList sorts it and
     * spreads it over the slots.
     */
    private List<DadosCard> dadosCardList = new ArrayList<>();
    /**
     * Both static: codigoMecanico comes from the last agenda reply, codUsuario from the stored
     * login reply; start and end requests send them.
     */
    private static int codigoMecanico;
    private static int codUsuario;
    /**
     * Stays empty until the pause-reason call succeeds; while empty the pause/end dialog keeps
     * both radio options disabled.
     */
    private List<MotivoParalizarCDT> motivoParalizarCDTList = new ArrayList<>();
    /**
     * Long Portuguese date for the header label, e.g. weekday, day, "de", month, "de", year.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", new Locale("pt", "BR"));
    private FragmentManager fragManager;
    /**
     * Static date being displayed; onDateChange changes it in place with setTime, so the date
     * picker, dataTotal and the request bodies all read the same object.
     */
    private static Date data;
    /**
     * Current time in this pattern is sent as the CDT start or end moment.
     */
    SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for resources and the intent; the activity is kept
        // separately for dialogs, toasts and PostTask.
        context = getActivity().getApplicationContext();
        listener = this;
        data = Calendar.getInstance().getTime();
        dataTotal = dataTotal(data);

        activity = getActivity();

        fragManager = getActivity().getFragmentManager();


        HYUNDAIMobile application = (HYUNDAIMobile) getActivity().getApplication();
        // The login reply is read from the local database entry saved under the operation
        // "efetuarLogin", not fetched again.
        ValidadeOperacao operacao = application.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");

        try {
            respostaLogin = new RespostaLogin(operacao.getDados());
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            ErrorHandler.handle(fragManager, e);
        }

        // The user code in the login reply is numeric text; parseInt turns it into the int sent
        // when ending a CDT.
        codUsuario = Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario());
        // Starts the async load of pause reasons early so the list is ready before the stop button
        // is pressed.
        ObterMotivoParalizarCDT();
    }

    private void carregaList(){
        // Sorting first makes cards inside one slot follow DadosCard's natural order.
        Collections.sort(dadosCardList);

        // Walks slots from the first shift start up to, but not including, the second shift end.
        // With 08:00 to 17:00 that gives 36 slots, 08:00 to 16:45.
        for (LocalTime hora = horaInicioTurno1; hora.isBefore(horaFimTurno2);
             hora = hora.plusMinutes(15)) {

            // Upper bound of the slot; a card starting in [hora, proximoH) counts as starting in
            // it.
            LocalTime proximoH = hora.plusMinutes(15);
            //Trata os itens de intervalo.

            boolean somenteHora = true;
            // somenteHora lets only the first card row of a slot show the hour text; periodoVazio
            // stays true while nothing was added for the slot.
            boolean periodoVazio = true;
            // A slot is an interval row when it lies in the first interval by
            // LocalTimeUtils.isBetween or falls exactly on its start; the equals test covers the
            // start in case isBetween leaves its bounds out.
            if (horaInicioIntervalo1 != null && horaFimIntervalo1 != null && (LocalTimeUtils.isBetween(hora, horaInicioIntervalo1, horaFimIntervalo1) || hora.equals(horaInicioIntervalo1))) {

                // The interval row always carries the hour, and it does not clear somenteHora, so
                // a card in the same slot shows the hour too.
                CdtCardItem item = new CdtCardItem();
                item.setHoraCard(LocalTimeUtils.to24HourString(hora));
                item.setCdtTipoCardEnum(CdtTipoCardEnum.PERIODO_INTERVALO);
                cdtCardItems.add(item);

                // The second interval is checked only when the first did not match, so each slot
                // gets at most one interval row.
                periodoVazio = false;
            } else if (horaInicioIntervalo2 != null && horaFimIntervalo2 != null && (LocalTimeUtils.isBetween(hora, horaInicioIntervalo2, horaFimIntervalo2) || hora.equals(horaInicioIntervalo2))) {

                CdtCardItem item = new CdtCardItem();
                item.setHoraCard(LocalTimeUtils.to24HourString(hora));
                item.setCdtTipoCardEnum(CdtTipoCardEnum.PERIODO_INTERVALO);
                cdtCardItems.add(item);

                periodoVazio = false;
            }

            for (DadosCard dadosCard : dadosCardList) {

                // Only hour and minute of the card's dates are used, so the day part of the
                // service dates plays no role in placing it.
                LocalTime inicioCard = LocalTime.of(dadosCard.getDataInicio().getHours(), dadosCard.getDataInicio().getMinutes());
                LocalTime fimCard = LocalTime.of(dadosCard.getDataFim().getHours(),dadosCard.getDataFim().getMinutes());

                //carregar o inicio do card;
                if (inicioCard.compareTo(hora) >= 0 && inicioCard.isBefore(proximoH)) {
                    CdtCardItem item = new CdtCardItem();

                        item.setCdtTipoCardEnum(CdtTipoCardEnum.INICIO_DE_AGENDAMENTO);
                        item.setDataInicio(dadosCard.getDataInicio());
                        item.setDataFim(dadosCard.getDataFim());
                        item.setPlacaVeiculo(dadosCard.getPlaca());
                        item.setDescricao(dadosCard.getDescricao());
                        item.setHoraCard(somenteHora ? LocalTimeUtils.to24HourString(hora) : "");
                        item.setNroLancamento(dadosCard.getNroLancamento());
                        item.setNroOS(dadosCard.getNroOS());
                        item.setNroServico(dadosCard.getNroServico());
                        item.setStatus(dadosCard.getStatus());

                        cdtCardItems.add(item);

                        somenteHora = false;
                        periodoVazio = false;
                    //carregar os cards que continuam
                } else if (inicioCard.compareTo(hora) <= 0 && fimCard.isAfter(hora)){
                    CdtCardItem item = new CdtCardItem();
                        item.setCdtTipoCardEnum(CdtTipoCardEnum.CONTINUACAO_DE_AGENDAMENTO);
                        item.setDataInicio(dadosCard.getDataInicio());
                        item.setDataFim(dadosCard.getDataFim());
                        item.setPlacaVeiculo(dadosCard.getPlaca());
                        item.setDescricao(dadosCard.getDescricao());
                        item.setHoraCard(somenteHora ? LocalTimeUtils.to24HourString(hora) : "");
                        item.setNroLancamento(dadosCard.getNroLancamento());
                        item.setNroOS(dadosCard.getNroOS());
                        item.setNroServico(dadosCard.getNroServico());
                        item.setStatus(dadosCard.getStatus());

                        cdtCardItems.add(item);

                        somenteHora = false;

                        periodoVazio = false;
                    }
            }

            // A slot with no interval and no card still gets one row so the timeline has no gaps.
            if (periodoVazio) {
                CdtCardItem item = new CdtCardItem();
                item.setHoraCard(somenteHora ? LocalTimeUtils.to24HourString(hora) : "");
                item.setCdtTipoCardEnum(CdtTipoCardEnum.PERIODO_VAZIO);
                cdtCardItems.add(item);
            }
        }
        // Only builds the adapter; the caller attaches it to the list.
        setupAdapter(cdtCardItems);
    }

    /**
     * Builds dd/MM/yyyy from the Date getters, which give the month from 0 and the year minus
     * 1900; day 5 with month index 2 becomes "05/03/" plus the year.
     */
    private static String dataTotal(Date data) {

        int dia = data.getDate();
        int mes = data.getMonth() + 1;
        int ano = data.getYear() + 1900;

        return (dia < 10 ? "0" + dia : String.valueOf(dia)) + "/" + (mes < 10 ? "0" + mes : String.valueOf(mes)) + "/" + ano;
    }

    /**
     * Sends branch, user code and the dd/MM/yyyy date; the reply comes back in onTaskFinished
     * under CARREGA_AGENDA_MECANICO.
     */
    private void carregarAgendaMecanico(String data) {
        CDTchamada cdTchamada = new CDTchamada();
        cdTchamada.setFilial(HYUNDAIMobile.getFilial());
        cdTchamada.setUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        cdTchamada.setData(data);


            try {
                new PostTask(activity, listener, cdTchamada.toJson().toString(), Service.Operation.CARREGA_AGENDA_MECANICO).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    private void setupAdapter(List<CdtCardItem> cdtCardItems) {
        cdtAdapter = new CDTadapter(getActivity(), context, cdtCardItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View inflate = inflater.inflate(R.layout.layout_cdt_agenda, container, false);
        // conponentes view
        tvDataAgenda = (TextView) inflate.findViewById(R.id.tv_data_agenda);

        // The picker opens on the shared date and reports back through onDateChange.
        tvDataAgenda.setOnClickListener(v -> DialogHelper.showDatePickerDialog(getActivity().getFragmentManager(), data, this));

        lvCard = (ListView) inflate.findViewById(R.id.lv_card);
        tvMecanico = (TextView) inflate.findViewById(R.id.tv_mecanico);
        tvInicio = (TextView) inflate.findViewById(R.id.tv_hora_inicio);
        tvFim = (TextView) inflate.findViewById(R.id.tv_hora_fim);
        tvPlaca = (TextView) inflate.findViewById(R.id.tv_placa);
        tvNroServico = (TextView) inflate.findViewById(R.id.tv_codigo_servico);
        tvDescricao = (TextView) inflate.findViewById(R.id.tv_descricao_resumida);
        tvNroOS = (TextView) inflate.findViewById(R.id.tv_nro_os);

        ImageButton ibIniciarCDT = (ImageButton) inflate.findViewById(R.id.ib_iniciar_cdt);
        ImageButton ibPararCDT = (ImageButton) inflate.findViewById(R.id.ib_parar_cdt);
        ImageButton ibInspecao = (ImageButton) inflate.findViewById(R.id.ib_inspecao_veiculo);

        tvStatus = (TextView) inflate.findViewById(R.id.tv_status) ;
        ivStatus = (ImageView) inflate.findViewById(R.id.iv_status);


        // Fills the detail panel from the tapped row. Only start and continuation rows count as
        // active; other rows blank the fields but still overwrite the selected OS and entry
        // numbers.
        lvCard.setOnItemClickListener((parent, view, position, id) -> {
            tvMecanico.setText(nomeMecanico);

            CdtCardItem cdtCardItem = cdtCardItems.get(position);
            boolean ativo = cdtCardItem.getCdtTipoCardEnum().equals(CdtTipoCardEnum.INICIO_DE_AGENDAMENTO) || cdtCardItem.getCdtTipoCardEnum().equals(CdtTipoCardEnum.CONTINUACAO_DE_AGENDAMENTO);

            tvInicio.setText(ativo ? cdtCardItem.getHoraInicioFormatada() : "");
            tvFim.setText(ativo ? cdtCardItem.getHoraFimFormatada() : "");
            tvPlaca.setText(ativo ? cdtCardItem.getPlacaVeiculo() : "");
            tvNroServico.setText(String.valueOf(ativo ? cdtCardItem.getNroServico() : ""));
            tvNroOS.setText(String.valueOf(ativo ? cdtCardItem.getNroOS() : ""));
            tvDescricao.setText(ativo ? cdtCardItem.getDescricao() : "");
            cdtNroLancamento = cdtCardItem.getNroLancamento();
            cdtNroOS = cdtCardItem.getNroOS();

            //depois de pegar o cartão, verifica se o cdt ta parado ou iniciou, caso aberto mostra e flah no cdt ativo
                tvStatus.setText(cdtCardItem.getStatus());
                // The running icon needs both an active row and the status text "Andamento";
                // anything else shows the stopped icon.
                if (ativo && cdtCardItem.getStatus().equals("Andamento"))
                    ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.cdt_ativo));
                else
                    ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.cdt_parado));

        });

        // The start moment is the device's current time, formatted when the button is pressed, not
        // when the user confirms.
        ibIniciarCDT.setOnClickListener(v -> {

            Date data = new Date();
            String dataFormatada = formataData.format(data);

            if (cdtNroOS != 0)
                confirmarIniciaCDT(cdtNroOS, cdtNroLancamento, dataFormatada);
            else
                DialogHelper.showOkDialog(fragManager, "Atenção!", "Selecione um serviço", null);
        });

        // Stopping opens the pause/end choice; it also needs an OS to be selected first.
        ibPararCDT.setOnClickListener(v -> {

            Date data = new Date();
            String dataFormatada = formataData.format(data);

            if (cdtNroOS != 0)
                popupPausarEncerrarCDT(cdtNroOS, cdtNroLancamento, dataFormatada);
            else
                DialogHelper.showOkDialog(fragManager, "Atenção!", "Selecione um serviço", null);
        });

        // The inspection screen gets the OS number as shown in the detail label, plus the mechanic
        // name.
        ibInspecao.setOnClickListener(v -> {
            if (cdtNroOS != 0) {
                Intent intentInspecao = new Intent(context, OficinaDashboard.class);
                intentInspecao.putExtra("numOS", tvNroOS.getText().toString());
                intentInspecao.putExtra("NomeMecanico", nomeMecanico);
                startActivity(intentInspecao);
            } else
                DialogHelper.showOkDialog(fragManager, "Atenção!", "Selecione um serviço", null);
        });
        // data is already the shared date, so setTime changes nothing here; the call sets the
        // header and loads the agenda, and it has to come after the views above are bound.
        onDateChange(data);
        return inflate;
    }

    /**
     * Non-cancellable yes/no dialog; only Confirmar calls iniciaCDT, and Cancelar just closes.
     */
    private void confirmarIniciaCDT(final int nroOS, final int nroLancamento, final String dataFormatada) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
        alerta.setTitle("Iniciar CDT");
        alerta.setMessage("Deseja iniciar o CDT?");
        alerta.setCancelable(false);

        DialogInterface.OnClickListener dialogoiniciarCDT = (dialog, which) -> iniciaCDT(nroOS, nroLancamento, dataFormatada);

        alerta.setNegativeButton("Cancelar", null);
        alerta.setPositiveButton("Confirmar", dialogoiniciarCDT);
        alerta.create().show();
    }

    /**
     * Sends mechanic, branch, OS, entry and start moment; the reply is handled under INICIAR_CDT.
     */
    private void iniciaCDT(int nroOS, int nroLancamento, final String dataFormatada) {
        IniciarCDTChamada iniciarCDTChamada = new IniciarCDTChamada();

        try {
            iniciarCDTChamada.setCodigoMecanico(codigoMecanico);
            iniciarCDTChamada.setDataInicioCDT(dataFormatada);
            iniciarCDTChamada.setFilial(HYUNDAIMobile.FilialOnline);
            iniciarCDTChamada.setNroOs(nroOS);
            iniciarCDTChamada.setNroLancamento(nroLancamento);
            iniciarCDTChamada.setDataProcessamento(dataTotal(data) +" "+ horaFimTurno1);

            new PostTask(activity, listener, iniciarCDTChamada.toJson().toString(), Service.Operation.INICIAR_CDT).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Company and dealer codes come from the online branch as text and are parsed to ints for the
     * Retrofit call.
     */
    private void ObterMotivoParalizarCDT() {
        Filial filial = HYUNDAIMobile.FilialOnline;
        int codigoEmpresa = Integer.parseInt(filial.getCodigoEmpresa());
        int codigoRevenda = Integer.parseInt(filial.getCodigoRevenda());

        LinxDmsApiClient.getLinxDmsApiClient(activity).create(FabricaHyundaiInterface.class).obterMotivoParalizarCDT(codigoEmpresa, codigoRevenda).enqueue(new Callback<List<MotivoParalizarCDT>>() {
            @Override
            public void onResponse(Call<List<MotivoParalizarCDT>> call, Response<List<MotivoParalizarCDT>> response) {
                // Only 200 or 202 with a body replace the list; any other reply or a failure
                // leaves the previous list and shows a toast.
                if ((response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_ACCEPTED) && response.body() != null) {
                    motivoParalizarCDTList = response.body();
                } else {
                    Toast.makeText(activity, "Não foi possivel carregar os motivos de pausa do CDT", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<MotivoParalizarCDT>> call, Throwable t) {
                Toast.makeText(activity, "Não foi possivel carregar os motivos de pausa do CDT", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * First step of stopping: choose between pausing and ending, with a reason spinner filled from
     * the loaded pause reasons.
     */
    private void popupPausarEncerrarCDT(int nroOS, int nroLancamento, String dataFormatada) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_encerrar_cdt);
        dialog.setCancelable(true);

        RadioButton rbEncerrar = dialog.findViewById(R.id.encerrar_rb);
        RadioButton rbPausar = dialog.findViewById(R.id.pausar_rb);
        RadioGroup rgRadioGroup = dialog.findViewById(R.id.pausar_encerrar_rg);
        Spinner spMotivos = dialog.findViewById(R.id.motivo_pausar_cdt_sp);
        Button btCancelar = dialog.findViewById(R.id.cancelar_btn);
        Button btConfirmar = dialog.findViewById(R.id.confirmar_btn);

        ArrayAdapter<MotivoParalizarCDT> spinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, motivoParalizarCDTList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMotivos.setAdapter(spinnerAdapter);

        // The spinner starts disabled and is enabled only when Pausar is clicked; clicking
        // Encerrar disables it again.
        spMotivos.setEnabled(false);

        rbEncerrar.setOnClickListener(v -> {
            spMotivos.setEnabled(false);
            rgRadioGroup.setEnabled(false);
        });
        rbPausar.setOnClickListener(v -> {
            spMotivos.setEnabled(true);
            rgRadioGroup.setEnabled(!spinnerAdapter.isEmpty());
        });

        btCancelar.setOnClickListener(v -> dialog.dismiss());
        // The dialog closes before validation, so an invalid pause choice needs a new press of the
        // stop button. A checked Pausar needs a reason whose code is not negative; in every other
        // case the choice goes on to confirmation with pausar set to whether Pausar is checked.
        btConfirmar.setOnClickListener(v -> {
            dialog.dismiss();
            MotivoParalizarCDT motivoParalizarCDT = (MotivoParalizarCDT) spMotivos.getSelectedItem();

            if (rbPausar.isChecked() && (motivoParalizarCDT == null || (motivoParalizarCDT.getMotivo() < 0))) {
                Toast.makeText(activity, "Selecione um motivo valido caso deseje paralizar o CDT", Toast.LENGTH_LONG).show();
            } else {
                popupPausarEncerrarCDT(nroOS, nroLancamento, dataFormatada, rbPausar.isChecked(), motivoParalizarCDT);
            }
        });

        // With no reasons loaded both options are disabled, so neither pause nor end can be
        // chosen.
        rbEncerrar.setEnabled(!motivoParalizarCDTList.isEmpty());
        rbPausar.setEnabled(!motivoParalizarCDTList.isEmpty());

        dialog.show();
    }

    /**
     * Second step: a non-cancellable dialog whose title and text follow pausar; Confirmar calls
     * encerrarCDT with the same values.
     */
    public void popupPausarEncerrarCDT(final int nroOS, final int nroLancamento, final String dataFormatada, boolean pausar, MotivoParalizarCDT motivoParalizarCDT) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
        alerta.setTitle(pausar ? "Pausar CDT" : "Encerrar CDT");
        alerta.setMessage(pausar ? "Deseja Pausar o CDT?" : "Deseja encerrar o CDT?");
        alerta.setCancelable(false);

        DialogInterface.OnClickListener dialogoencerrarCDT = (dialog, which) -> encerrarCDT(nroOS, nroLancamento, dataFormatada, pausar, motivoParalizarCDT);

        alerta.setNegativeButton("Cancelar", null);
        alerta.setPositiveButton("Confirmar", dialogoencerrarCDT);
        alerta.create().show();
    }

    /**
     * Pausing and ending use the same ENCERRAR_CDT request; pausar becomes setManterAberto, and
     * the reason code is sent only when pausing. The earlier check makes sure a reason is present
     * in that case.
     */
    private void encerrarCDT(int nroOS, int nroLancamento, String dataFormatada, boolean pausar, MotivoParalizarCDT motivoParalizarCDT) {

        try {
            EncerrarCDTChamada tchamada = new EncerrarCDTChamada();
            tchamada.setFilial(HYUNDAIMobile.FilialOnline);
            tchamada.setCodMecanico(codigoMecanico);
            tchamada.setCodUsuario(codUsuario);
            // Processing date is the displayed day at midnight, while the end moment is the time
            // taken when the stop button was pressed.
            tchamada.setDataProcessamento(dataTotal(data) + " 00:00:00");
            tchamada.setNroOS(nroOS);
            tchamada.setNroLancamento(nroLancamento);
            tchamada.setDataFimCDT(dataFormatada);
            tchamada.setManterAberto(pausar);
            tchamada.setMotivo(pausar ? String.valueOf(motivoParalizarCDT.getMotivo()) : null);

            new PostTask(activity, listener, tchamada.toJson().toString(), Service.Operation.ENCERRAR_CDT).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onTaskFinished(String result, Object requestObject, Service.Operation operation, boolean success) {
        // Failed calls and empty replies are dropped with nothing shown.
        if (!success || result == null)
            return;

        switch (operation) {
            case CARREGA_AGENDA_MECANICO:
                try {
                    // This one message is found in the raw "Resposta" text before the reply is
                    // parsed, and it gets its own dialog with a fixed code.
                    if (new JSONObject(result).get("Resposta").toString().contains("Usuário não possui mecânico cadastrado")) {
                        DialogHelper.showOkDialog(fragManager, "Atenção!", "Erro: 2010 - Usuário não possui mecânico cadastrado", null);
                    } else {
                        // Both lists are replaced before parsing, so an error reply shown below
                        // leaves an empty selection source for the list.
                        dadosCardList = new ArrayList<>();
                        cdtCardItems = new ArrayList<>();

                        CDTresposta cdtResposta = new CDTresposta(new JSONObject(result));
                        // Any other error reply carries no agenda; its message is shown instead.
                        if (!cdtResposta.getResposta().isOk()) {
                            DialogHelper.showOkDialog(fragManager, "Atenção!", cdtResposta.getResposta().getMensagens().get(0), null);
                            // This break leaves the whole switch, so the list keeps its old
                            // adapter.
                            break;
                        }
                        nomeMecanico = cdtResposta.getNomeMecanico();
                        codigoMecanico = cdtResposta.getCodigoMecanico();

                        Horarios horarios = cdtResposta.getHorarios();

                        // Empties the previous adapter before the new one is built and attached
                        // below.
                        if (cdtAdapter != null)
                            cdtAdapter.clear();

                        horaInicioTurno1 = horarios.getHoraInicioTurno1();
                        horaInicioTurno2 = horarios.getHoraInicioTurno2(); //TODO Verificar essa possibilidade
                        horaInicioIntervalo1 = horarios.getHoraInicioIntervalo1();
                        horaInicioIntervalo2 = horarios.getHoraInicioIntervalo2(); //TODO Verificar essa possibilidade
                        horaFimTurno1 = horarios.getHoraFimTurno1();
                        horaFimTurno2 = horarios.getHoraFimTurno2();
                        horaFimIntervalo1 = horarios.getHoraFimIntervalo1();
                        horaFimIntervalo2 = horarios.getHoraFimIntervalo2(); //TODO Verificar essa possibilidade
                        // adiciona cards
                        if (cdtResposta.getListaServicos().size() > 0) {
                            // Each service gives one DadosCard holding status, start, end, plate,
                            // OS, entry, service code and short description.
                            for (ListaServicos s : cdtResposta.getListaServicos()) {
                                Date inicio = null;
                                Date termino = null;

                                String status = s.getSituacao();

                                try {
                                    // A service whose dates fail to parse has no place on the
                                    // agenda, so it gets no card.
                                    inicio = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(s.getDta_agenda());
                                    termino = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(s.getDta_termino());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    continue;
                                }


                                String placa = s.getPlaca();
                                int codigoServico = s.getServico();
                                String descricao = s.getDes_resumida();
                                dadosCardList.add(new DadosCard(status, inicio, termino, placa, s.getNro_os(), s.getNro_lancamento(), codigoServico, descricao));
                            }
                        }

                        // carregaList fills cdtCardItems and builds cdtAdapter, which is attached
                        // only after it returns.
                        carregaList();
                        lvCard.setAdapter(cdtAdapter);
                    }

                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    DialogHelper.showOkDialog(fragManager, "Atenção!", e.toString(), null);
                }

                break;
            case INICIAR_CDT:
                try {
                    // On success the status icon and text switch to running at once, before the
                    // reload.
                    IniciarCDTResposta iniciarCDTResposta = new IniciarCDTResposta(new JSONObject(result));

                    if (iniciarCDTResposta.getResposta().isOk()) {
                        ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.cdt_ativo));
                        tvStatus.setText("Andamento");

                        // dataTotal holds the date on screen, so the reload keeps the same day.
                        carregarAgendaMecanico(dataTotal); // recarregar a lista depois do cdt iniciado
                    } else {
                        DialogHelper.showOkDialog(fragManager, "Atenção", iniciarCDTResposta.getResposta().getMensagens().get(0), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case ENCERRAR_CDT:
                try {
                    // A successful reply for either pause or end shows the stopped icon and the
                    // text "Encerrado", then reloads the same day.
                    EncerrarCDTResposta encerrarCDTResposta = new EncerrarCDTResposta(new JSONObject(result));

                    if (encerrarCDTResposta.getResposta().isOk()) {
                        ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.cdt_parado));
                        tvStatus.setText("Encerrado");

                        carregarAgendaMecanico(dataTotal);
                    } else {
                        DialogHelper.showOkDialog(fragManager, "Atenção", encerrarCDTResposta.getResposta().getMensagens().get(0), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onDateChange(Date date) {
        if (date != null) {
            data.setTime(date.getTime());
        }
        tvDataAgenda.setText(TextFormatter.formatFirstToUpperCase(dateFormatter.format(data)));

        carregarAgendaMecanico(dataTotal = dataTotal(data));
    }
}
