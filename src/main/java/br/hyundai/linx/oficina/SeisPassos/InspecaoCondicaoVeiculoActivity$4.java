package br.hyundai.linx.oficina.SeisPassos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;

import java.io.IOException;

import linx.lib.api.delphi.model.documentos.EnviarEmailModel;
import linx.lib.api.model.Filial;
import linx.lib.util.ui.DialogHelper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the vehicle condition inspection upload. Both dialogs are dismissed first on every
 * outcome, success, error or failure.
 */
class InspecaoCondicaoVeiculoActivity$4 implements Callback<ResponseBody> {

    final InspecaoCondicaoVeiculoActivity inspecaoActivity;
    final Dialog enviaDialog;
    final ProgressDialog progressDialog;
    final int nroOrdemServico;

    InspecaoCondicaoVeiculoActivity$4(InspecaoCondicaoVeiculoActivity inspecaoCondicaoVeiculoActivity, Dialog enviaDialog, ProgressDialog progressDialog, int nroOrdemServico) {
        this.inspecaoActivity = inspecaoCondicaoVeiculoActivity;
        this.enviaDialog = enviaDialog;
        this.progressDialog = progressDialog;
        this.nroOrdemServico = nroOrdemServico;
    }

    @Override
    public void onResponse(Call<ResponseBody> call,
                           Response<ResponseBody> response) {
        this.enviaDialog.dismiss();
        this.progressDialog.dismiss();
        // Only 200 and 202 count as success. Every other status, including other 2xx codes, goes
        // to the error dialog.
        if (response.code() == 200 || response.code() == 202) {
            Toast.makeText(this.inspecaoActivity,
                    "Inpe\u00e7\u00e3o da Condi\u00e7\u00e3o do Veiculo realizado com sucesso!",
                    Toast.LENGTH_LONG).show();
            if (!inspecaoActivity.emails.isEmpty())
            {
                Filial filial = new Filial(HYUNDAIMobile.getFilial().getCodigoFilial(), HYUNDAIMobile.getFilial().getBandeira());
                EnviarEmailModel model = null;
                try {
                    // The body is read once as text, with its double quotes stripped. If reading
                    // fails, model stays null and is still passed to enviarEmail.
                    model = new EnviarEmailModel(filial, null, this.nroOrdemServico, response.body().string().replace("\"", ""), this.inspecaoActivity.emails);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.inspecaoActivity.enviarEmail(model, inspecaoActivity.cbImprimir.isChecked()) ;
            }else{
                // With no e-mails and printing unchecked, the activity closes. With printing
                // checked it stays open and imprimirPDF gets the stripped body.
                if(!inspecaoActivity.cbImprimir.isChecked()){
                    inspecaoActivity.finish();
                }else{
                    try {
                        this.inspecaoActivity.imprimirPDF(response.body().string().replace("\"", ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The message starts with the status code, then adds the body and errorBody text when
            // present. Read errors are ignored so the dialog always shows at least the code.
            StringBuilder builder = new StringBuilder();
            builder.append("Servidor retornou erro ");
            builder.append(response.code());
            try {
                if (response.body() != null) {
                    builder.append("\n");
                    builder.append(response.body().string());
                }
                if (response.errorBody() != null) {
                    builder.append("\n");
                    builder.append(response.errorBody().string());
                }
            } catch (IOException e) {
            }

            DialogHelper.showOkDialog(InspecaoCondicaoVeiculoActivity.fragmentManager, "Erro!", builder.toString(), null);
        }
    }

    /**
     * Reached when no HTTP response was obtained, so there is no status code to show.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        this.enviaDialog.dismiss();
        this.progressDialog.dismiss();
        DialogHelper.showOkDialog(InspecaoCondicaoVeiculoActivity.fragmentManager,
                "Erro!",
                "N\u00e3o foi poss\u00edvel imprimir a Ficha de Seis Passos",
                null);
    }
}
