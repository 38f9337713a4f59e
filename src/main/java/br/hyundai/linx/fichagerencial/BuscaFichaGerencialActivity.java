/*
 * Opens a non-cancellable search dialog that is prefilled from the NroOS or NroCheckin extras and
 * leads to FichaGerenciamentoActivity. When the service-order radio is checked, the typed number
 * is sent on directly. Otherwise the number is treated as a check-in number and turned into a
 * service-order number through the LinxDMS API, using the online branch's company and dealer
 * codes. Both paths pass on the quality-control and document-recovery flags from the starting
 * intent and then finish this activity; cancelling also finishes it.
 */
package br.hyundai.linx.fichagerencial;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.hyundai.linx.oficina.FichaGerenciamento.FichaGerenciamentoActivity;

import linx.lib.api.linxdms.FabricaHyundaiInterface;
import linx.lib.api.linxdms.LinxDmsApiClient;
import linx.lib.api.linxdms.model.NumeroOsCheckin;
import linx.lib.model.Filial;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuscaFichaGerencialActivity extends Activity {

	/**
	 * Zero when the extra is missing; any positive value selects the service-order radio in the
	 * dialog.
	 */
	private int nroOs;
	private int nroCheckin;
	private boolean isControleQualidade = false;
	private boolean isRecuperaDocumentosFragment;
	private Dialog dialg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is built without waiting for the permission answer.
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);

        if (HYUNDAIMobile.isLandscapeOnly(this.getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

		// Without extras, both numbers stay 0 and both flags stay false, so the dialog opens empty
		// and no radio is set by code.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			nroOs = bundle.getInt("NroOS", 0);
			nroCheckin = bundle.getInt("NroCheckin", 0);
			isControleQualidade = bundle.getBoolean("IS_QUALIDADE", false);
			isRecuperaDocumentosFragment = bundle.getBoolean("IS_RECUPERA_DOCUMENTOS_FRAGMENT", false);
		}
		setContentView(R.layout.busca_ficha_gerencial_activity);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setTitle("Ficha gerenciamento");
		
		buildDialog();
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing so its window is not left attached to the
		// destroyed activity.
		if (dialg != null && dialg.isShowing()) {
			dialg.dismiss();
		}
		super.onDestroy();
	}

	private void buildDialog() {

		dialg = new Dialog(this);
		dialg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialg.setContentView(R.layout.popup_buscar_ficha_gerencial);
		// Back does not close the dialog, so its two buttons are the only way out.
		dialg.setCancelable(false);
		dialg.setTitle("Ficha Gerenciamento");

		final EditText edittext_numero_ordem_servico = (EditText)dialg.findViewById(R.id.numero_os_edit_text);
		final RadioButton check_in_radio = (RadioButton)dialg.findViewById(R.id.checkin_rb);
		final RadioButton ordem_servico_radio = (RadioButton)dialg.findViewById(R.id.ordemservico_rb);

		Button cancelar_pesquisa = (Button)dialg.findViewById(R.id.cancelar_pesquisa_ficha_gerencial_btn);
		Button pesquisar = (Button)dialg.findViewById(R.id.pesquisa_ficha_gerencial_btn);

		// The OS number wins when both extras are positive. For example, NroOS=0 and NroCheckin=57
		// checks the check-in radio and fills in 57.
		if (nroOs>0){
			ordem_servico_radio.setChecked(true);
			check_in_radio.setChecked(false);
			edittext_numero_ordem_servico.setText(String.valueOf(nroOs));
		}else if (nroCheckin>0){
			ordem_servico_radio.setChecked(false);
			check_in_radio.setChecked(true);
			edittext_numero_ordem_servico.setText(String.valueOf(nroCheckin));
		}
		
		pesquisar.setOnClickListener(v -> {
            // Empty input only shows an error. Text that is not a valid int makes parseInt throw
            // NumberFormatException further down.
            if(edittext_numero_ordem_servico.getText().toString().isEmpty()){
                edittext_numero_ordem_servico.setError("Campo obrigatório");
            }else{
                // Every state other than the OS radio being checked, including no radio checked,
                // goes to the check-in lookup.
                if(ordem_servico_radio.isChecked()){
                    edittext_numero_ordem_servico.setError(null);
                    Intent intent = new Intent(BuscaFichaGerencialActivity.this, FichaGerenciamentoActivity.class);
                    intent.putExtra("NroOS", Integer.parseInt(edittext_numero_ordem_servico.getText().toString()));
                    // validarProblemas is sent only on this direct path, not after a check-in
                    // lookup.
                    intent.putExtra("validarProblemas", true);
                    intent.putExtra("IS_CONSULTOR", true);
                    intent.putExtra("IS_QUALIDADE", isControleQualidade);
                    intent.putExtra("IS_RECUPERA_DOCUMENTOS_FRAGMENT", isRecuperaDocumentosFragment);
                    startActivity(intent);
                    finish();
                }else{
                    // The number passed here is the one typed as a check-in number.
                    buscarPorOrdemDeServico(Integer.parseInt(edittext_numero_ordem_servico.getText().toString()));
                }
            }
        });
	 
		cancelar_pesquisa.setOnClickListener(v -> finish());
	
		dialg.show();
	}
	
	/**
	 * The parameter holds a check-in number; the response supplies the service-order number that
	 * is actually opened.
	 */
	private void buscarPorOrdemDeServico(int nroOs){
	
	
		// Stays up until either callback runs; it is not cancellable, so a second lookup cannot be
		// started in the meantime.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Aguarde. Buscando OS ...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// Needs HYUNDAIMobile.FilialOnline to be set, and its company and dealer codes must parse
		// as ints.
		Filial filial = HYUNDAIMobile.FilialOnline;
    	int nroEmpresa = Integer.parseInt(filial.getCodigoEmpresa());
    	int nroRevenda = Integer.parseInt(filial.getCodigoRevenda());
		LinxDmsApiClient.getLinxDmsApiClient(this)
			.create(FabricaHyundaiInterface.class)
			.obterOrdemServicoPeloCheckin(nroEmpresa, nroRevenda, nroOs).enqueue(new Callback<NumeroOsCheckin>() {
	        	
	        	@Override
	        	public void onResponse(Call<NumeroOsCheckin> call, Response<NumeroOsCheckin> response) {
	        		
	        		progressDialog.dismiss();
	        		// Only a 200 or 202 response with a body counts as found. Any other code, such
	        		// as 404, or an empty body shows the toast and leaves the search dialog open
	        		// for another try.
	        		if((response.code() == 200 || response.code() == 202) && response.body() != null){
	        			
	        				Intent intent = new Intent(BuscaFichaGerencialActivity.this, FichaGerenciamentoActivity.class);
	    					intent.putExtra("NroOS", response.body().getNumeroOS());
	    					intent.putExtra("IS_CONSULTOR", true);
	    					intent.putExtra("IS_QUALIDADE", isControleQualidade);
	    					intent.putExtra("IS_RECUPERA_DOCUMENTOS_FRAGMENT", isRecuperaDocumentosFragment);
	    					startActivity(intent);
	    					finish();
	        			
	        		}else{
	        			Toast.makeText(BuscaFichaGerencialActivity.this, "Não foi possivel burcar ordem de serviço", Toast.LENGTH_LONG).show();
	        		}
	        	}
	        	
				@Override
				public void onFailure( Call<NumeroOsCheckin> call, Throwable t) {
					// Network and conversion failures take the same toast path and keep the search
					// dialog open.
					progressDialog.dismiss();
					Toast.makeText(BuscaFichaGerencialActivity.this, "Não foi possivel burcar ordem de serviço", Toast.LENGTH_LONG).show();
				}
	        	
	        });
	}
}
