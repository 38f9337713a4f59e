/*
 * Drives the customer-and-vehicle step of a check-in. The user can look up a customer by CPF/CNPJ,
 * a vehicle by plate or chassis and an address by CEP, then edit the fields and save them to the
 * back end. The hosting activity, through ClienteListener, supplies lookup lists, login data and
 * the current check-in, and receives the customer, vehicle, mileage, chassis and header text.
 * Customer, CEP and owner-change calls run as RxJava subscriptions in a CompositeDisposable that
 * onStop clears. Vehicle search, model search, vehicle save and attendance update go through
 * PostTask and return in onTaskFinished, keyed by Service.Operation. A save chains from the
 * customer request to the owner change, the vehicle save or the check-in call, and an open service
 * order locks the form again after each step that reopens fields.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.checkin.buscarCep.BuscarCepClienteCheckinParametros;
import br.linx.dmscore.model.checkin.buscarCep.BuscarCepClienteCheckinResposta;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.BuscarClienteCheckinParametros;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.BuscarClienteCheckinResposta;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.cliente.ManterDadosClienteChamada;
import br.linx.dmscore.model.cliente.ManterDadosClienteResposta;
import br.linx.dmscore.model.oficina.checkin.cliente.TrocarProprietarioVeiculoParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repository.oficina.checkin.cliente.ClienteRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.repositoryImp.oficina.checkin.cliente.ClienteRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.service.oficina.checkin.cliente.ClienteService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.extensions.StringUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import linx.lib.model.Filial;
import linx.lib.model.checkin.AtualizaAtendimento;
import linx.lib.model.checkin.AtualizaAtendimentoResposta;
import linx.lib.model.checkin.BuscarItemSolicitacaoChamada;
import linx.lib.model.checkin.BuscarModelosVeiculoResposta;
import linx.lib.model.checkin.BuscarVeiculoVWChamada;
import linx.lib.model.checkin.BuscarVeiculoVWResposta;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.ManterDadosVeiculoChamada;
import linx.lib.model.checkin.ManterDadosVeiculoResposta;
import linx.lib.model.checkin.ModeloVeiculo;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.CepTextWatcher;
import linx.lib.util.CpfCnpjTextWatcher;
import linx.lib.util.DateTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PlacaTextWatcher;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.DialogHelper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteFragment extends Fragment implements OnPostTaskListener {

    /**
     * Progress texts shown by PostTask or DialogHelper while the matching request is in flight;
     * each constant is passed only with its own operation.
     */
    private static final String MSG_BUSCAR_DADOS_CLIENTE = "Buscando dados do cliente...";
    private static final String MSG_MANTER_DADOS_CLIENTE = "Salvando dados do cliente...";
    private static final String MSG_BUSCAR_VEICULO_VW = "Buscando veículo...";
    private static final String MSG_BUSCAR_MODELOS_VEICULO = "Buscando modelos...";
    private static final String MSG_MANTER_DADOS_VEICULO = "Salvando dados do veículo...";
    private static final String MSG_BUSCAR_CEP_CLIENTE = "Buscando cep...";
    /**
     * Popup size values handed to PopupHandler.definirTamanhoPopup for the model search popup; how
     * the numbers are applied is decided inside that helper.
     */
    public static final int WIDTH_POPUP_MODELOS = 50;
    public static final int HEIGHT_POPUP_MODELOS = 80;
    private Context context;
    private FragmentManager fragManager;
    private AlertDialog alertDialog;

    private View rootView;
    /**
     * Server code of the customer on screen. 0 means none, which is what the owner-change link
     * resets it to. It is sent in customer searches, stored in the Cliente built by salvarCliente,
     * overwritten by a found vehicle's owner code, and compared with a vehicle's owner code to
     * detect an ownership mismatch.
     */
    private int codigoCliente;
    private Cliente cliente;
    private ClienteListener clienteListener;
    /**
     * Current and previous mileage as last set by salvarVeiculo or loaded by
     * atualizarFormularioVeiculo; both stay null until one of those runs.
     */
    private Integer quilometragem;
    private Integer quilometragemAntiga;
    private String codigoUsuario;
    /**
     * Code of the colour chosen in spCores, written by its selection listener: an empty string for
     * the placeholder row and null until the listener first stores a value.
     */
    private String codigoCorSelecionada;
    private Date dataVenda;
    private String codigoViaSelecionada;
    /**
     * Set by atualizaAtendimento to "dd/MM/yyyy HH:mm:00". Being static, it is shared by every
     * instance and outlives this fragment.
     */
    public static String dataHoraConclusao;
    /**
     * Chassis last taken from the host or from a found vehicle. atualizarFormularioVeiculo reports
     * it to the host as the old chassis before the new one is shown, so it must still hold the
     * previous value at that moment.
     */
    private String chassi;
    private String codigoTipoCombustivelSelecionado;

    private Activity checkinActivity;
    private List<ItemSolicitacao> modelos;
    private EditText etBuscarModelosSolicitacao;
    private ListView lvBuscarModelosSolicitacao;
    private ItemSolicitacao itemSolicitacao;
    private ItensModeloAdapter modelosAdapter;

    /**
     * Set when accepting an owner change must first insert the customer. The success handler of
     * salvarCliente sees it and runs trocarProprietarioVeiculo, whose success handler clears it
     * and maintains the check-in.
     */
    private boolean trocarProprietario = false;
    private PopupWindow popupModelos;
    private View layoutPopupModelos;
    private CheckinRepository checkinRepository;
    private ClienteRepository clienteRepository;
    /**
     * Holds the Rx subscriptions. onStop clears it, so a customer, CEP or owner-change response
     * that arrives after the fragment stops is dropped.
     */
    CompositeDisposable compositeDisposable;
    /**
     * This fragment as PostTask callback, so every PostTask result lands in onTaskFinished.
     */
    private OnPostTaskListener listener;
    private Dialog clienteAguardaDilaog;
    private TimePicker tpPrevisaoEntrega;
    /**
     * Whether the customer waits for the vehicle. The checkbox in the delivery dialog edits it,
     * and atualizaAtendimento sends it as "S" or "N".
     */
    private boolean clienteAguarda;
    private DatePicker dpPrevisaoEntrega;
    /**
     * Contact channel code: 1 telephone, 2 e-mail, 3 SMS, 4 the radio R.id.rbWhatsApp. The radio
     * group listener keeps it in step with the checked button.
     */
    private int formaContato = 1;
    /**
     * True after the user confirmed the change-chassis prompt. While true, the next tap on the
     * change button skips the prompt, relocks the vehicle fields and restores veiculoAux.
     */
    boolean alterar = false;
    /**
     * Save mode the delivery dialog passes to salvarCliente: "A" updates, "I" inserts. It becomes
     * "A" after a search with matches or a successful save, and "I" only when the user
     * acknowledges "Cliente não encontrado".
     */
    private String modoCliente = "A";
    /**
     * Single dd/MM/yyyy formatter, built in onCreate, used to parse and format every date field.
     */
    private SimpleDateFormat formatter;
    /**
     * Vehicle bound to the form. Null means none is loaded, and salvarVeiculo then forces insert
     * mode. It is replaced by each search, load and save.
     */
    VeiculoCheckin veiculoCliente;
    /**
     * Vehicle kept by a successful owner change so the change-chassis button can restore the form
     * to it.
     */
    VeiculoCheckin veiculoAux;

    @BindView(R.id.etCgcCpf)
    EditText etCgcCpf;
    @BindView(R.id.etCelular)
    EditText etCelular;
    @BindView(R.id.etTelefone)
    EditText etTelefone;
    @BindView(R.id.etUF)
    EditText etUF;
    @BindView(R.id.etCidade)
    EditText etCidade;
    @BindView(R.id.spTipoVia)
    Spinner spTiposVia;
    @BindView(R.id.etEndereco)
    EditText etEndereco;
    @BindView(R.id.etDataNascimento)
    EditText etDataNascimento;
    @BindView(R.id.etNomeCliente)
    EditText etNomeCliente;
    @BindView(R.id.btBuscarCpf)
    LinearLayout btBuscarCpf;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etPlaca)
    EditText etPlaca;
    @BindView(R.id.etAnoFabricacao)
    EditText etAnoFabricacao;
    @BindView(R.id.etAnoModelo)
    EditText etAnoModelo;

    @BindView(R.id.etModelo)
    EditText etModelo;
    @BindView(R.id.etModelCode)
    EditText etModelCode;

    @BindView(R.id.etChassi)
    EditText etChassi;

    @BindView(R.id.btBuscarPlaca)
    LinearLayout btBuscarChassi;
    @BindView(R.id.etQuilometragem)
    EditText etQuilometragem;
    @BindView(R.id.spCores)
    Spinner spCores;
    @BindView(R.id.spTiposCombustivel)
    Spinner spTiposCombustivel;
    @BindView(R.id.ll_alterar)
    LinearLayout llAlterar;
    @BindView(R.id.ll_adicionar)
    LinearLayout llAdicionar;
    @BindView(R.id.iv_alterar)
    ImageView ivAlterar;
    @BindView(R.id.tvAlterar)
    TextView tvAlterar;
    @BindView(R.id.iv_adicionar)
    ImageView ivAdicionar;
    @BindView(R.id.tvAdicionar)
    TextView tvAdicionar;
    @BindView(R.id.etDataVenda)
    EditText etDataVenda;
    @BindView(R.id.etComplemento)
    EditText etComplemento;
    @BindView(R.id.etBairro)
    EditText etBairro;
    @BindView(R.id.etCep)
    EditText etCep;
    @BindView(R.id.btBuscarCep)
    LinearLayout btBuscarCep;
    @BindView(R.id.rbTelefone)
    RadioButton rbTelefone;
    @BindView(R.id.rbEmail)
    RadioButton rbEmail;
    @BindView(R.id.rbSMS)
    RadioButton rbSms;
    @BindView(R.id.rbWhatsApp)
    RadioButton rbrbWhatsApp;
    @BindView(R.id.ll_troca_proprietario)
    LinearLayout llTrocaProprietario;
    @BindView(R.id.etDataUltServico)
    EditText etDataUltServico;
    @BindView(R.id.etServico)
    EditText etServico;
    @BindView(R.id.etTipoRev)
    EditText etTipoRev;
    @BindView(R.id.tvDataUltServico)
    TextView tvDataUltServico;
    @BindView(R.id.tvServico)
    TextView tvServico;
    @BindView(R.id.tvTipoRev)
    TextView tvTipoRev;
    @BindView(R.id.tvQuilometragem)
    TextView tvQuilometragem;
    @BindView(R.id.rg_forma_contato)
    RadioGroup rgFormaContato;
    @BindView(R.id.ll_adiciona_cliente)
    LinearLayout llAdicionarCliente;
    @BindView(R.id.llCgcCpf)
    LinearLayout llCgcCpf;
    @BindView(R.id.tvNomeCliente)
    TextView tvNomeCliente;
    @BindView(R.id.tvCgcCpf)
    TextView tvCgcCpf;
    @BindView(R.id.tvDataNascimento)
    TextView tvDataNascimento;
    @BindView(R.id.tvCep)
    TextView tvCep;
    @BindView(R.id.tvUF)
    TextView tvUF;
    @BindView(R.id.tvCelular)
    TextView tvCelular;
    @BindView(R.id.tvTelefone)
    TextView tvTelefone;
    @BindView(R.id.tvEmail)
    TextView tvEmail;
    @BindView(R.id.tvModelo)
    TextView tvModelo;
    @BindView(R.id.tvChassi)
    TextView tvChassi;
    @BindView(R.id.tvModelCode)
    TextView tvModelCode;
    @BindView(R.id.tvCor)
    TextView tvCor;
    @BindView(R.id.tvCombustivel)
    TextView tvCombustivel;
    @BindView(R.id.tvFabricacaoModelo)
    TextView tvFabricacaoModelo;
    @BindView(R.id.tvDataVenda)
    TextView tvDataVenda;
    @BindView(R.id.tvPlaca)
    TextView tvPlaca;
    @BindView(R.id.tvTipoVia)
    TextView tvTiposVia;
    @BindView(R.id.tvBairro)
    TextView tvBairro;
    @BindView(R.id.tvCidade)
    TextView tvCidade;
    @BindView(R.id.tvEndereco)
    TextView tvEndereco;
    @BindView(R.id.tvComplemento)
    TextView tvComplemento;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.checkinActivity = getActivity();
        this.fragManager = getFragmentManager();
        // Both repositories use the same base URL from preferences and the "/LinxDms/" path. The
        // customer repository carries only the owner-change call; the check-in repository serves
        // customer search and save and the CEP lookup.
        checkinRepository = new CheckinRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getActivity()), "/LinxDms/", true).createService(CheckinService.class));
        clienteRepository = new ClienteRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getActivity()), "/LinxDms/", true).createService(ClienteService.class));
        compositeDisposable = new CompositeDisposable();
        listener = this;
        // The host activity must implement ClienteListener; otherwise this cast throws
        // ClassCastException and the fragment cannot start.
        clienteListener = (ClienteListener) getActivity();
        formatter = new SimpleDateFormat("dd/MM/yyyy");
        context = getActivity().getApplicationContext();

        setHasOptionsMenu(true);


        if (getActivity().getIntent().getExtras() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            cliente = extras.getParcelable("cliente");
        }
        // Seeds state from the host. Customer and vehicle may each be null, and onCreateView
        // branches on both.
        cliente = clienteListener.getClienteCheckin();
        veiculoCliente = clienteListener.getVeiculoCliente();
        chassi = clienteListener.getChassiVeiculo();
        dataVenda = clienteListener.getDataVenda();
        // The login answer and its user must be present. codigoUsuario is later parsed as an
        // integer for the customer save and sent as is for the vehicle save.
        codigoUsuario = clienteListener.getRespostaLogin().getUsuario().getCodigoUsuario();

    }

    @Override
    public void onStop() {
        // clear() disposes the pending subscriptions but keeps the container usable, so new
        // requests can be added if the fragment starts again.
        compositeDisposable.clear();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkin_cliente_fragment, container, false);
        // Binding fills every @BindView field from rootView; no bound view may be touched before
        // this.
        ButterKnife.bind(this, rootView);

        // The change-chassis control and its icon start hidden.
        llAlterar.setVisibility(View.GONE);
        ivAlterar.setVisibility(View.GONE);

        // Owner change: reopens the CPF/CNPJ field and its search, empties all customer fields and
        // zeroes codigoCliente, so the next search or insert treats the person as a new owner.
        // Unlike limparCamposCliente, it leaves the address type spinner and the contact choice
        // untouched.
        llTrocaProprietario.setOnClickListener(v -> {
            etCgcCpf.setEnabled(true);
            tvCgcCpf.setEnabled(true);
            btBuscarCpf.setEnabled(true);
            btBuscarCpf.setAlpha(1f);
            etCgcCpf.setText("");
            etNomeCliente.setText("");
            etDataNascimento.setText("");
            etCep.setText("");
            etEndereco.setText("");
            etBairro.setText("");
            etComplemento.setText("");
            etCidade.setText("");
            etUF.setText("");
            etTelefone.setText("");
            etCelular.setText("");
            etEmail.setText("");
            codigoCliente = 0;
        });

        // Inserts the typed customer. A validation failure only marks fields and sends nothing.
        // Parse or request-building exceptions are logged and shown by ErrorHandler.
        llAdicionarCliente.setOnClickListener(v -> {
            try {
                salvarCliente("I");
            } catch (Exception e) {
                IOUtilities.logException(getActivity(), e);
                ErrorHandler.handle(fragManager, e);
            }
        });
        // The last-service values come only from a found vehicle. Their labels are dimmed and the
        // mileage field is locked from the start.
        tvDataUltServico.setAlpha(0.5f);
        tvServico.setAlpha(0.5f);
        tvTipoRev.setAlpha(0.5f);
        tvQuilometragem.setEnabled(false);
        etQuilometragem.setEnabled(false);

        //Autocomplete upper
        this.etUF.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        this.etPlaca.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // Each of the three spinners gets a "Selecione" row with an empty code at position 0, so
        // list index i appears at spinner position i + 1. The selection listeners and the
        // retornaDescricao methods rely on that offset of one.
        ArrayAdapter<CampoChaveString> adapterCores = new ArrayAdapter<CampoChaveString>(getActivity(), android.R.layout.simple_spinner_item);
        adapterCores.add(new CampoChaveString("", "Selecione"));
        if (clienteListener.getListaCores() != null) {
            for (CampoChaveString item : clienteListener.getListaCores()) {
                adapterCores.add(item);
            }
        }
        adapterCores.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCores.setAdapter(adapterCores);

        ArrayAdapter<CampoChaveString> adapterVia = new ArrayAdapter<CampoChaveString>(getActivity(), android.R.layout.simple_spinner_item);
        adapterVia.add(new CampoChaveString("", "Selecione"));

        if (clienteListener.getListaVias() != null) {
            for (CampoChaveString item : clienteListener.getListaVias()) {
                adapterVia.add(item);
            }
        }
        adapterVia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTiposVia.setAdapter(adapterVia);

        ArrayAdapter<CampoChaveString> adapterCombustivel = new ArrayAdapter<CampoChaveString>(getActivity(), android.R.layout.simple_spinner_item);
        adapterCombustivel.add(new CampoChaveString("", "Selecione"));

        if (clienteListener.getListaTiposCombustivel() != null) {
            for (CampoChaveString item : clienteListener.getListaTiposCombustivel()) {
                adapterCombustivel.add(item);
            }
        }
        adapterCombustivel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTiposCombustivel.setAdapter(adapterCombustivel);

        this.etPlaca.addTextChangedListener(new PlacaTextWatcher(etPlaca));

        // Each edit of the name pushes the full current text to the host as the owner name,
        // including edits made by atualizarFormularioCliente and the owner-change reset.
        this.etNomeCliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clienteListener.setProprietario(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Input masks for phones, CPF/CNPJ, dates and CEP. The phone split in salvarCliente, the
        // nine-character CEP check and the date parsing read the text in the formats these
        // watchers produce.
        this.etTelefone.addTextChangedListener(new PhoneTextWatcher(etTelefone));
        this.etCelular.addTextChangedListener(new PhoneTextWatcher(etCelular));
        this.etCgcCpf.addTextChangedListener(new CpfCnpjTextWatcher(etCgcCpf));
        this.etDataVenda.addTextChangedListener(new DateTextWatcher(etDataVenda));
        this.etDataNascimento.addTextChangedListener(new DateTextWatcher(etDataNascimento));
        this.etCep.addTextChangedListener(new CepTextWatcher(etCep));

        // CPF/CNPJ search: an empty field only warns. Otherwise StringUtil.limpaCgcCpf strips the
        // mask, the person type comes from the digit count, and the search also sends the current
        // codigoCliente.
        btBuscarCpf.setOnClickListener(v -> {
                    if (etCgcCpf.getText().toString().isEmpty()) {
                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Insira o CPF/CNPJ.", null);
                    } else {

                        String cpfCnpj = StringUtil.limpaCgcCpf(this.etCgcCpf.getText().toString());
                        retornaCgcCpfValidado(cpfCnpj);
                        String tpPessoa = validaCgcCpf(cpfCnpj);
                        buscarCliente(new BuscarClienteCheckinParametros(cpfCnpj, tpPessoa, codigoCliente));
                    }
                }
        );

        // The first tap with a chassis present asks for confirmation, because changing the chassis
        // drops the checklist items. "Sim" opens the chassis, plate and search, locks the other
        // vehicle fields and sets alterar. A later tap, or a tap with an empty chassis, relocks
        // the form and reloads veiculoAux.
        llAlterar.setOnClickListener((View v) -> {

                    String chassiOriginal = etChassi.getText().toString();

                    if (!alterar && !etChassi.getText().toString().isEmpty()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Atenção");
                        alertDialog.setMessage("Ao alterar o chassi os itens do Checklist serão perdidos. Deseja continuar?").setCancelable(false);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switcherVeiculo(false, true);
                                tvQuilometragem.setEnabled(false);
                                etQuilometragem.setEnabled(false);
                                btBuscarChassi.setEnabled(true);
                                btBuscarChassi.setAlpha(1f);
                                tvChassi.setEnabled(true);
                                etChassi.setEnabled(true);
                                tvPlaca.setAlpha(1f);
                                etPlaca.setEnabled(true);
                                ivAlterar.setImageResource(R.drawable.ic_done);
                                tvAlterar.setText("Alterar Chassi");

                                alterar = true;
                            }
                        };

                        // Cancel puts back the chassis captured when the button was tapped, before
                        // the dialog opened.
                        DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                etChassi.setText(chassiOriginal);
                                dialogInterface.dismiss();
                            }
                        };

                        alertDialog.setPositiveButton("Sim", dialogClickListener);
                        alertDialog.setNegativeButton("Cancelar", dc);

                        alertDialog.show();


                    } else {
                        // Returns the button to its edit state; desabilitaBotoesVeiculo(false,
                        // false, true) keeps both buttons usable and locks the search, and the
                        // plate too if it is filled.
                        tvAlterar.setText("Alterar Chassi");
                        ivAlterar.setImageResource(R.drawable.content_edit);
                        alterar = false;
                        desabilitaBotoesVeiculo(false, false, true);
                        atualizarFormularioVeiculo(veiculoAux);
                    }
                }
        );

        // Add vehicle: keeps the customer name in the header and clears the vehicle fields. Every
        // vehicle field, including the chassis, is disabled, leaving only the plate and search
        // usable. Dropping the bound vehicle makes the next salvarVeiculo insert.
        llAdicionar.setOnClickListener(v -> {
                    clienteListener.atualizaDadosCabecalho(cliente != null ? cliente.getNomeCliente() : etNomeCliente.getText().toString(), null, null);
                    limparCamposVeiculo();
                    desabilitaBotoesVeiculo(true, false, false);
                    switcherVeiculo(false, false);
                    if (this.veiculoCliente != null) {
                        this.veiculoCliente = null;
                    }
                }
        );

        // Needs at least a plate or a chassis; buscarVeiculo then checks their lengths.
        btBuscarChassi.setOnClickListener(v -> {
                    if (etPlaca.getText().toString().isEmpty() && etChassi.getText().toString().isEmpty()) {
                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Insira a placa ou o chassi.", null);
                    } else {
                        buscarVeiculo();
                    }
                }
        );

        // The masked CEP must be at least 9 characters, as in "12345-678". Dashes are removed, so
        // "12345678" is sent.
        btBuscarCep.setOnClickListener(v -> {
                    if (etCep.getText().toString().isEmpty()) {
                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Insira o CEP.", null);
                    } else if (etCep.getText().toString().length() < 9) {
                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "CEP inválido.", null);
                    } else {
                        buscarCep(new BuscarCepClienteCheckinParametros(etCep.getText().toString().replaceAll("-", "")));
                    }
                }
        );
        // The channel comes from the host's customer and defaults to telephone. A value outside 1
        // to 4 leaves the group as the layout set it, and formaContato keeps that value.
        if (clienteListener.getClienteCheckin() != null) {
            formaContato = clienteListener.getClienteCheckin().getFormaContato();
        } else {
            formaContato = 1;
        }
        if (formaContato == 1) {
            rgFormaContato.check(R.id.rbTelefone);
        } else if (formaContato == 2) {
            rgFormaContato.check(R.id.rbEmail);
        } else if (formaContato == 3) {
            rgFormaContato.check(R.id.rbSMS);
        } else if (formaContato == 4) {
            rgFormaContato.check(R.id.rbWhatsApp);
        }

        // Every id other than the first three maps to 4.
        rgFormaContato.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbTelefone) {
                formaContato = 1;
            } else if (checkedId == R.id.rbEmail) {
                formaContato = 2;
            } else if (checkedId == R.id.rbSMS) {
                formaContato = 3;
            } else {
                formaContato = 4;
            }
        });

        // When isPassante is false the customer arrives with the check-in. The CPF/CNPJ row and
        // search are hidden and the form is filled from the host, with the header updated once
        // both customer and vehicle are known. Otherwise the CPF/CNPJ row stays visible for a
        // search.
        if (!clienteListener.isPassante()) {
            llCgcCpf.setVisibility(View.GONE);
            btBuscarCpf.setVisibility(View.GONE);
            if (cliente != null) {
                atualizarFormularioCliente(cliente);
            }
            if (veiculoCliente != null) {
                atualizarFormularioVeiculo(veiculoCliente);
            }
            if (cliente != null && veiculoCliente != null) {
                clienteListener.atualizaDadosCabecalho(cliente.getNomeCliente(), veiculoCliente.getDescModelo(), veiculoCliente.getPlaca());
            }
        } else {
            llCgcCpf.setVisibility(View.VISIBLE);
            btBuscarCpf.setVisibility(View.VISIBLE);
        }


        // The popup and its list are rebuilt on every tap. It is sized after it is shown, and the
        // list and search box are wired to the new layout afterwards.
        etModelo.setOnClickListener(v -> {
            buildPopupModelosVeiculo();
            PopupHandler.definirTamanhoPopup(checkinActivity, WIDTH_POPUP_MODELOS, HEIGHT_POPUP_MODELOS, popupModelos);
            buildPopupModelosVeiculoView();
        });

        // Position 0 is the placeholder and clears the code. Any other position maps to list index
        // pos - 1: picking the third row (pos 2) stores getListaCores().get(1).getCodigo().
        this.spCores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!spCores.getSelectedItem().toString().equals("")) {
                    if (pos == 0) {
                        codigoCorSelecionada = "";
                    } else {
                        codigoCorSelecionada = clienteListener.getListaCores().get(pos - 1).getCodigo();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same placeholder offset as the colour spinner, storing the address type code used by
        // salvarCliente and checked by camposObrigatoriosClienteContemErro.
        this.spTiposVia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!spTiposVia.getSelectedItem().toString().equals("")) {
                    if (pos == 0) {
                        codigoViaSelecionada = "";
                    } else {
                        codigoViaSelecionada = clienteListener.getListaVias().get(pos - 1).getCodigo();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same placeholder offset as the colour spinner, storing the fuel code sent by
        // salvarVeiculo.
        this.spTiposCombustivel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!spTiposCombustivel.getSelectedItem().toString().equals("")) {
                    if (pos == 0) {
                        codigoTipoCombustivelSelecionado = "";
                    } else {
                        codigoTipoCombustivelSelecionado = clienteListener.getListaTiposCombustivel().get(pos - 1).getCodigo();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (veiculoCliente != null && veiculoCliente.getQuilometragem() != 0) {
            tvQuilometragem.setEnabled(false);
            etQuilometragem.setEnabled(false);
        }


        // The order below decides the final state. The customer fields open first. The vehicle
        // state then sets the buttons. A missing customer closes the fields again but reopens the
        // CPF/CNPJ search. An open service order locks everything last.
        switcherCliente(true);

        if (veiculoCliente != null && cliente != null) {
            desabilitaBotoesVeiculo(false, false, true);
        }

        // Without a bound vehicle only the chassis field opens. If the host has a plate or the
        // schedule has a chassis, both are prefilled and searched at once.
        if (veiculoCliente == null) {
            desabilitaBotoesVeiculo(true, true, false);
            switcherVeiculo(false, true);
            if (!clienteListener.getPlacaVeiculo().isEmpty() || !CheckinActivity.agendaCliente.getChassiVeiculo().isEmpty()) {
                this.etChassi.setText(CheckinActivity.agendaCliente.getChassiVeiculo());
                // A plate of "S/P" is not copied into the field; other plates are copied without
                // the dash.
                if (!clienteListener.getPlacaVeiculo().equals("S/P")) {
                    etPlaca.setText(clienteListener.getPlacaVeiculo().replace("-", ""));
                }
                buscarVeiculo();
            }
        } else {
            switcherVeiculo(true, false);
            tvPlaca.setAlpha(1f);
            etPlaca.setEnabled(true);
        }

        // switcherCliente(false) also locks the CPF/CNPJ search, so the lines that follow reopen
        // it for a form without a customer.
        if (cliente == null) {
            switcherCliente(false);
            tvCgcCpf.setEnabled(true);
            etCgcCpf.setEnabled(true);
            btBuscarCpf.setEnabled(true);
            btBuscarCpf.setAlpha(1f);

        }

        // An open service order makes the screen read-only: vehicle and customer fields, buttons,
        // contact radios and the owner-change link. The same block is repeated after searches and
        // owner changes because those steps reopen fields.
        if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
            desabilitaBotoesVeiculo(true, true, true);
            switcherVeiculo(false, false);
            switcherCliente(false);
            tvQuilometragem.setEnabled(false);
            rgFormaContato.setEnabled(false);
            rbTelefone.setEnabled(false);
            rbEmail.setEnabled(false);
            rbSms.setEnabled(false);
            rbrbWhatsApp.setEnabled(false);
            llTrocaProprietario.setEnabled(false);
            llTrocaProprietario.setAlpha(0.5f);
        }
        return rootView;
    }

    /**
     * Inflates the model search layout and shows it as a focusable popup in the screen centre,
     * with input mode set so the keyboard can appear for the search box.
     */
    private void buildPopupModelosVeiculo() {
        LinearLayout viewGroup = (LinearLayout) checkinActivity.findViewById(R.id.llBuscaModelosPopUp);
        LayoutInflater layoutInflater = (LayoutInflater) checkinActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutPopupModelos = layoutInflater.inflate(R.layout.checkin_busca_modelos_veiculo_popup, viewGroup);
        popupModelos = new PopupWindow(checkinActivity);
        popupModelos.setContentView(layoutPopupModelos);
        popupModelos.setFocusable(true);
        popupModelos.setBackgroundDrawable(new BitmapDrawable());
        popupModelos.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // On API 24 the popup is re-centred over the root view once it has been measured
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N) {
            layoutPopupModelos.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutPopupModelos.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float widthPopup = layoutPopupModelos.getMeasuredWidth();
                    float heightPopup = layoutPopupModelos.getMeasuredHeight();
                    float widthRoot = rootView.getWidth();
                    float heightRoot = rootView.getHeight();
                    // Example: root 1080 x 1920 and popup 540 x 960 give the origin (270, 480),
                    // keeping the measured popup size.
                    popupModelos.update((int) ((widthRoot / 2f) - (widthPopup / 2f)), (int) ((heightRoot / 2f) - (heightPopup / 2f)), (int) widthPopup, (int) heightPopup);
                }
            });
        }
        popupModelos.showAtLocation(layoutPopupModelos, Gravity.CENTER, 0, 0);
    }

    /**
     * Creates a fresh empty list and adapter for the popup just shown. onTaskFinished clears and
     * refills this same list and notifies this adapter, so results always go to the popup opened
     * last.
     */
    private void buildPopupModelosVeiculoView() {
        modelos = new ArrayList<ItemSolicitacao>();
        modelosAdapter = new ItensModeloAdapter(checkinActivity, modelos);

        etBuscarModelosSolicitacao = (EditText) layoutPopupModelos.findViewById(R.id.etBuscarModeloSolicitacao);
        etBuscarModelosSolicitacao.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only the search action hides the keyboard and starts a model search; any other editor
        // action is left to the default handling.
        etBuscarModelosSolicitacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) checkinActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    buscarModelosVeiculo();

                    return true;
                }
                return false;
            }
        });

        lvBuscarModelosSolicitacao = (ListView) layoutPopupModelos.findViewById(R.id.lvBuscarModelosSolicitacao);
        lvBuscarModelosSolicitacao.setAdapter(modelosAdapter);
        // Choosing a row closes the popup and writes the model description and code.
        // switcherVeiculo keeps the code field disabled, so this is the only way the user changes
        // it.
        lvBuscarModelosSolicitacao.setOnItemClickListener((parent, view, position, id) -> {
            itemSolicitacao = (ItemSolicitacao) lvBuscarModelosSolicitacao.getItemAtPosition(position);
            popupModelos.dismiss();


            etModelo.setText(itemSolicitacao.getDescricaoItem());
            etModelCode.setText(itemSolicitacao.getCodigoItem());
        });

    }

    /**
     * Text that is blank after trimming sends nothing. The answer is handled under
     * BUSCAR_MODELOS_VEICULO_CHECKIN in onTaskFinished.
     */
    private void buscarModelosVeiculo() {
        String descricao = etBuscarModelosSolicitacao.getText().toString().trim();
        if (descricao.length() > 0) {
            BuscarItemSolicitacaoChamada chamada = new BuscarItemSolicitacaoChamada();
            chamada.setFilial(HYUNDAIMobile.getFilial());
            chamada.setDescricao(descricao);

            try {
                PostTask task = new PostTask(checkinActivity, listener, chamada.toJson().toString(), Service.Operation.BUSCAR_MODELOS_VEICULO_CHECKIN, MSG_BUSCAR_MODELOS_VEICULO);
                task.execute();
            } catch (JSONException e) {
                IOUtilities.logException(getActivity(), e);
                ErrorHandler.handle(fragManager, e);
            }
        }
    }

    /**
     * With an open service order only the waiting/delivery update is visible; otherwise only the
     * save action is.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_checkin_cliente_fragment, menu);

        MenuItem item = menu.findItem(R.id.salvar_cliente_actbar);
        MenuItem itemAguarda = menu.findItem(R.id.atualizar_cliente_aguarda_actbar);
        //Invisible the salvar item for OSA
        item.setVisible(!CheckinActivity.agendaCliente.isOrdemServicoAberta());
        itemAguarda.setVisible(CheckinActivity.agendaCliente.isOrdemServicoAberta());
    }

    /**
     * Builds the delivery forecast dialog. With salvarTudo, confirm first saves customer and
     * vehicle; without it, confirm only updates the attendance. Either way a forecast earlier than
     * now is refused and the dialog stays open.
     */
    private void buildPopupClienteAguarda(boolean salvarTudo) {
        clienteAguardaDilaog = new Dialog(getActivity());
        clienteAguardaDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clienteAguardaDilaog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        clienteAguardaDilaog.setContentView(R.layout.popup_cliente_aguarda);
        clienteAguardaDilaog.setCancelable(true);
        CheckBox cbClienteAguarda = (CheckBox) clienteAguardaDilaog.findViewById(R.id.cb_cliente_aguarda);

        // Starts from the fragment's flag; below, schedule data outside demo view overrides it.
        if (clienteAguarda) {
            cbClienteAguarda.setChecked(true);
        } else {
            cbClienteAguarda.setChecked(false);
        }

        cbClienteAguarda.setOnCheckedChangeListener((buttonView, isChecked) -> {
            clienteAguarda = isChecked;
        });

        tpPrevisaoEntrega = (TimePicker) clienteAguardaDilaog.findViewById(R.id.tp_previsao_entrega);
        dpPrevisaoEntrega = (DatePicker) clienteAguardaDilaog.findViewById(R.id.dp_previsao_entrega);

        Button btConfirma = (Button) clienteAguardaDilaog.findViewById(R.id.bt_confirma);
        Button btCancela = (Button) clienteAguardaDilaog.findViewById(R.id.bt_cancela);


        tpPrevisaoEntrega.setIs24HourView(true);

        // Schedule data is read only outside demo view and when a forecast string exists. The
        // fields are cut by position, so a non-empty forecast must have at least 16 characters.
        if (!PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && CheckinActivity.agendaCliente.getPrevisaoEntrega() != null) {

            // Expected format: dd/MM/yyyy HH:mm
            if (!CheckinActivity.agendaCliente.getPrevisaoEntrega().isEmpty()) {

                // Example: "05/03/2030 14:30" gives hour 14, minute 30, year 2030, month 3 and day
                // 5. The date picker receives month 2 because its months are 0-based.
                int hora = Integer.parseInt(CheckinActivity.agendaCliente.getPrevisaoEntrega().substring(11, 13));
                int min = Integer.parseInt(CheckinActivity.agendaCliente.getPrevisaoEntrega().substring(14, 16));

                int ano = Integer.parseInt(CheckinActivity.agendaCliente.getPrevisaoEntrega().substring(6, 10));
                int mes = Integer.parseInt(CheckinActivity.agendaCliente.getPrevisaoEntrega().substring(3, 5));
                int dia = Integer.parseInt(CheckinActivity.agendaCliente.getPrevisaoEntrega().substring(0, 2));

                tpPrevisaoEntrega.setHour(hora);
                tpPrevisaoEntrega.setMinute(min);

                dpPrevisaoEntrega.updateDate(ano, mes - 1, dia);
            }
            // Only "S" ticks the box; any other value clears it.
            if (CheckinActivity.agendaCliente.getClienteAguarda().equals("S")) {
                cbClienteAguarda.setChecked(true);
            } else {
                cbClienteAguarda.setChecked(false);
            }
        }

        btConfirma.setOnClickListener(v -> {
            int year = dpPrevisaoEntrega.getYear();
            int month = dpPrevisaoEntrega.getMonth();
            int day = dpPrevisaoEntrega.getDayOfMonth();
            int hour = tpPrevisaoEntrega.getHour();
            int min = tpPrevisaoEntrega.getMinute();

            Calendar calendarPrevisaoEntrega = Calendar.getInstance();
            calendarPrevisaoEntrega.set(year, month, day, hour, min);

            // The forecast must be strictly later than the current instant; seconds come from
            // Calendar.getInstance, so the comparison is not rounded to the minute.
            if (new Date().compareTo(calendarPrevisaoEntrega.getTime()) > 0) {
                DialogHelper.showOkDialog(getFragmentManager(), "Atenção", "Não é permitido cadastrar a data dde previsao de entrega menor que a data atual.", null);
            } else {
                try {
                    // A false result from salvarCliente (form errors, or mode "A" with nothing
                    // changed) saves the vehicle right here. A true result leaves the vehicle to
                    // the customer request's success handler.
                    if (salvarTudo) {
                        if (!salvarCliente(modoCliente)) {

                            //Trata Alteração dos dados do Veículo
                            boolean alterouCabecalho = clienteListener.atualizaDadosCabecalho(etNomeCliente.getText().toString(), etModelo.getText().toString(), etPlaca.getText().toString(), etChassi.getText().toString());
                            String modoVeiculo = "A";
                            if (alterouCabecalho) {
                                modoVeiculo = "I";
                            } else {
                                modoVeiculo = "A";
                            }

                            salvarVeiculo(modoVeiculo, getQuilometragem(etQuilometragem.getText().toString()));


                        }
                    }
                } catch (Exception e) {
                    IOUtilities.logException(getActivity(), e);
                    ErrorHandler.handle(fragManager, e);
                    return;
                }

                // The attendance update runs only when the save above did not throw; on an error
                // the dialog stays open. Day and month are zero-padded and the month is
                // shifted from 0-based: day 5, month index 2, year 2030 gives "05/03/2030".
                try {
                    String dtaPrevisao = (dpPrevisaoEntrega.getDayOfMonth() < 10 ? "0" + dpPrevisaoEntrega.getDayOfMonth() : String.valueOf(dpPrevisaoEntrega.getDayOfMonth())) + "/" + ((dpPrevisaoEntrega.getMonth() + 1) < 10 ? "0" + (dpPrevisaoEntrega.getMonth() + 1) : String.valueOf(dpPrevisaoEntrega.getMonth() + 1)) + "/" + dpPrevisaoEntrega.getYear();
                    this.atualizaAtendimento(dtaPrevisao);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes only after the attendance request has been started; its answer arrives
                // later in onTaskFinished.
                clienteAguardaDilaog.dismiss();

            }
        });

        btCancela.setOnClickListener(v -> {
            clienteAguardaDilaog.dismiss();
        });

        clienteAguardaDilaog.show();

    }

    /**
     * Save opens the delivery dialog only after customer validation passes; on failure the errors
     * stay marked on the fields. Both actions show any exception thrown while building the dialog
     * in an alert, and both consume the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.salvar_cliente_actbar:

                if (camposObrigatoriosClienteContemErro()) {

                } else {
                    try {
                        buildPopupClienteAguarda(true);
                    } catch (Exception e) {
                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", e.getMessage(), null);
                    }
                }
                return true;

            case R.id.atualizar_cliente_aguarda_actbar:
                try {
                    buildPopupClienteAguarda(false);
                } catch (Exception e) {
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", e.getMessage(), null);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Joins the given date with the picker time as "dd/MM/yyyy HH:mm:00": "05/03/2030" at 9:07
     * gives "05/03/2030 09:07:00". The same string goes into the static field and the request,
     * with the waiting flag, CheckinActivity.contato and the online branch. The answer is handled
     * as ATUALIZA_ATENDIMENTO.
     */
    private void atualizaAtendimento(String dataPrevisao) throws JSONException {
        dataHoraConclusao = new StringBuilder()
                .append(dataPrevisao)
                .append(" ")
                .append(tpPrevisaoEntrega.getHour() < 10 ? "0" + tpPrevisaoEntrega.getHour() : String.valueOf(tpPrevisaoEntrega.getHour()))
                .append(":")
                .append(tpPrevisaoEntrega.getMinute() < 10 ? "0" + tpPrevisaoEntrega.getMinute() : String.valueOf(tpPrevisaoEntrega.getMinute()))
                .append(":00").toString();

        AtualizaAtendimento obj = new AtualizaAtendimento();

        // The waiting flag is the fragment's current value, already updated by the checkbox
        // listener or the schedule data.
        obj.setClienteAguarda(clienteAguarda ? "S" : "N");

        obj.setDtaPrevisao(new StringBuilder()
                .append(dataPrevisao)
                .append(" ")
                .append(tpPrevisaoEntrega.getHour() < 10 ? "0" + tpPrevisaoEntrega.getHour() : String.valueOf(tpPrevisaoEntrega.getHour()))
                .append(":").append(tpPrevisaoEntrega.getMinute() < 10 ? "0" + tpPrevisaoEntrega.getMinute() : String.valueOf(tpPrevisaoEntrega.getMinute()))
                .append(":00").toString()

        );
        obj.setContato(CheckinActivity.contato);
        obj.setFilial(HYUNDAIMobile.FilialOnline);
        PostTask task = new PostTask(getActivity(), listener, obj.toJson().toString(), Service.Operation.ATUALIZA_ATENDIMENTO);
        task.execute();
    }

    /**
     * The first two flags turn the change and add buttons off when true, dimming them to half
     * alpha. The third locks the vehicle search, and the plate too when it is filled, so an empty
     * plate stays typeable. Example: (false, false, true) with plate "ABC1234" leaves both buttons
     * active and plate and search locked. With false, plate and search open and the cursor moves
     * to the plate's end.
     */
    public void desabilitaBotoesVeiculo(boolean alterar, boolean adicionar, boolean desabilitarTodosExceptoPlaca) {
        ivAlterar.setAlpha(alterar ? 0.5f : 1.0f);
        tvAlterar.setAlpha(alterar ? 0.5f : 1.0f);
        llAlterar.setEnabled(!alterar);
        ivAdicionar.setAlpha(adicionar ? 0.5f : 1.0f);
        tvAdicionar.setAlpha(adicionar ? 0.5f : 1.0f);
        llAdicionar.setEnabled(!adicionar);
        if (desabilitarTodosExceptoPlaca) {
            String placa = etPlaca.getText().toString();
            tvPlaca.setAlpha(placa.isEmpty() ? 1.0f : 0.5f);
            etPlaca.setEnabled(placa.isEmpty());
            btBuscarChassi.setEnabled(false);
            btBuscarChassi.setAlpha(0.5f);
        } else {
            btBuscarChassi.setEnabled(true);
            btBuscarChassi.setAlpha(1.0f);
            tvPlaca.setAlpha(1.0f);
            etPlaca.setEnabled(true);
            etPlaca.setSelection(etPlaca.getText().length());
        }
    }

    /**
     * Validates the form, builds a new Cliente, hands it to the host's check-in and posts it if
     * anything changed. Returns false on validation errors; otherwise returns whether a request
     * was sent, which is every time for "I" and for "A" only when a field differs. The success
     * handler continues with owner change, vehicle save or check-in maintenance.
     */
    public boolean salvarCliente(String modo) throws Exception {
        // Carrega dados da tela para o objeto
        boolean dadosClienteDiferentes = true;
        String cidade, estado, endereco, complemento, cep, bairro, tipoVia;
        String cpfCnpj;
        String nomeCliente, telefone, celular, dddTelefone, dddCelular, email;
        Date dataNascimento;
        int formaContato;

        if (camposObrigatoriosClienteContemErro()) {
            return false;
        } else {
            // Keeps digits only, so "123.456.789-09" becomes "12345678909", and the person type
            // follows from that length.
            cpfCnpj = this.etCgcCpf.getText().toString().replaceAll("[^0-9]", "");
            String tpPessoa = validaCgcCpf(cpfCnpj);
            nomeCliente = this.etNomeCliente.getText().toString();

            etTelefone.setError(null);
            // Phone text is split at the space. Characters 1 and 2 of the first part are the DDD
            // and the dash is dropped: "(00) 8888-5555" gives DDD "00" and number "88885555". Text
            // without a space is flagged, yet the save still proceeds with both parts empty.
            if (!this.etTelefone.getText().toString().isEmpty()) {
                String[] telefoneSeparado = this.etTelefone.getText().toString().split(" ");
                if (telefoneSeparado.length >= 2) {
                    dddTelefone = telefoneSeparado[0].substring(1, 3);
                    telefone = telefoneSeparado[1].replace("-", "");
                } else {
                    etTelefone.setError("Telefone inválido \nEx. valido: (00) 8888-5555");
                    telefone = "";
                    dddTelefone = "";
                }
            } else {
                telefone = "";
                dddTelefone = "";
            }

            // Same split and example as the phone above, applied to the mobile number.
            etCelular.setError(null);
            if (!this.etCelular.getText().toString().isEmpty()) {
                String[] celularSeparado = this.etCelular.getText().toString().split(" ");
                if (celularSeparado.length >= 2) {
                    dddCelular = celularSeparado[0].substring(1, 3);
                    celular = celularSeparado[1].replace("-", "");
                } else {
                    etCelular.setError("Telefone inválido \nEx. valido: (00) 8888-5555");
                    celular = "";
                    dddCelular = "";
                }
            } else {
                celular = "";
                dddCelular = "";
            }

            email = this.etEmail.getText().toString();
            endereco = this.etEndereco.getText().toString();
            cidade = this.etCidade.getText().toString();
            estado = this.etUF.getText().toString();
            tipoVia = this.codigoViaSelecionada;
            bairro = this.etBairro.getText().toString();
            complemento = this.etComplemento.getText().toString();
            cep = this.etCep.getText().toString().replace("-", "");
            // The channel is recomputed from the checked radio's position rather than taken from
            // the formaContato field.
            formaContato = this.getFormaContato(rgFormaContato.getCheckedRadioButtonId());
            Date dataSource;
            // Birth date is optional. A non-empty text that does not parse as dd/MM/yyyy makes
            // parse throw, and the exception leaves this method before any request is built.
            if(!this.etDataNascimento.getText().toString().isEmpty()){
                dataSource = formatter.parse(this.etDataNascimento.getText().toString());
            }
            else{
                dataSource = null;
            }
            dataNascimento = dataSource;

            // Only update mode compares with the stored customer; insert mode always sends.
            if (Objects.equals(modo, "A")) {
                dadosClienteDiferentes = validaAlteracaoCliente(nomeCliente, cpfCnpj, telefone, celular, email, endereco, complemento, cidade,
                        estado, cep, dataNascimento, bairro, formaContato, tipoVia, dddTelefone, dddCelular);
            }
            // The new Cliente replaces the field after the comparison, which must read the
            // previous object. It carries the current codigoCliente, which is 0 for a customer not
            // yet saved.
            cliente = new Cliente(this.codigoCliente, nomeCliente, null, cpfCnpj, telefone, dddTelefone, celular,
                    dddCelular, null, null, email, endereco, cidade, tipoVia,
                    estado, null, 0, null, cep,
                    dataNascimento, bairro, formaContato, tpPessoa, complemento, true);
            if (clienteListener.getCheckin() != null) {
                clienteListener.getCheckin().setCliente(cliente);
            }
            if (dadosClienteDiferentes) {
                Filial filialPadrao = clienteListener.getRespostaLogin().getFilialPadrao();
                // codigoUsuario and the default branch's company and revenda codes are parsed as
                // integers. A non-numeric value throws NumberFormatException before the progress
                // dialog opens.
                ManterDadosClienteChamada chamada = new ManterDadosClienteChamada(Integer.parseInt(codigoUsuario),
                        modo,
                        cliente,
                        Integer.parseInt(filialPadrao.getCodigoEmpresa()),
                        Integer.parseInt(filialPadrao.getCodigoRevenda()),
                        filialPadrao.getBandeira());

                // The progress dialog opens here. It is closed by the completion or error handler,
                // or by the catch inside the success handler.
                DialogHelper.showProgressDialog(fragManager, MSG_MANTER_DADOS_CLIENTE);
                compositeDisposable.add(checkinRepository.manterDadosCliente(chamada)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ManterDadosClienteResposta resposta) -> {
                                    try {
                                        // Once saved, the customer exists, so later saves from the
                                        // delivery dialog update it.
                                        modoCliente = "A";

                                        boolean alterouCabecalho = clienteListener.atualizaDadosCabecalho(etNomeCliente.getText().toString(), etModelo.getText().toString(), etPlaca.getText().toString(), etChassi.getText().toString());
                                        String modoVeiculo = "A";

                                        if (alterouCabecalho) {
                                            modoVeiculo = "I";
                                        } else {
                                            modoVeiculo = "A";
                                        }

                                        // The returned code goes into the field and the customer
                                        // object, and the host gets a check-in if it had none,
                                        // before any follow-up call reads codigoCliente or the
                                        // check-in.
                                        codigoCliente = resposta.getCodigoCliente();
                                        cliente.setCodigoCliente(codigoCliente);
                                        if (clienteListener.getCheckin() == null) {
                                            clienteListener.setCheckin(new Checkin());
                                        }
                                        clienteListener.getCheckin().setCliente(cliente);

                                        // Follow-up, first match wins: a pending owner change;
                                        // else save the bound vehicle in the mode derived from the
                                        // header; else insert a vehicle when the vehicle form
                                        // validates; else, with a plate or chassis typed, insert
                                        // the check-in when the host's code is 0 and update it
                                        // otherwise.
                                        if (trocarProprietario) {
                                            trocarProprietarioVeiculo();
                                        } else if (veiculoCliente != null) {
                                            salvarVeiculo(modoVeiculo, getQuilometragem(etQuilometragem.getText().toString()));
                                        } else if (validaCamposObrigatoriosVeiculo()) {
                                            salvarVeiculo("I", getQuilometragem(this.etQuilometragem.getText().toString()));
                                        } else {
                                            if (clienteListener.getCodigoCheckin() == 0 && (etPlaca.getText().length() > 0 || etChassi.getText().length() > 0)) {
                                                clienteListener.callManterCheckin("I", null);
                                            } else if (clienteListener.getCodigoCheckin() != 0 && (etPlaca.getText().length() > 0 || etChassi.getText().length() > 0)) {
                                                clienteListener.callManterCheckin("A", null);
                                            }


                                        }
                                        // A typed plate or chassis starts a fresh vehicle search
                                        // that reloads the form; only without both is the success
                                        // message shown here.
                                        if (etPlaca.getText().length() > 0 || etChassi.getText().length() > 0) {
                                            buscarVeiculo();
                                        } else {
                                            DialogHelper.showOkDialog(getFragmentManager(), "Confirmação!", "Dados alterados com sucesso.", null);
                                        }

                                    } catch (Exception e) {
                                        IOUtilities.logException(getActivity(), e);
                                        ErrorHandler.handle(fragManager, e);
                                        DialogHelper.dismissProgressDialog(fragManager);
                                    }
                                }
                                ,
                                (Throwable e) -> {
                                    // The raw error goes through
                                    // DMSErrorHandler.CheckErrorResponse before ErrorHandler shows
                                    // it.
                                    ErrorHandler.handle(fragManager, DMSErrorHandler.CheckErrorResponse(e));
                                    DialogHelper.dismissProgressDialog(fragManager);
                                }
                                ,
                                () -> {
                                    DialogHelper.dismissProgressDialog(fragManager);
                                }

                        ));
            }
        }
        return dadosClienteDiferentes;
    }

    /**
     * Takes mileage from the field, parsed by getQuilometragem.
     */
    public void salvarVeiculo(String modo) throws Exception {
        salvarVeiculo(modo, getQuilometragem(this.etQuilometragem.getText().toString()));
    }

    /**
     * Does nothing unless the vehicle fields validate. Updates host mileage, chassis, sale date
     * and plate, forces insert when no bound vehicle has a chassis, and posts only if the data
     * differs from the bound vehicle. The answer is handled under MANTER_DADOS_VEICULO.
     */
    public void salvarVeiculo(String modo, Integer quilometragem) throws Exception {
        if (validaCamposObrigatoriosVeiculo()) {
            String modelo;
            String descricao;
            Date dataVenda;
            String nomeCliente = this.etNomeCliente.getText().toString();
            String chassi = this.etChassi.getText().toString();
            // Validation guarantees four characters for each year but not that they are digits.
            // Non-numeric years or a sale date that does not parse make this throw, and nothing is
            // sent.
            int anoFabricacao = Integer.parseInt(this.etAnoFabricacao.getText().toString());
            int anoModelo = Integer.parseInt(this.etAnoModelo.getText().toString());
            dataVenda = formatter.parse(this.etDataVenda.getText().toString());
            modelo = this.etModelCode.getText().toString();
            descricao = this.etModelo.getText().toString();

            // Mileage never moves backwards. If the typed value is at least the host's value, it
            // becomes the current mileage and the previous field value becomes the old one.
            // Otherwise the typed value is kept only as "old" and the host's value stays current.
            // Example: host 45000, typed 46000 gives current 46000. Typed 40000 gives old 40000
            // and current stays 45000. A host without a mileage yet (a walk-in) takes the typed
            // value.
            if(clienteListener.getQuilometragem() == null || clienteListener.getQuilometragem() <= quilometragem){
                    quilometragemAntiga = this.quilometragem;
                    this.quilometragem = quilometragem;
                    ((ClienteListener) getActivity()).setQuilometragem(this.quilometragem);
                    ((ClienteListener) getActivity()).setQuilometragemAntiga(quilometragemAntiga);
                    clienteListener.setQuilometragem(quilometragem);
            }else{
                quilometragemAntiga = quilometragem;
                this.quilometragem = clienteListener.getQuilometragem();
            }


            // The plate is sent without dashes and upper-cased: "abc-1234" becomes "ABC1234".
            String placa = this.etPlaca.getText().toString().replace("-", "").toUpperCase();

            String corExterna = this.codigoCorSelecionada;
            String tipoCombustivel = this.codigoTipoCombustivelSelecionado;
            clienteListener.setChassiAntigo(chassi);
            clienteListener.setChassiVeiculo(chassi);
            clienteListener.setDataVendaAntigo(dataVenda);
            clienteListener.setDataVenda(dataVenda);
            clienteListener.setPlacaVeiculo(placa);

            ManterDadosVeiculoChamada chamada = new ManterDadosVeiculoChamada();
            chamada.setCodigoUsuario(codigoUsuario);

            boolean dadosVeiculoDiferentes = true;
            // Update mode is kept only when the bound vehicle has a chassis; otherwise the vehicle
            // is inserted.
            if(veiculoCliente == null || veiculoCliente.getChassi() == null || veiculoCliente.getChassi().isEmpty()){
                modo = "I";
            }
            if (modo.equals("A")) {
                dadosVeiculoDiferentes = validaAlteracaoVeiculo(chassi, anoFabricacao, anoModelo, dataVenda, modelo, descricao, quilometragem, placa, this.codigoCliente, corExterna, tipoCombustivel, nomeCliente);
            }

            // The new VeiculoCheckin replaces the bound vehicle after the comparison, which reads
            // the previous one. The host receives the new vehicle whether or not a request
            // follows.
            veiculoCliente = new VeiculoCheckin(chassi, anoFabricacao, anoModelo, dataVenda, modelo, descricao, quilometragem, placa, codigoCliente,
                    corExterna, tipoCombustivel, nomeCliente);
            clienteListener.setVeiculoCliente(veiculoCliente);

            if (dadosVeiculoDiferentes) {
                chamada.setFilial(clienteListener.getRespostaLogin().getFilialPadrao());
                chamada.setModo(modo);
                chamada.setVeiculo(this.veiculoCliente);
                PostTask task = new PostTask(checkinActivity, listener, chamada.toJson().toString(), Service.Operation.MANTER_DADOS_VEICULO, MSG_MANTER_DADOS_VEICULO);
                task.execute();
            }
        }
    }


    /**
     * Maps the checked radio id to its 1-based child position: the third child gives 3. An id not
     * found, such as -1 when nothing is checked, gives 1. The numbers match the listener's codes
     * only while the group's children are ordered telephone, e-mail, SMS, then R.id.rbWhatsApp.
     */
    public int getFormaContato(int id) {
        int formaContato = 1;
        for (int i = 0; i < rgFormaContato.getChildCount(); i++) {
            if (rgFormaContato.getChildAt(i).getId() == id) {
                formaContato = i + 1;
            }
        }
        return formaContato;
    }

    /**
     * Recomputes every customer rule, sets or clears each field's error and returns true if any
     * rule fails. CPF/CNPJ is required only while its field is shown, but must still have 11 or 14
     * digits. One of phone or mobile is required. UF must be two letters. E-mail is required and
     * must match the platform address pattern. An address type must be chosen.
     */
    public boolean camposObrigatoriosClienteContemErro() {

        boolean cpfCamposVazio = this.etCgcCpf.isShown() && this.etCgcCpf.getText().toString().isEmpty() ? true : false;
        boolean cpfCamposInavalidos = !validateCpfCnpj(this.etCgcCpf.getText().toString());
        boolean nomeVazio = this.etNomeCliente.getText().toString().isEmpty();
        boolean camposTelefoneVazio = this.etTelefone.getText().toString().isEmpty() && this.etCelular.getText().toString().isEmpty() ? true : false;
        boolean ufVazio = this.etUF.getText().toString().isEmpty();
        boolean cidadeVazio = this.etCidade.getText().toString().isEmpty();
        // "sp" and "SP" pass; "Sp", "S" and "SPA" fail.
        boolean ufInvalido = !this.etUF.getText().toString().matches("[a-z]{2}|[A-Z]{2}");
        boolean campoEmailNaoPreenchido = this.etEmail.getText().toString().isEmpty();
        boolean validacaoEmail = !Patterns.EMAIL_ADDRESS.matcher(this.etEmail.getText().toString()).matches();
        // The spinner items are CampoChaveString, and the placeholder has an empty code, so
        // position 0 counts as not filled.
        boolean campoTipoViaNaoPreenchido = ((CampoChaveString) this.spTiposVia.getSelectedItem()).getCodigo().isEmpty();

        etCgcCpf.setError(cpfCamposVazio ? "CNPJ/CPF obrigatório" : (cpfCamposInavalidos ? "CNPJ/CPF inválido" : null));
        etNomeCliente.setError(nomeVazio ? "Campo obrigatório" : null);
        etCidade.setError(nomeVazio ? "Campo obrigatório" : null);
        etTelefone.setError(camposTelefoneVazio ? "Numero de telefone ou de celular é obrigatório" : null);
        etCelular.setError(camposTelefoneVazio ? "Numero de telefone ou de celular é obrigatório" : null);
        etUF.setError(ufVazio ? "UF obrigatória" : (ufInvalido ? "UF Invalida" : null));
        etCidade.setError(cidadeVazio ? "Campo obrigatório" : null);
        etEmail.setError(campoEmailNaoPreenchido ? "Campo Obrigatório" : (validacaoEmail ? "Email Inválido" : null));
        ((TextView) spTiposVia.getSelectedView()).setError(campoTipoViaNaoPreenchido ? "Campo Obrigatório" : null);


        return (cpfCamposVazio || cpfCamposInavalidos || nomeVazio || camposTelefoneVazio || ufVazio || cidadeVazio || ufInvalido || campoEmailNaoPreenchido || validacaoEmail || campoTipoViaNaoPreenchido);

    }

    /**
     * Compares each form value with the stored customer in a chain where any difference latches
     * true, so the result is true when at least one field differs. Birth date counts only when
     * both dates exist. The stored customer must be non-null, and each form value is compared with
     * equals against it.
     */
    private boolean validaAlteracaoCliente(String nomeCliente, String cpfCnpj, String telefone, String celular, String email, String endereco, String complemento, String cidade, String estado,
                                           String cep, Date dataNascimento, String bairro, int formaContato, String tipoVia, String dddTelefone, String dddCelular) {

        boolean alterouNomeCliente = nomeCliente.equals(cliente.getNomeCliente()) ? false : true;
        boolean alterouCpf = cpfCnpj.equals(cliente.getCpfCNPJ()) ? alterouNomeCliente : true;
        boolean alterouTelefone = telefone.equals(cliente.getTelefone()) ? alterouCpf : true;
        boolean alterouCelular = celular.equals(cliente.getCelular()) ? alterouTelefone : true;
        boolean alterouEmail = email.equals(cliente.getEmail()) ? alterouCelular : true;
        boolean alterouEndereco = endereco.equals(cliente.getEndereco()) ? alterouEmail : true;
        boolean alterouComplemento = complemento.equals(cliente.getComplementoEndereco()) ? alterouEndereco : true;
        boolean alterouCidade = cidade.equals(cliente.getCidade()) ? alterouComplemento : true;
        boolean alterouEstado = estado.equals(cliente.getEstado()) ? alterouCidade : true;
        boolean alterouCep = cep.equals(cliente.getCep()) ? alterouEstado : true;
        // A cleared or unknown birth date on either side is treated as unchanged, so removing a
        // date alone does not trigger a save.
        boolean alterouDataNascimento = (dataNascimento == null || cliente.getDataNascimento() == null) ? alterouCep : (dataNascimento.equals(cliente.getDataNascimento()) ? alterouCep : true);
        boolean alterouBairro = bairro.equals(cliente.getBairro()) ? alterouDataNascimento : true;
        boolean alterouFormaContato = formaContato == cliente.getFormaContato() ? alterouBairro : true;
        boolean alterouTipoVia = tipoVia.equals(cliente.getTipoVia()) ? alterouFormaContato : true;
        boolean alterouDddTelefone = dddTelefone.equals(cliente.getdddTelefone()) ? alterouTipoVia : true;
        boolean alterouDddCelular = dddCelular.equals(cliente.getdddCelular()) ? alterouDddTelefone : true;

        return alterouDddCelular;
    }

    /**
     * Same latching chain over the vehicle fields. veiculoCliente must be non-null; salvarVeiculo
     * reaches this only in mode "A", after confirming that a bound vehicle with a chassis exists.
     */
    private boolean validaAlteracaoVeiculo(String chassi, int anoFabricacao, int anoModelo, Date dataVenda, String modelo, String descricao, int quilometragem, String placa, int codigoCliente, String corExterna,
                                           String tipoCombustivel, String nomeCliente) {
        boolean alterouChassi = chassi.equals(veiculoCliente.getChassi()) ? false : true;
        boolean alterouAnoFabricacao = veiculoCliente.getAnoFabricacao() == anoFabricacao ? alterouChassi : true;
        boolean alterouAnoModelo = veiculoCliente.getAnoModelo() == anoModelo ? alterouAnoFabricacao : true;
        boolean alterouDataVenda = dataVenda.equals(veiculoCliente.getDataVenda()) ? alterouAnoModelo : true;
        boolean alterouModelo = modelo.equals(veiculoCliente.getCodigoModelo()) ? alterouDataVenda : true;
        boolean alterouDescricao = descricao.equals(veiculoCliente.getDescModelo()) ? alterouModelo : true;
        boolean alterouQuilometragem = veiculoCliente.getQuilometragem() == quilometragem ? alterouDescricao : true;
        boolean alterouPlaca = placa.equals(veiculoCliente.getPlaca()) ? alterouQuilometragem : true;
        boolean alterouCliente = veiculoCliente.getCodigoCliente() == codigoCliente ? alterouPlaca : true;
        boolean alterouCorExterna = corExterna.equals(veiculoCliente.getCorExterna()) ? alterouCliente : true;
        boolean alterouTipoCombustivel = tipoCombustivel.equals(veiculoCliente.getTipoCombustivel()) ? alterouCorExterna : true;
        boolean alterouNomeCliente = nomeCliente.equals(veiculoCliente.getnomeCliente()) ? alterouTipoCombustivel : true;

        return alterouNomeCliente;
    }

    /**
     * Lighter customer check that sets no errors: CPF/CNPJ present when shown and of 11 or 14
     * digits, a name, and at least one phone. Decides whether an owner conflict is raised and
     * whether the owner change can insert the customer first.
     */
    public boolean validaCamposCliente() {
        if (this.etCgcCpf.isShown() && this.etCgcCpf.getText().toString().isEmpty()) {
            return false;
        } else if (!validateCpfCnpj(this.etCgcCpf.getText().toString())) {
            return false;
        } else if (this.etNomeCliente.getText().toString().isEmpty()) {
            return false;
        } else if (this.etTelefone.getText().toString().isEmpty() && this.etCelular.getText().toString().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Marks each failing vehicle field and returns true when the vehicle can be saved. The result
     * needs a model, a plate or chassis, four-character years, a sale date, a non-empty chassis
     * and a colour and fuel other than the placeholder. The 17-character chassis message is set
     * but does not change the result.
     */
    public boolean validaCamposObrigatoriosVeiculo() {

        boolean modeloVazio = this.etModelo.getText().toString().isEmpty();
        boolean placaVazio = (this.etPlaca.getText().toString().isEmpty() && this.etChassi.getText().toString().isEmpty() ? true : false);
        boolean anoFabricacaoVazio = (this.etAnoFabricacao.getText().toString().isEmpty() || this.etAnoFabricacao.getText().toString().length() != 4 ? true : false);
        boolean anoModeloVazio = (this.etAnoModelo.getText().toString().isEmpty() || this.etAnoModelo.getText().toString().length() != 4 ? true : false);
        boolean dataVendaVazio = this.etDataVenda.getText().toString().isEmpty();
        boolean chassiVazio = this.etChassi.getText().toString().isEmpty();
        boolean chassiTamanhoVazio = (this.etChassi.getText().toString().length() != 17 ? true : false);
        boolean quilometragemVazio = this.etQuilometragem.getText().toString().isEmpty();
        boolean corVazio = (this.spCores.getSelectedItemPosition() == 0 ? true : false);
        boolean combustivelVazio = (this.spTiposCombustivel.getSelectedItemPosition() == 0 ? true : false);

        etModelo.setError(modeloVazio ? "Modelo é obrigatório" : null);
        etPlaca.setError(placaVazio ? "Campo obrigatório" : null);
        etAnoFabricacao.setError(anoFabricacaoVazio ? "Campo obrigatório" : null);
        etAnoModelo.setError(anoModeloVazio ? "Campo obrigatório" : null);
        etDataVenda.setError(dataVendaVazio ? "Campo obrigatório" : null);
        etChassi.setError(chassiVazio ? "Campo obrigatório" : (chassiTamanhoVazio ? "Chassi deve ter 17 caracteres" : null));
        // Empty mileage becomes "0" instead of an error, so the save that follows reads 0.
        if (quilometragemVazio) {
            etQuilometragem.setText("0");
        }
        ((TextView) spCores.getSelectedView()).setError(corVazio ? "Campo Obrigatorio" : null);
        ((TextView) spTiposCombustivel.getSelectedView()).setError(combustivelVazio ? "Campo Obrigatorio" : null);


        return (modeloVazio || placaVazio || anoFabricacaoVazio || anoModeloVazio || dataVendaVazio || chassiVazio
                || corVazio || combustivelVazio ? false : true);
    }

    /**
     * Contract the hosting activity implements; onCreate casts the activity to it. It is the
     * shared store for customer, vehicle, check-in, mileage, chassis, plate and sale date, the
     * source of lookup lists and login, and the target of header updates and check-in maintenance.
     */
    public interface ClienteListener {
        String getChassiAntigo();

        void setChassiAntigo(String chassiAntigo);

        VeiculoCheckin getVeiculoCliente();

        Date getDataVendaAntigo();

        void setDataVendaAntigo(Date dataVendaAntigo);

        void setVeiculoCliente(VeiculoCheckin veiculo);

        String getPlacaVeiculo();

        void setPlacaVeiculo(String placaVeiculo);

        RespostaLogin getRespostaLogin();

        List<CampoChaveString> getListaCores();

        List<CampoChaveString> getListaVias();

        List<CampoChaveString> getListaTiposCombustivel();

        /**
         * The save paths read the returned boolean as "header changed", which switches the vehicle
         * save to insert mode.
         */
        boolean atualizaDadosCabecalho(String tvNomeCliente, String modeloVeiculo, String placaVeiculo, String chassi);

        boolean atualizaDadosCabecalho(String nomeCliente, String modeloVeiculo, String placa);

        void gerenciaDados();

        void setProprietario(String proprietario);

        boolean isPassante();

        int getCodigoCheckin();

        Cliente getClienteCheckin();

        void setClienteCheckin(Cliente cliente);

        Checkin getCheckin();

        void setCheckin(Checkin checkin);

        void callManterCheckin(String modo, String observacao);

        boolean isItemChecklistApolloMarcado();

        String getChassiVeiculo();

        void setChassiVeiculo(String chassiVeiculo);

        String getCodigoUsuario();

        /**
         * May be null. salvarVeiculo and carregarDadosBuscaVeiculo then take the vehicle's
         * mileage, and atualizarFormularioVeiculo leaves it unset.
         */
        Integer getQuilometragem();

        void setQuilometragem(Integer quilometragem);

        Date getDataVenda();

        void setDataVenda(Date dataVenda);

        void setQuilometragemAntiga(Integer quilometragem);

        int getQuilometragemAntiga();
    }

    /**
     * Reads mileage shown with dots: "45.000" gives 45000, and empty text gives 0. Any other
     * non-digit text throws NumberFormatException.
     */
    public Integer getQuilometragem(String quilometragem) {
        String novaQuilometragem = quilometragem.isEmpty() ? "0" : quilometragem.replace(".", "");
        return Integer.parseInt(novaQuilometragem);
    }

    /**
     * Only the digit count is checked: "123.456.789-09" has 11 digits and passes, a 14-digit CNPJ
     * passes, and an empty field fails.
     */
    private boolean validateCpfCnpj(String cpfCnpj) {
        int qtdNumeros = cpfCnpj.trim().replaceAll("\\D", "").length();
        if (qtdNumeros == 11 || qtdNumeros == 14) {
            return true;
        }
        return false;
    }

    /**
     * Searches with chassis and plate together, plus the default branch code. Chassis is trimmed
     * and upper-cased; plate is also stripped of dashes. The answer is handled under
     * BUSCAR_VEICULO.
     */
    private void buscarVeiculo() {
        String chassi = this.etChassi.getText().toString().trim().toUpperCase();
        String placa = this.etPlaca.getText().toString().trim().replace("-", "").toUpperCase();
        String codigoFilial = clienteListener.getRespostaLogin().getFilialPadrao().getCodigoFilial();
        // One valid value is enough: "ABC1234" (7 characters) with an empty chassis is sent, while
        // "ABC123" with a 16-character chassis is refused with "Placa inválida.".
        if (placa.length() != 7 && chassi.length() != 17) {
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Placa inválida.", null);
        } else {
            BuscarVeiculoVWChamada chamada = new BuscarVeiculoVWChamada();
            try {
                chamada.setChassi(chassi);
                chamada.setPlaca(placa);
                chamada.setCodigoFilial(codigoFilial);
                PostTask task = new PostTask(checkinActivity, listener, chamada.toJson().toString(), Service.Operation.BUSCAR_VEICULO, MSG_BUSCAR_VEICULO_VW);
                task.execute();
            } catch (JSONException e) {
                IOUtilities.logException(getActivity(), e);
                ErrorHandler.handle(fragManager, e);
            }
        }
    }

    /**
     * Searches customers and, on the main thread, reopens the customer fields, adjusts the vehicle
     * search and applies the open-order lock. It then branches on the number of matches: none
     * shows "not found" and offers insert; several open the chooser; one is loaded, asking first
     * when the bound vehicle belongs to another customer.
     */
    public void buscarCliente(BuscarClienteCheckinParametros parametros) {
        compositeDisposable.add(
                checkinRepository.buscarClienteCheckin(parametros)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((BuscarClienteCheckinResposta resposta) -> {
                                    String modo = "";
                                    switcherCliente(true);
                                    if (veiculoCliente != null) {
                                        llAlterar.setVisibility(View.GONE);
                                    }
                                    // Reopens the search when plate and chassis are both filled;
                                    // otherwise reopens whichever of the two is empty so it can be
                                    // completed.
                                    if (!this.etPlaca.getText().toString().isEmpty() && !this.etChassi.getText().toString().isEmpty()) {
                                        btBuscarChassi.setEnabled(true);
                                        btBuscarChassi.setAlpha(1f);
                                    } else if (this.etPlaca.getText().toString().isEmpty()) {
                                        etPlaca.setEnabled(true);
                                        tvPlaca.setAlpha(1f);
                                    } else {
                                        etChassi.setEnabled(true);
                                        tvChassi.setAlpha(1f);
                                    }
                                    if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
                                        desabilitaBotoesVeiculo(true, true, true);
                                        switcherVeiculo(false, false);
                                        switcherCliente(false);
                                        tvQuilometragem.setEnabled(false);
                                        rgFormaContato.setEnabled(false);
                                        rbTelefone.setEnabled(false);
                                        rbEmail.setEnabled(false);
                                        rbSms.setEnabled(false);
                                        rbrbWhatsApp.setEnabled(false);
                                        llTrocaProprietario.setEnabled(false);
                                        llTrocaProprietario.setAlpha(0.5f);
                                    }
                                    List<Cliente> clientes = resposta.getCliente();
                                    // Pads every match's document before any branch reads it.
                                    fillCpf(clientes);
                                    // A null list is treated like an empty one.
                                    if (clientes == null || clientes.isEmpty()) {
                                        tvCgcCpf.setEnabled(true);
                                        etCgcCpf.setEnabled(true);
                                        btBuscarCpf.setEnabled(true);
                                        btBuscarCpf.setAlpha(1f);
                                        AlertDialog.Builder b = new AlertDialog.Builder(checkinActivity);
                                        b.setTitle("Atenção");
                                        b.setMessage("Cliente não encontrado!").setCancelable(false);
                                        // Only pressing Ok switches the pending save to insert
                                        // mode; the add-customer button is shown in any case.
                                        DialogInterface.OnClickListener d = (dialog, which) -> modoCliente = "I";
                                        b.setPositiveButton("Ok", d);
                                        b.show();
                                        llAdicionarCliente.setVisibility(View.VISIBLE);
                                    } else if (clientes.size() > 1) {
                                        modoCliente = "A";
                                        selecionarCliente(clientes);
                                    } else {
                                        modoCliente = "A";
                                        // A single match whose code differs from the bound
                                        // vehicle's owner goes to selecionarProprietario.
                                        if (veiculoCliente != null && !validaCodigoCliente(clientes.get(0).getCodigoCliente(), veiculoCliente.getCodigoCliente())) {
                                            if (!clientes.isEmpty() && veiculoCliente != null && !validaCodigoCliente(clientes.get(0).getCodigoCliente(), veiculoCliente.getCodigoCliente())){
                                                selecionarProprietario();
                                            }
                                        } else {
                                            atualizarFormularioCliente(clientes.get(0));
                                            // A new Checkin with this customer, and the bound
                                            // vehicle if any, replaces the host's check-in.
                                            Checkin checkin = new Checkin();
                                            checkin.setCliente(cliente);
                                            if (veiculoCliente != null) {
                                                checkin.setVeiculoCliente(veiculoCliente);
                                            }
                                            clienteListener.setCheckin(checkin);
                                            clienteListener.setClienteCheckin(cliente);
                                            // When isPassante is true and a vehicle is bound, the
                                            // check-in is inserted if the host's code is 0 and
                                            // updated otherwise.
                                            if(veiculoCliente != null && clienteListener.getClienteCheckin() != null && clienteListener.isPassante()) {
                                                modo = clienteListener.getCodigoCheckin() == 0 ? "I" : "A";
                                                clienteListener.callManterCheckin(modo, null);
                                            }
                                        }
                                        // Runs on both branches, so the form shows the found
                                        // customer even while the owner question is open; the
                                        // host's gerenciaDados follows.
                                        atualizarFormularioCliente(clientes.get(0));
                                        clienteListener.gerenciaDados();
                                    }
                                }
                                ,
                                (Throwable e) -> {
                                    // ErrorHandler takes an Exception, so any other Throwable is
                                    // wrapped first.
                                    if (e instanceof Exception) {
                                        ErrorHandler.handle(getFragmentManager(), (Exception) e);
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), new Exception(e));
                                    }
                                }
                        )
        );
    }

    /**
     * Non-cancellable prompt that names the vehicle's current owner. Its one action, "Trocar
     * Proprietário", runs the owner change and closes the prompt; a failure is logged and shown,
     * and the prompt stays open.
     */
    private void selecionarProprietario() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Atenção");
        alertDialog.setMessage("O proprietário do veículo é " + veiculoCliente.getnomeCliente() + ". O que deseja fazer?").setCancelable(false);
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            limparCamposVeiculo();
            desabilitaBotoesVeiculo(true, false, false);
            veiculoCliente = null;
        };
        alertDialog.setNegativeButton("Trocar Proprietário", (dialog, which) -> {
            try {
                trocarProprietarioVeiculo();
                dialog.dismiss();
            } catch (Exception e) {
                IOUtilities.logException(getActivity(), e);
                ErrorHandler.handle(fragManager, e);
            }
        });
        alertDialog.show();
    }

    /**
     * Left-pads documents with zeros by person type: "F" to 11 digits and "J" to 14, so
     * "1234567890" of type "F" becomes "01234567890". Other types are left as they are. Each
     * match's getTpPessoa must be non-null.
     */
    private void fillCpf(List<Cliente> clientes) {
        if (clientes != null && !clientes.isEmpty()) {
            for (int i = 0; i < clientes.size(); i++) {
                Cliente cliente = clientes.get(i);
                if (cliente.getTpPessoa().equals("F")) {
                    cliente.setCgcCpf(StringUtils.leftPad(cliente.getCpfCNPJ(), 11, "0"));
                } else if (cliente.getTpPessoa().equals("J")) {
                    cliente.setCgcCpf(StringUtils.leftPad(cliente.getCpfCNPJ(), 14, "0"));
                }
            }
        }
    }

    /**
     * Fills city, state, address type, street and district from the CEP lookup. Complement and the
     * other fields keep what the user typed.
     */
    public void buscarCep(BuscarCepClienteCheckinParametros parametros) {
        compositeDisposable.add(
                checkinRepository.buscarCepClienteCheckin(parametros)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((BuscarCepClienteCheckinResposta resposta) -> {
                                    atualizarFormularioEndereco(resposta.getCidade(),
                                            resposta.getEstado(), resposta.getTipoVia(), resposta.getEndereco(),
                                            resposta.getBairro());
                                }
                                ,
                                (Throwable e) -> {
                                    if (e instanceof Exception) {
                                        ErrorHandler.handle(getFragmentManager(), (Exception) e);
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), new Exception(e));
                                    }
                                }
                        )
        );
    }


    /**
     * Sends the owner change for the host's check-in with the branch's empresa and revenda, the
     * typed name (or the bound vehicle's owner name when the field is empty), and codigoCliente.
     * The value passed in the placa position is the chassis field's text.
     */
    public void trocarProprietarioVeiculo() {
        String placa = this.etChassi.getText().toString();
        String nome;
        if(!this.etNomeCliente.getText().toString().isEmpty()){
            nome = this.etNomeCliente.getText().toString();
        }
        else{
            nome = veiculoCliente != null ? veiculoCliente.getnomeCliente() : "";
        }
        // Company and revenda come from the static online branch, not from the login's default
        // branch used by the other saves.
        int empresa = HYUNDAIMobile.FilialOnline.getEmpresa();
        int revenda = HYUNDAIMobile.FilialOnline.getRevenda();


        compositeDisposable.add(clienteRepository.trocaProprietarioVeiculo(new TrocarProprietarioVeiculoParametros
                (empresa, revenda, clienteListener.getCodigoCheckin(), nome, placa, this.codigoCliente))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resposta -> {
                    DialogHelper.showOkDialog(getFragmentManager(), "Confirmação!", "Proprietario alterado com sucesso.", null);
                    // On success the bound vehicle becomes veiculoAux, the restore point of the
                    // change-chassis button. The vehicle form reopens with the chassis editable
                    // and mileage locked, and the change button returns to its edit state.
                    veiculoAux = veiculoCliente;
                    desabilitaBotoesVeiculo(false, false, true);
                    switcherVeiculo(true, true);

                    tvQuilometragem.setEnabled(false);
                    etQuilometragem.setEnabled(false);
                    ivAlterar.setImageResource(R.drawable.content_edit);
                    tvAlterar.setText("Alterar Chassi");
                    alterar = false;
                    // Only an owner change that followed a customer insert maintains the check-in
                    // here. Clearing the flag stops a later owner change from repeating it.
                    if (trocarProprietario) {
                        trocarProprietario = false;
                        String modo = clienteListener.getCodigoCheckin() == 0 ? "I" : "A";
                        clienteListener.callManterCheckin(modo, null);
                    }

                    // Reapplies the open-order lock because the lines above reopened the vehicle
                    // fields.
                    if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
                        desabilitaBotoesVeiculo(true, true, true);
                        switcherVeiculo(false, false);
                        switcherCliente(false);
                        tvQuilometragem.setEnabled(false);
                        rgFormaContato.setEnabled(false);
                        rbTelefone.setEnabled(false);
                        rbEmail.setEnabled(false);
                        rbSms.setEnabled(false);
                        rbrbWhatsApp.setEnabled(false);
                        llTrocaProprietario.setEnabled(false);
                        llTrocaProprietario.setAlpha(0.5f);
                    }
                }, (Throwable error) -> {
                    ErrorHandler.handle(fragManager, DMSErrorHandler.CheckErrorResponse(error));
                }));
    }

    /**
     * Single callback for every PostTask. Failed requests and null results are ignored without a
     * message, and operations without a case do nothing.
     */
    @Override
    public void onTaskFinished(String result, Object extraInfo, Service.Operation operation, boolean requestIsSuccessfull) {
        String modo = "";
        if (requestIsSuccessfull && result != null) {
            switch (operation) {
                case BUSCAR_VEICULO:
                    try {

                        BuscarVeiculoVWResposta resposta = new BuscarVeiculoVWResposta(new JSONObject(result));

                        if (resposta.getResposta().isOk() && resposta.getVeiculo() != null) {
                            // A conflict exists when the vehicle's owner code differs from
                            // codigoCliente and either a customer with a non-zero code is loaded
                            // or the customer form passes validaCamposCliente. Example:
                            // codigoCliente 0, a complete form and a vehicle owned by 57 raise the
                            // question. codigoCliente 0 with an empty form loads the vehicle and
                            // searches its owner instead.
                            if (!validaCodigoCliente(this.codigoCliente, resposta.getVeiculo().getCodigoCliente()) && (this.codigoCliente != 0 && cliente != null || validaCamposCliente())) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                builder.setTitle("Atenção");
                                builder.setMessage("O proprietário do veículo é " + resposta.getVeiculo().getnomeCliente() + ". O que deseja fazer?").setCancelable(true);
                                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                    try {
                                        // Accepting binds the vehicle, writes it to the host's
                                        // check-in (which must exist) and seeds host mileage from
                                        // it. With no customer loaded but a valid form, the
                                        // customer is inserted first and the owner change runs
                                        // from the insert's response; otherwise the owner changes
                                        // straight away.
                                        veiculoCliente = resposta.getVeiculo();
                                        atualizarFormularioVeiculo(resposta.getVeiculo());
                                        clienteListener.getCheckin().setVeiculoCliente(veiculoCliente);
                                        clienteListener.setQuilometragem(veiculoCliente.getQuilometragem());
                                        if (cliente == null && validaCamposCliente()) {

                                            trocarProprietario = true;
                                            salvarCliente("I");
                                        } else {
                                            trocarProprietarioVeiculo();
                                        }
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        IOUtilities.logException(getActivity(), e);
                                        ErrorHandler.handle(fragManager, e);
                                    }
                                };

                                // Cancel leaves the form as it was; the found vehicle is not
                                // bound.
                                DialogInterface.OnClickListener clienteNaoAlterado = (dialog, which) -> {
                                };

                                builder.setPositiveButton("Trocar Proprietário", dialogClickListener);
                                builder.setNegativeButton("Cancelar", clienteNaoAlterado);
                                builder.show();

                            } else {
                                // No conflict: binds and shows the vehicle, which may also search
                                // its owner. When isPassante is true and the host already has a
                                // customer, the check-in is inserted or updated by its code.
                                carregarDadosBuscaVeiculo(resposta);
                                atualizarFormularioVeiculo(resposta.getVeiculo());
                                if(veiculoCliente != null && clienteListener.getClienteCheckin() != null && clienteListener.isPassante()) {
                                    modo = clienteListener.getCodigoCheckin() != 0 ? "A" : "I";
                                    clienteListener.callManterCheckin(modo, null);
                                }
                            }
                        } else if (resposta.getResposta().isOk() && resposta.getVeiculo() == null) {

                            // Not found: after Ok the keyboard is hidden and the vehicle fields
                            // open for manual entry. The CPF/CNPJ search opens only when no
                            // customer is loaded, and the last-service fields read "N/A".
                            AlertDialog.Builder b = new AlertDialog.Builder(checkinActivity);
                            b.setTitle("Atenção");
                            b.setMessage("Veículo não encontrado!").setCancelable(false);
                            DialogInterface.OnClickListener d = (dialog, which) -> {
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                desabilitaBotoesVeiculo(true, true, false);
                                switcherVeiculo(true, true);
                                if (cliente == null) {
                                    tvCgcCpf.setEnabled(true);
                                    etCgcCpf.setEnabled(true);
                                    btBuscarCpf.setEnabled(true);
                                    btBuscarCpf.setAlpha(1f);
                                } else {
                                    tvCgcCpf.setEnabled(false);
                                    etCgcCpf.setEnabled(false);
                                    btBuscarCpf.setEnabled(false);
                                    btBuscarCpf.setAlpha(0.5f);
                                }
                                this.etDataUltServico.setText("N/A");
                                this.etServico.setText("N/A");
                                this.etTipoRev.setText("N/A");

                            };
                            b.setPositiveButton("Ok", d);
                            b.show();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }
                    } catch (Exception e) {
                        IOUtilities.logException(getActivity(), e);
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;

                case MANTER_DADOS_VEICULO:
                    try {
                        // When possuiAlerta reports an alert in the result, this case ends without
                        // parsing the save answer.
                        if (!AlertaResponseUtil.possuiAlerta(checkinActivity, result, null)) {

                            ManterDadosVeiculoResposta resposta = new ManterDadosVeiculoResposta(new JSONObject(result));
                            if (resposta.getResposta().isOk()) {
                                DialogHelper.showOkDialog(getFragmentManager(), "Confirmação!", "Dados alterados com sucesso.", null);
                                // A confirmed save republishes the bound vehicle, then inserts the
                                // check-in when the host's code is 0 and updates it otherwise.
                                clienteListener.setVeiculoCliente(veiculoCliente);
                                modo = clienteListener.getCodigoCheckin() != 0 ? "A" : "I";
                                clienteListener.callManterCheckin(modo, null);
                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }
                        }
                    } catch (Exception e) {
                        IOUtilities.logException(getActivity(), e);
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case BUSCAR_MODELOS_VEICULO_CHECKIN:
                    try {

                        BuscarModelosVeiculoResposta resposta = new BuscarModelosVeiculoResposta(new JSONObject(result));
                        if (resposta.getResposta().isOk()) {
                            // Results replace the popup's list in place, because the adapter was
                            // built on this same list object.
                            modelos.clear();
                            for (ModeloVeiculo veiculoModelo : resposta.getModelos()) {
                                ItemSolicitacao itemModelo = new ItemSolicitacao(veiculoModelo);
                                modelos.add(itemModelo);
                            }

                            modelosAdapter.notifyDataSetChanged();

                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (JSONException e) {
                        IOUtilities.logException(getActivity(), e);
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case ATUALIZA_ATENDIMENTO:
                    try {
                        AtualizaAtendimentoResposta obj = new AtualizaAtendimentoResposta(new JSONObject(result));

                        // Success sets CheckinActivity.salvou and returns. A negative answer shows
                        // an error dialog; a JSON failure is only printed.
                        if (obj.getResposta().isOk()) {
                            DialogHelper.showOkDialog(fragManager, "Sucesso!", "Agendamento atualizado com sucesso", null);
                            CheckinActivity.salvou = true;
                            return;
                        }
                        DialogHelper.showOkDialog(fragManager, "Erro!", "Não foi possível atualizar o agendamento", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Binds a found vehicle. The host takes its mileage only when the host has none, and its model
     * code is stored in preferences. codigoCliente, chassi and dataVenda then follow the vehicle.
     * With no customer loaded, a customer search by the typed CPF/CNPJ and the vehicle's owner
     * code follows.
     */
    public void carregarDadosBuscaVeiculo(BuscarVeiculoVWResposta resposta) {
        desabilitaBotoesVeiculo(false, false, true);
        veiculoCliente = resposta.getVeiculo();
        if(clienteListener.getQuilometragem() == null) {
            clienteListener.setQuilometragem(veiculoCliente.getQuilometragem());
        }
        clienteListener.setVeiculoCliente(veiculoCliente);
        PreferenceHelper.setCodigoModeloVeiculo(context, veiculoCliente.getCodigoModelo());
        // Runs before chassi and dataVenda are overwritten, so the host receives the previous
        // values as the old ones.
        atualizarFormularioVeiculo(resposta.getVeiculo());
        this.codigoCliente = resposta.getVeiculo().getCodigoCliente();
        this.chassi = resposta.getVeiculo().getChassi();
        this.dataVenda = resposta.getVeiculo().getDataVenda();
        // The host's check-in must exist here; the customer save and the search paths create it.
        clienteListener.getCheckin().setVeiculoCliente(resposta.getVeiculo());
        // The search sends the typed CPF/CNPJ, which may be empty, with the owner code just copied
        // from the vehicle.
        if(this.cliente == null) {
            String cpfCnpj = this.etCgcCpf.getText().toString().replace(".", "").replace("-", "").replace("/", "").trim();
            retornaCgcCpfValidado(cpfCnpj);
            String tpPessoa = validaCgcCpf(cpfCnpj);
            buscarCliente(new BuscarClienteCheckinParametros(cpfCnpj, tpPessoa, this.codigoCliente));
        }
        switcherVeiculo(true, false);
        tvQuilometragem.setEnabled(false);
        etQuilometragem.setEnabled(false);

        if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
            desabilitaBotoesVeiculo(true, true, true);
            switcherVeiculo(false, false);
            switcherCliente(false);
            tvQuilometragem.setEnabled(false);
            rgFormaContato.setEnabled(false);
            rbTelefone.setEnabled(false);
            rbEmail.setEnabled(false);
            rbSms.setEnabled(false);
            rbrbWhatsApp.setEnabled(false);
            llTrocaProprietario.setEnabled(false);
            llTrocaProprietario.setAlpha(0.5f);
        }
    }

    /**
     * Shows a non-cancellable list of the matches. The adapter gets this fragment, and
     * atualizarFormularioCliente dismisses alertDialog once a customer is applied.
     */
    public void selecionarCliente(List<Cliente> clientes) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        SelecionarClientesAdapter clienteAdapter = new SelecionarClientesAdapter(context, clientes, this);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.checkin_cliente_dialog, null);
        ListView lvSelecionarCliente = (ListView) dialogView.findViewById(R.id.lv_selecionar_clientes);
        lvSelecionarCliente.setAdapter(clienteAdapter);
        dialog.setView(dialogView);
        DialogInterface.OnClickListener dialogClickListener = (dialog1, which) -> {
            alertDialog.dismiss();
        };
        alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Person type from digit count: up to 11 digits gives "F", 12 to 14 gives "J", and null, empty
     * or longer input gives "". "12.345.678/0001-90" has 14 digits and gives "J".
     */
    public String validaCgcCpf(String cpfCnpj) {
        if (cpfCnpj != null && !cpfCnpj.isEmpty()) {
            int qtdNumeros = cpfCnpj.trim().replaceAll("\\D", "").length();
            if (qtdNumeros <= 11) {
                return "F";
            } else if (qtdNumeros <= 14) {
                return "J";
            }
        }
        return "";
    }

    /**
     * Checks the radio for channels 1 to 4; other values leave the group as it is. Checking a
     * child makes the group listener update formaContato.
     */
    public void setFormaContato(int formaContato) {
        switch (formaContato) {
            case 1:
                rbTelefone.setChecked(true);
                break;
            case 2:
                rbEmail.setChecked(true);
                break;
            case 3:
                rbSms.setChecked(true);
                break;
            case 4:
                rbrbWhatsApp.setChecked(true);
                break;
        }
    }

    /**
     * Selects the row whose code matches, at list index + 1 because of the placeholder. Null
     * selects the placeholder; an unknown code, or a missing list, leaves the selection as it was.
     */
    public void retornaDescricaoTipoCombustivel(String codigoCombustivel) {
        if (codigoCombustivel == null) {
            this.spTiposCombustivel.setSelection(0);
        } else {
            if (clienteListener.getListaTiposCombustivel() != null) {
                for (int i = 0; i < clienteListener.getListaTiposCombustivel().size(); i++) {
                    if (clienteListener.getListaTiposCombustivel().get(i).getCodigo().equals(codigoCombustivel)) {
                        PreferenceHelper.isViewDemo(context);
                        this.spTiposCombustivel.setSelection(i + 1);
                    }
                }
            }
        }
    }

    /**
     * Same lookup and placeholder offset as the fuel method, for the colour spinner.
     */
    public void retornaDescricaoCor(String codigoCor) {
        if (codigoCor == null) {
            this.spCores.setSelection(0);
        } else {
            if (clienteListener.getListaCores() != null) {
                for (int i = 0; i < clienteListener.getListaCores().size(); i++) {
                    if (clienteListener.getListaCores().get(i).getCodigo().equals(codigoCor)) {
                        PreferenceHelper.isViewDemo(context);
                        this.spCores.setSelection(i + 1);
                    }
                }
            }
        }
    }

    /**
     * Same lookup and placeholder offset for the address type spinner; used by customer loading
     * and the CEP result.
     */
    public void retornaDescricaoVia(String codigoVia) {
        if (codigoVia == null) {
            this.spTiposVia.setSelection(0);
        } else {
            if (clienteListener.getListaVias() != null) {
                for (int i = 0; i < clienteListener.getListaVias().size(); i++) {
                    if (clienteListener.getListaVias().get(i).getCodigo().equals(codigoVia)) {
                        this.spTiposVia.setSelection(i + 1);
                    }
                }
            }
        }
    }

    /**
     * onOff opens or closes the editable vehicle fields and labels, and chassi controls the
     * chassis field on its own. Mileage, model code and the last-service values stay disabled
     * whatever the flags.
     */
    public void switcherVeiculo(boolean onOff, boolean chassi) {
        tvChassi.setEnabled(chassi);
        etChassi.setEnabled(chassi);
        tvQuilometragem.setEnabled(false);
        this.etQuilometragem.setEnabled(false);
        tvModelo.setEnabled(onOff);
        this.etModelo.setEnabled(onOff);
        tvModelCode.setEnabled(false);
        this.etModelCode.setEnabled(false);
        tvCor.setEnabled(onOff);
        this.spCores.setEnabled(onOff);
        tvCombustivel.setEnabled(onOff);
        this.spTiposCombustivel.setEnabled(onOff);
        tvFabricacaoModelo.setEnabled(onOff);
        this.etAnoFabricacao.setEnabled(onOff);
        this.etAnoModelo.setEnabled(onOff);
        tvDataVenda.setEnabled(onOff);
        this.etDataVenda.setEnabled(onOff);
        tvDataUltServico.setEnabled(onOff);
        etDataUltServico.setEnabled(false);
        tvServico.setEnabled(onOff);
        etServico.setEnabled(false);
        tvTipoRev.setEnabled(onOff);
        etTipoRev.setEnabled(false);
    }

    /**
     * Opens or closes the customer fields and the CEP search, and always locks the CPF/CNPJ field
     * and its search. Callers that need the search reopen it afterwards.
     */
    public void switcherCliente(boolean onOff) {
        tvCgcCpf.setEnabled(false);
        etCgcCpf.setEnabled(false);
        btBuscarCpf.setEnabled(false);
        btBuscarCpf.setAlpha(0.5f);

        tvTelefone.setEnabled(onOff);
        this.etTelefone.setEnabled(onOff);
        tvCelular.setEnabled(onOff);
        this.etCelular.setEnabled(onOff);
        tvEmail.setEnabled(onOff);
        this.etEmail.setEnabled(onOff);
        tvNomeCliente.setEnabled(onOff);
        this.etNomeCliente.setEnabled(onOff);
        tvDataNascimento.setEnabled(onOff);
        this.etDataNascimento.setEnabled(onOff);
        tvCep.setEnabled(onOff);
        this.etCep.setEnabled(onOff);
        btBuscarCep.setEnabled(onOff);
        if(onOff){
            btBuscarCep.setAlpha(1f);
        }else{
            btBuscarCep.setAlpha(0.5f);
        }
        tvTiposVia.setEnabled(onOff);
        this.spTiposVia.setEnabled(onOff);
        tvEndereco.setEnabled(onOff);
        tvComplemento.setEnabled(onOff);
        this.etEndereco.setEnabled(onOff);
        this.etComplemento.setEnabled(onOff);
        tvBairro.setEnabled(onOff);
        this.etBairro.setEnabled(onOff);
        tvCidade.setEnabled(onOff);
        this.etCidade.setEnabled(onOff);
        tvUF.setEnabled(onOff);
        this.etUF.setEnabled(onOff);
    }

    /**
     * Empties the vehicle fields and resets colour and fuel to the placeholder; the bound vehicle
     * and host state are left to the caller.
     */
    public void limparCamposVeiculo() {
        etChassi.setText("");
        etPlaca.setText("");
        etQuilometragem.setText("");
        etModelo.setText("");
        etModelCode.setText("");
        spCores.setSelection(0);
        spTiposCombustivel.setSelection(0);
        etAnoFabricacao.setText("");
        etAnoModelo.setText("");
        etDataVenda.setText("");
        etDataUltServico.setText("");
        etServico.setText("");
        etTipoRev.setText("");

    }


    /**
     * Empties the customer fields except CPF/CNPJ and resets the address type to its placeholder;
     * the contact choice and codigoCliente stay.
     */
    public void limparCamposCliente() {
        etNomeCliente.setText("");
        etDataNascimento.setText("");
        etCep.setText("");
        spTiposVia.setSelection(0);
        etEndereco.setText("");
        etComplemento.setText("");
        etBairro.setText("");
        etCidade.setText("");
        etUF.setText("");
        etTelefone.setText("");
        etCelular.setText("");
        etEmail.setText("");
    }

    /**
     * Binds and shows the vehicle. The host gets the previous chassi and dataVenda as old values
     * and the vehicle's as current. The last call re-runs vehicle validation so the field errors
     * match the loaded data.
     */
    public void atualizarFormularioVeiculo(VeiculoCheckin veiculo) {

        veiculoCliente = veiculo;
        clienteListener.setChassiAntigo(chassi);
        clienteListener.setChassiVeiculo(veiculo.getChassi());
        clienteListener.setDataVendaAntigo(dataVenda);
        clienteListener.setDataVenda(veiculo.getDataVenda());
        retornaDescricaoTipoCombustivel(veiculo.getTipoCombustivel());
        retornaDescricaoCor(veiculo.getCorExterna());
        etModelCode.setText(veiculo.getCodigoModelo());
        etModelo.setText(veiculo.getDescModelo());
        etChassi.setText(veiculo.getChassi());
        etPlaca.setText(veiculo.getPlaca());
        this.clienteListener.setQuilometragemAntiga(veiculo.getQuilometragem());
        quilometragemAntiga = veiculo.getQuilometragem();
        quilometragem = veiculo.getQuilometragem();
        // Host mileage only rises. Host 30000 and vehicle 32000 give 32000, host 35000 stays, and
        // a host value of null is left unset.
        if(clienteListener.getQuilometragem() != null && clienteListener.getQuilometragem() <= quilometragem){
           clienteListener.setQuilometragem(quilometragem);
        }
        // The number is formatted for display; getQuilometragem removes dots when reading it back.
        etQuilometragem.setText(TextFormatter.formatNumber(Integer.toString(veiculo.getQuilometragem())));
        etAnoFabricacao.setText(String.valueOf(veiculo.getAnoFabricacao()));
        etAnoModelo.setText(String.valueOf(veiculo.getAnoModelo()));
        this.etDataVenda.setText(veiculo.getDataVenda() == null ? "" : formatter.format(veiculo.getDataVenda()));
        // Without a last-service date, all three last-service fields read "N/A".
        if (veiculo.getDataUltServico() != null) {
            this.etDataUltServico.setText(veiculo.getDataUltServico() != null ?
                    formatter.format(veiculo.getDataUltServico()) : "");
            this.etServico.setText(veiculo.getDescUltServico());
            this.etTipoRev.setText(veiculo.getTipoRevisao());
        } else {
            this.etDataUltServico.setText("N/A");
            this.etServico.setText("N/A");
            this.etTipoRev.setText("N/A");
        }
        // The header prefers the loaded customer's name over the name stored with the vehicle.
        clienteListener.atualizaDadosCabecalho(this.cliente == null ? veiculo.getnomeCliente() : this.cliente.getNomeCliente(), veiculo.getDescModelo(), veiculo.getPlaca());
        validaCamposObrigatoriosVeiculo();
    }

    /**
     * Makes the customer current, both the object and codigoCliente, and fills the form. The
     * CPF/CNPJ field is rewritten only when empty or when its digits differ, and an empty document
     * reopens that field. Closes the chooser if open and re-runs customer validation.
     */
    public void atualizarFormularioCliente(Cliente cliente) {
        this.cliente = cliente;
        this.codigoCliente = cliente.getCodigoCliente();
        retornaDescricaoVia(cliente.getTipoVia());
        this.etNomeCliente.setText(cliente.getNomeCliente());
        this.etDataNascimento.setText(cliente.getDataNascimento() != null ?
                formatter.format(cliente.getDataNascimento()) : "");

        if (cliente.getCep() != null) {
            // Padded to 8 digits: "1234567" becomes "01234567". The regex blanks only a result
            // that is empty or all zeros up to two characters.
            this.etCep.setText(retornaCepValidado(cliente.getCep()).replaceAll("^0{0,2}$", ""));
        }
        this.etEndereco.setText(cliente.getEndereco());
        this.etComplemento.setText(cliente.getComplementoEndereco());
        this.etBairro.setText(cliente.getBairro());
        this.etCidade.setText(cliente.getCidade());
        this.etUF.setText(cliente.getEstado());
        // DDD and number are joined first; DDD "00" with an empty number gives "00", which the
        // regex turns into an empty field. Both getters must return non-null values.
        this.etTelefone.setText(cliente.getdddTelefone().concat(cliente.getTelefone()).replaceAll("^0{0,2}$", ""));
        this.etCelular.setText(cliente.getdddCelular().concat(cliente.getCelular()).replaceAll("^0{0,2}$", ""));
        this.etEmail.setText(cliente.getEmail());

        this.setFormaContato(cliente.getFormaContato());
        // Only dots and dashes are removed before comparing with the trimmed stored document.
        if (this.etCgcCpf.getText().toString().equals("") || !this.etCgcCpf.getText().toString().replace(".", "").replace("-", "").equals(cliente.getCpfCNPJ().trim())) {
            this.etCgcCpf.setText(retornaCgcCpfValidado(cliente.getCpfCNPJ()));
        }
        if (cliente.getCpfCNPJ() == null || cliente.getCpfCNPJ().isEmpty()) {
            tvCgcCpf.setEnabled(true);
            etCgcCpf.setEnabled(true);
        }
        if (clienteListener.getVeiculoCliente() != null) {
            clienteListener.atualizaDadosCabecalho(cliente.getNomeCliente(), clienteListener.getVeiculoCliente().getDescModelo(), clienteListener.getVeiculoCliente().getPlaca());
        } else {
            clienteListener.atualizaDadosCabecalho(cliente.getNomeCliente(), null, null);
        }
        // Closes the chooser opened by selecionarCliente, if one was shown.
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
        camposObrigatoriosClienteContemErro();
    }

    /**
     * Left-pads with zeros to 11 characters; longer values such as a 14-digit CNPJ pass unchanged.
     * "1234567890" becomes "01234567890".
     */
    private String retornaCgcCpfValidado(String cgcCpf) {
        return StringUtils.leftPad(cgcCpf, 11, '0');
    }

    /**
     * Left-pads with zeros to 8 characters.
     */
    private String retornaCepValidado(String cep) {
        return StringUtils.leftPad(cep, 8, '0');
    }

    /**
     * Fills the address from a CEP result; the address type is matched by code in its spinner and
     * stays unchanged when no code matches.
     */
    public void atualizarFormularioEndereco(String cidade, String estado, String tipoVia, String endereco, String bairro) {
        etCidade.setText(cidade);
        etUF.setText(estado);
        retornaDescricaoVia(tipoVia);
        etEndereco.setText(endereco);
        etBairro.setText(bairro);
    }

    /**
     * True when both customer codes are equal, meaning the vehicle belongs to the given customer.
     */
    public boolean validaCodigoCliente(int codigoAntigoCliente, int codigoNovoCliente) {
        if (codigoAntigoCliente == codigoNovoCliente) {
            return true;
        }
        return false;
    }

}
