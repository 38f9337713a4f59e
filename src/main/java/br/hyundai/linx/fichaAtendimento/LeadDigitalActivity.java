package br.hyundai.linx.fichaAtendimento;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.IOUtilities;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.fichaAtendimento.CarregarCamposFichaAtendimentoChamada;
import linx.lib.model.fichaAtendimento.CarregarLeadsMobileResposta;
import linx.lib.model.fichaAtendimento.GerarFichaPorLeadMobileChamada;
import linx.lib.model.fichaAtendimento.Lead;
import linx.lib.model.fichaAtendimento.LeadModelo;
import linx.lib.model.fichaAtendimento.ManterFichaAtendimentoResposta;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Digital leads of the branch (Toyota flag). The leads come from carregarLeadsMobile and can be
 * narrowed to one model of interest (carregarModelosLead); tapping a lead and confirming turns it
 * into a ficha de atendimento (gerarFichaPorLeadMobile), after which the list is reloaded.
 */
public class LeadDigitalActivity extends Activity implements OnPostTaskListener {

	public static final Float TAMANHO_TEXTO_SPINNER_ITEM_SELECIONADO = 18f;
	public static final Float TAMANHO_TEXTO_SPINNER_ITENS_DROP_DOWN = 20f;

	private static final String CARREGAR_LEADS_MSG = "Carregando leads...";
	private static final String CARREGAR_MODELOS_MSG = "Carregando modelos...";
	private static final String GERAR_FICHA_MSG = "Gerando ficha de atendimento...";

	private FragmentManager fragManager;
	private Spinner spModelo;
	private TextView tvVazio;

	private List<Lead> leads = new ArrayList<Lead>();
	private List<Lead> leadsVisiveis = new ArrayList<Lead>();
	private List<LeadModelo> modelos = new ArrayList<LeadModelo>();
	private ArrayAdapter<Lead> leadsAdapter;
	private LeadModeloSpinnerAdapter modelosAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragManager = getFragmentManager();
		setContentView(R.layout.lead_digital_activity);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Leads digitais");
		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}

		spModelo = (Spinner) findViewById(R.id.spLeadModelo);
		tvVazio = (TextView) findViewById(R.id.tvLeadsVazio);
		ListView lvLeads = (ListView) findViewById(R.id.lvLeads);

		modelos.add(new LeadModelo("", "Todos os modelos"));
		modelosAdapter = new LeadModeloSpinnerAdapter(this, android.R.layout.simple_spinner_item, modelos);
		spModelo.setAdapter(modelosAdapter);
		spModelo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				filtrarLeads();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		leadsAdapter = new ArrayAdapter<Lead>(this, android.R.layout.simple_list_item_2, android.R.id.text1, leadsVisiveis) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				Lead lead = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(lead.getNomeCliente() + "  -  " + lead.getDescricaoModelo());
				((TextView) view.findViewById(android.R.id.text2)).setText(
						(lead.getTelefone() + "   " + lead.getEmail() + "   " + lead.getDataLead()).trim());
				return view;
			}
		};
		lvLeads.setAdapter(leadsAdapter);
		lvLeads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				confirmarGerarFicha(leadsVisiveis.get(position));
			}
		});

		findViewById(R.id.btLeadAtualizar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviar(Service.Operation.CARREGAR_LEADS_MOBILE, CARREGAR_LEADS_MSG);
			}
		});

		enviar(Service.Operation.CARREGAR_MODELOS_LEAD, CARREGAR_MODELOS_MSG);
		enviar(Service.Operation.CARREGAR_LEADS_MOBILE, CARREGAR_LEADS_MSG);
	}

	private void enviar(Service.Operation operacao, String mensagem) {
		CarregarCamposFichaAtendimentoChamada chamada = new CarregarCamposFichaAtendimentoChamada();
		chamada.setFilial(HYUNDAIMobile.getFilial());
		try {
			new PostTask(this, this, chamada.toJsonObject().toString(), operacao, mensagem).execute();
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	/**
	 * Shows the leads of the model chosen in the spinner; the first entry shows all of them.
	 */
	private void filtrarLeads() {
		LeadModelo modelo = (LeadModelo) spModelo.getSelectedItem();
		leadsVisiveis.clear();
		for (Lead lead : leads) {
			if (modelo == null || modelo.getCodigo().isEmpty() || modelo.getCodigo().equals(lead.getCodigoModelo())) {
				leadsVisiveis.add(lead);
			}
		}
		leadsAdapter.notifyDataSetChanged();
		tvVazio.setVisibility(leadsVisiveis.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void confirmarGerarFicha(final Lead lead) {
		new AlertDialog.Builder(this)
				.setTitle("Gerar ficha de atendimento")
				.setMessage("Deseja gerar a ficha de atendimento para o lead de " + lead.getNomeCliente() + "?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GerarFichaPorLeadMobileChamada chamada = new GerarFichaPorLeadMobileChamada();
						chamada.setFilial(HYUNDAIMobile.getFilial());
						chamada.setCodigoUsuario(AppPreferences.getCod_user());
						chamada.setCodigoLead(lead.getCodigoLead());
						try {
							new PostTask(LeadDigitalActivity.this, LeadDigitalActivity.this, chamada.toJsonObject().toString(),
									Service.Operation.GERAR_FICHA_POR_LEAD_MOBILE, GERAR_FICHA_MSG).execute();
						} catch (JSONException e) {
							IOUtilities.logException(LeadDigitalActivity.this, e);
							ErrorHandler.handle(fragManager, e);
						}
					}
				})
				.setNegativeButton("Não", null)
				.show();
	}

	@Override
	public void onTaskFinished(String result, Object requestContent, Service.Operation operation, boolean success) {
		if (!success) {
			return;
		}
		if (result == null) {
			ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			switch (operation) {
			case CARREGAR_MODELOS_LEAD:
			case CARREGAR_LEADS_MOBILE:
				CarregarLeadsMobileResposta resposta = new CarregarLeadsMobileResposta(json);
				if (!resposta.getResposta().isOk()) {
					ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
				} else if (operation == Service.Operation.CARREGAR_MODELOS_LEAD) {
					LeadModelo todos = modelos.get(0);
					modelos.clear();
					modelos.add(todos);
					modelos.addAll(resposta.getModelos());
					modelosAdapter.notifyDataSetChanged();
				} else {
					leads.clear();
					leads.addAll(resposta.getLeads());
					filtrarLeads();
				}
				break;
			case GERAR_FICHA_POR_LEAD_MOBILE:
				ManterFichaAtendimentoResposta ficha = new ManterFichaAtendimentoResposta(json);
				if (ficha.getResposta().isOk()) {
					Toast.makeText(this, ficha.getNumeroFicha().isEmpty() ? "Ficha de atendimento gerada."
							: "Ficha " + ficha.getNumeroFicha() + " gerada.", Toast.LENGTH_LONG).show();
					enviar(Service.Operation.CARREGAR_LEADS_MOBILE, CARREGAR_LEADS_MSG);
				} else {
					ErrorHandler.handle(fragManager, new ServiceException(ficha.getResposta()));
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, DashboardActivity.class));
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
