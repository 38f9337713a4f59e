/*
 * Shows the documents of the current check-in in a list. The check-in code comes from the hosting
 * activity, which must implement SolicitacoesFragment.SolicitacoesListener, and the branch comes
 * from the app-wide current Filial. getDocumentos builds a PesquisaDocumento from these, and
 * findDocuments posts it through a Retrofit client created on first use. A successful reply sets a
 * new DocumentosViewAdapter on the RecyclerView, and errors appear as Toasts. The list loads with
 * a progress dialog on view creation or on refresh, and without one whenever the fragment becomes
 * visible to the user.
 */
package br.hyundai.linx.checkin.documentos;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.hyundai.linx.checkin.CheckinActivity;
import br.hyundai.linx.checkin.SolicitacoesFragment;
import br.hyundai.linx.fichagerencial.BuscaFichaGerencialActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Objects;

import linx.lib.api.delphi.DelphiApiClient;
import linx.lib.api.delphi.DelphiServicesInterface;
import linx.lib.api.delphi.model.documentos.Documento;
import linx.lib.api.delphi.model.documentos.ListaDocumentos;
import linx.lib.api.delphi.model.documentos.PesquisaDocumento;
import linx.lib.api.model.Filial;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RecuperaDocumentosFragment extends Fragment {
    @BindView(R.id.carregando_documentos_progress_bar)
    ProgressBar carregandoDocumentosProgressBar;
    @BindView(R.id.carregando_documentos_text_view)
    TextView carregandoDocumentosTextView;
    @BindView(R.id.documentos_recycler_view)
    RecyclerView documentosRecyclerView;
    @BindView(R.id.sem_documentos_text_view)
    TextView nenhumDocumentoTextView;
    /**
     * Replaced by a new instance on each successful load; rows read their document from that
     * instance's list.
     */
    DocumentosViewAdapter documentosViewAdapter;

    /**
     * Set to the hosting activity in onCreateView; atualizarDocumentos uses it for the adapter,
     * divider and layout manager.
     */
    Context context;
    /**
     * Created on first use by getDelphiApiClient and reused for later requests.
     */
    private Retrofit delphiApiClient;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recuperar_documentos_fragment, viewGroup, false);

        this.context = getActivity();

        // Views must be bound before getDocumentos, because findDocuments toggles the loading bar
        // at once.
        ButterKnife.bind(this, rootView);
        getDocumentos(true);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible reloads quietly, without the blocking progress dialog.
        if (isVisibleToUser) {
            getDocumentos(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.action_bar_checkin_recupera_documentos_fragment, menu);
        // The abre_ficha_gerecial item is shown only while CheckinActivity.agendaCliente reports
        // an open service order.
        menu.findItem(R.id.abre_ficha_gerecial).setVisible(CheckinActivity.agendaCliente.isOrdemServicoAberta());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.atualiza_documentos) {
            getDocumentos(true);
        }
        if (item.getItemId() == R.id.abre_ficha_gerecial) {
            Intent intent = new Intent(getActivity(), BuscaFichaGerencialActivity.class);
            // Sends the check-in number from the hosting activity plus three boolean extras, all
            // true.
            intent.putExtra("NroCheckin", ((SolicitacoesFragment.SolicitacoesListener) getActivity()).getCodigoCheckin());
            intent.putExtra("IS_CONSULTOR", true);
            intent.putExtra("IS_QUALIDADE", true);
            intent.putExtra("IS_RECUPERA_DOCUMENTOS_FRAGMENT", true);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void getDocumentos(boolean showProgress) {
        // The hosting activity is cast to SolicitacoesListener; if it does not implement it, a
        // ClassCastException is thrown here. The code is sent as its decimal string, e.g. 4521
        // becomes "4521".
        String checkin = Integer.toString(((SolicitacoesFragment.SolicitacoesListener) getActivity()).getCodigoCheckin());
        Filial filial = new Filial(HYUNDAIMobile.getFilial().getCodigoFilial(), HYUNDAIMobile.getFilial().getBandeira());
        // Only the check-in and branch are filled; the middle search field is an empty string.
        findDocuments (
                getActivity(),
                new PesquisaDocumento(checkin, "", filial),
                showProgress
        );
    }

    /**
     * One Retrofit instance per fragment, built with the context of the first call.
     */
    private Retrofit getDelphiApiClient(Context context) {
        if (delphiApiClient == null) {
            delphiApiClient = DelphiApiClient.getDelphiApiClient(context);
        }
        return delphiApiClient;
    }

    void findDocuments(Context context, PesquisaDocumento pesquisaDocumento, boolean showProgress) {
        // The inline loading bar turns on for every request; the modal dialog is added only when
        // showProgress is true.
        setIsCarregandoDocumentos(true);

        ProgressDialog progressDialog = null;
        if(showProgress) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle("Aguarde");
            progressDialog.setMessage("Buscando lista de documentos");
            // Not cancelable, so it stays until one of the callbacks dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);

            progressDialog.show();
        }

        // Copied to a final local so the anonymous callback can dismiss it; it stays null for
        // quiet reloads.
        final ProgressDialog finalProgressDialog = progressDialog;

        DelphiServicesInterface dsi = getDelphiApiClient(context).create(DelphiServicesInterface.class);

        Call<ListaDocumentos> callAsync = dsi.listarDocumentosCheckin(pesquisaDocumento);

        callAsync.enqueue(new Callback<ListaDocumentos>() {
            @Override
            public void onResponse(@NonNull Call<ListaDocumentos> col, @NonNull Response<ListaDocumentos> response) {
                // An answer that arrives after the user left the screen has nothing to show on.
                if (!isAdded()) {
                    return;
                }
                setIsCarregandoDocumentos(false);

                if (finalProgressDialog != null) {
                    finalProgressDialog.dismiss();
                }
                // HTTP 200 and 202 count as success, but a success with no body or no document
                // list is still reported as an error.
                if ((response.code() == HttpURLConnection.HTTP_OK) || (response.code() == HttpURLConnection.HTTP_ACCEPTED)) {
                    if (response.body() != null && response.body().getDocumentos() != null) {
                        atualizarDocumentos(response.body().getDocumentos());
                    }else {
                        showErros("Erro ao recuperar os arquivos");
                    }
                } else {
                    // Any other status shows "Erro de status: " plus the code, e.g. "Erro de
                    // status: 500", with the error body's text appended when it is not empty.
                    String msg = "Erro de status: " + response.code();
                    if (response.errorBody() != null) {
                        if (!StringUtils.isEmpty(response.errorBody().toString())) {
                            msg = msg + response.errorBody();
                        }
                    }
                    showErros(msg);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ListaDocumentos> col, @NonNull Throwable t) {
                // Same guard as onResponse: a fragment no longer attached ignores the failure.
                if (!isAdded()) {
                    return;
                }
                setIsCarregandoDocumentos(false);

                if (finalProgressDialog != null) {
                    finalProgressDialog.dismiss();
                }
                showErros(t.getMessage());
            }
        });
    }

    private void atualizarDocumentos(ArrayList<Documento> documentos) {
        // The contact comes from CheckinActivity's static field; the adapter gets an empty order
        // number, which it turns into 0.
        String contato = Integer.toString(CheckinActivity.contato);
        if(documentos != null) {
            // An empty list shows the no-documents label; a non-empty one removes it from layout
            // with GONE.
            nenhumDocumentoTextView.setVisibility(documentos.isEmpty() ? View.VISIBLE : View.GONE);
            // A fresh adapter is built and set on every load instead of updating the previous
            // one's list.
            documentosViewAdapter = new DocumentosViewAdapter(context, documentos, contato, "");
            DividerItemDecoration itemDecorator = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            itemDecorator.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.common_item_divisor_decorator)));
            documentosRecyclerView.addItemDecoration(itemDecorator);
            documentosRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            documentosRecyclerView.setAdapter(documentosViewAdapter);
        } else {
            showErros("Ocorreu um erro ao atualizar os documentos.");
        }
    }
    private void showErros(String erros) {
        Toast.makeText(getContext(),
                erros,
                Toast.LENGTH_LONG)
                .show();
    }
    /**
     * Shows the inline progress bar while loading and removes it from layout with GONE afterwards.
     */
    public void setIsCarregandoDocumentos(boolean isCarregando) {
        carregandoDocumentosProgressBar.setVisibility(isCarregando ? View.VISIBLE : View.GONE);
        carregandoDocumentosProgressBar.setVisibility(isCarregando ? View.VISIBLE : View.GONE);
    }
}
