package br.hyundai.linx.checkin;

import android.app.ProgressDialog;
import android.widget.RadioButton;

import br.linx.dmscore.util.IOUtilities;

import java.io.IOException;
import java.util.Date;

import linx.lib.util.ui.DialogHelper;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Upload callback: on success it goes on to open the OS, on failure it reports an error.
 */
class SolicitacoesFragment$2 implements Callback<ResponseBody> {
    final SolicitacoesFragment solicitacoesFragment;
    
    final ProgressDialog progressDialog;
    
    final RadioButton aberturaOsUnicaRB;

    final Date finalPrevisaoEntrega;


    SolicitacoesFragment$2(SolicitacoesFragment solicitacoesFragment, ProgressDialog progressDialog, RadioButton radioButton, Date date) {

        this.solicitacoesFragment = solicitacoesFragment;
        this.progressDialog = progressDialog;
        this.aberturaOsUnicaRB = radioButton;
        this.finalPrevisaoEntrega = date;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Both dialogs close first, so they are gone whatever the outcome.
        solicitacoesFragment.enviaDialog.dismiss();
        progressDialog.dismiss();
        
        // Only 200 and 202 count as success; any other code, other 2xx included, goes to the error
        // dialog.
        if (response.code() != 200 && response.code() != 202) {
           
            StringBuilder errorBuilder = new StringBuilder();
            
            errorBuilder.append("Servidor retornou erro ");
            
            errorBuilder.append(response.code());
            
            // For non-2xx responses Retrofit gives a null body() and the text in errorBody();
            // other 2xx can carry a body, so both are read.
            try {
               
                if (response.body() != null) {
                    errorBuilder.append("\n");
                    
                    errorBuilder.append(response.body().string());
                }
                
                if (response.errorBody() != null) {
                    errorBuilder.append("\n");
                    errorBuilder.append(response.errorBody().string());
                }
            } catch (IOException e) {
                // A read failure is logged and the dialog still shows what was built, at least the
                // status code.
                IOUtilities.logException(solicitacoesFragment.getActivity(), e);
            }
            
            DialogHelper.showOkDialog(solicitacoesFragment.getFragmentManager(), "Erro!", errorBuilder.toString(), null);
           
            return;
            
        } else {
           
            try {
                
                // Checked means a single OS; otherwise one per category chosen in the four
                // spinners.
                if (aberturaOsUnicaRB.isChecked()) {
                    solicitacoesFragment.gerarOS();
                    
                } else {
                    // The spinners' selected items must be Strings or the casts throw.
                    solicitacoesFragment.gerarOSCategorias((String) solicitacoesFragment.spCategoriaOSExterna.getSelectedItem(),
                            (String) solicitacoesFragment.spCategoriaOSInterna.getSelectedItem(),
                            (String) solicitacoesFragment.spCategoriaOSGarantia.getSelectedItem(),
                            (String) solicitacoesFragment.spCategoriaOSRevisao.getSelectedItem(),
                            finalPrevisaoEntrega);
                }
                
            } catch (JSONException e) {
                // A JSON error is logged only; no dialog tells the user.
                IOUtilities.logException(solicitacoesFragment.getActivity(), e);
                
                e.printStackTrace();
            }
            
        }
        
    }
    
    
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        solicitacoesFragment.enviaDialog.dismiss();
        progressDialog.dismiss();
        DialogHelper.showOkDialog(solicitacoesFragment.getFragmentManager(), "Erro!", "N\u00e3o foi poss\u00edvel imprimir a Ficha de Seis Passos", null);
    }


}
