/*
 * Drives the three actions of a document row: print, view and e-mail. Print and view download the
 * PDF at the document's path through the Delphi API and save it with gravarArquivo. Print then
 * hands the saved file to the system print manager, and view opens VisualizarPdfActivity on it.
 * E-mail opens a dialog, checks the typed address list and posts an EnviarEmailModel built from
 * the current branch, contact and order number. setLoading swaps the buttons for the row's
 * progress bar while a request runs, and each callback restores them; the document acted on is
 * always found by getAdapterPosition in the list shared with the adapter.
 */
package br.hyundai.linx.checkin.documentos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.linx.dmscore.util.print.PrintPdfAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Objects;

import linx.lib.api.delphi.DelphiApiClient;
import linx.lib.api.delphi.DelphiServicesInterface;
import linx.lib.api.delphi.model.DelphiResponse;
import linx.lib.api.delphi.model.documentos.Documento;
import linx.lib.api.delphi.model.documentos.EnviarEmailModel;
import linx.lib.api.model.Filial;
import linx.lib.util.EmailUtils;
import linx.lib.util.ui.DialogHelper;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentosViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.title_text_view) TextView titleTextView;
  @BindView(R.id.imprimir_item_button) Button imprimirButton;
  @BindView(R.id.visualizar_item_button) Button visualizarButton;
  @BindView(R.id.enviar_item_button) Button enviarEmailButton;
  @BindView(R.id.documento_progress_bar) ProgressBar documentoProgressBar;
  /**
   * Same list object the adapter holds, so adapter positions index directly into it.
   */
  private ArrayList<Documento> documentos;
  private final String nroContato;
  /**
   * Can be 0 when the adapter was built from an empty order-number string.
   */
  private final Integer nroOS;
  /**
   * Taken from the item view; enviarEmail casts it to Activity to reach a FragmentManager for its
   * dialogs.
   */
  private final Context context;

  public DocumentosViewHolder(@NonNull View itemView, ArrayList<Documento> documentos, final String nroContato, Integer nroOS) {
    super(itemView);
    ButterKnife.bind(this, itemView);
    this.documentos = documentos;
    this.nroContato = nroContato;
    this.nroOS = nroOS;
    this.context = itemView.getContext();
  }

  @OnClick(R.id.imprimir_item_button)
  public void onImprimirButtonClick(final View view) {
    // The buttons turn invisible before the request, so the row cannot be tapped again until a
    // callback runs.
    setLoading(true);
    DelphiServicesInterface dsi = DelphiApiClient.getDelphiApiClient(view.getContext()).create(DelphiServicesInterface.class);
    // Captured before enqueueing so the callback prints the document that was tapped, even if the
    // row is later rebound to another position.
    final Documento documento = documentos.get(getAdapterPosition());
    dsi.RecuperarPDF(documentos.get(getAdapterPosition()).getCaminho())
            .enqueue(new Callback<ResponseBody>() {
              @Override
              public void onResponse(@NonNull Call<ResponseBody> uuidCall, @NonNull Response<ResponseBody> response) {
                // Loading is cleared first, so the buttons come back whether the body is missing,
                // printing works or an IOException is caught.
                setLoading(false);

                // try-with-resources closes the response body once imprimir has copied its stream;
                // a null body is handled inside the block.
                try (ResponseBody body = response.body()) {
                  if (body == null) {
                    showErros("Ocorreu um erro ao recuperar o documento");
                    return;
                  }
                  InputStream in = body.byteStream();
                  imprimir(view.getContext(), in, documento);
                } catch (IOException e) {
                  // A failed write or print is only logged, with no message to the user.
                  e.printStackTrace();
                }
              }

              @Override
              public void onFailure(@NonNull Call<ResponseBody> uuidCall, @NonNull Throwable t) {
                setLoading(false);
                // Network failures show the throwable's own message as a long Toast.
                showErros(t.getMessage());
              }
            });
  }

  @OnClick(R.id.visualizar_item_button)
  public void onVisualizarButtonClick(final View view) {
    setLoading(true);
      DelphiServicesInterface dsi = DelphiApiClient.getDelphiApiClient(view.getContext()).create(DelphiServicesInterface.class);
    final Documento documento = documentos.get(getAdapterPosition());
    dsi.RecuperarPDF(documento.getCaminho())
        .enqueue(new Callback<ResponseBody>() {
          @Override
          public void onResponse(@NonNull Call<ResponseBody> uuidCall, @NonNull Response<ResponseBody> response) {
            setLoading(false);

            // Same flow as printing: the body is closed after visualzar has written it to a file,
            // and the viewer gets only the file path.
            try (ResponseBody body = response.body()) {
              if (body == null) {
                showErros("Ocorreu um erro ao recuperar o documento");
                return;
              }
              InputStream in = body.byteStream();
              visualzar(view.getContext(), in, documento);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(@NonNull Call<ResponseBody> uuidCall, @NonNull Throwable t) {
            setLoading(false);
            showErros(t.getMessage());
          }
        });
  }

  @OnClick(R.id.enviar_item_button)
  public void onEnviarButtonClick(View view) {
    enviarEmailPopup();
  }

  /**
   * The three buttons and the progress bar are always in opposite states; INVISIBLE keeps the
   * row's size unchanged while loading.
   */
  private void setLoading(boolean isLoading) {
    imprimirButton.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    visualizarButton.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    enviarEmailButton.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    documentoProgressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
  }
  /**
   * Uses the row's view context, so it can be called from the Retrofit callbacks without another
   * Context.
   */
  private void showErros(String message) {
    Toast.makeText(documentoProgressBar.getContext(),
            message,
            Toast.LENGTH_LONG)
            .show();
  }
  /**
   * Copies the stream to hyundai-mobile/documentos/ under external storage, using the given
   * document name. An existing file of that name is overwritten. Both streams are closed when the
   * copy ends, even on error.
   */
  private Uri gravarArquivo(InputStream in, String nome) throws IOException {
    String directoryPath = Environment.getExternalStorageDirectory() + "/hyundai-mobile/documentos/";
    File f = new File(directoryPath);
    // Creates the folder and any missing parents on first use.
    if (!f.exists()) {
      f.mkdirs();
    }

    String fullFilePath = Environment.getExternalStorageDirectory() + "/hyundai-mobile/documentos/" + nome;
    File file = new File(fullFilePath);
    // Canonical paths resolve ".." and separators in the name, so a name such as "../x.pdf" lands
    // outside the folder and is rejected before anything is written.
    if (!file.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
      throw new IOException("Nome de arquivo invalido");
    }
    try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
      // Copies in 1024-byte chunks until read returns -1; a 2500-byte PDF takes reads of 1024,
      // 1024 and 452 bytes.
      byte[] buf = new byte[1024];
      int len;
      while ((len = input.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
      out.flush();
    }

    return Uri.fromFile(new File(fullFilePath));
  }

  /**
   * The PDF is saved first and then reopened, so PrintPdfAdapter reads from disk rather than the
   * network stream, which gravarArquivo has already consumed and closed.
   */
  private void imprimir(Context context, InputStream in, Documento documento) throws IOException {
    Uri tempFile = gravarArquivo(in, documento.getNome());
    FileInputStream pdfInputStream = new FileInputStream(Objects.requireNonNull(tempFile.getPath()));
    // The job name is "pdf_" plus the document name, e.g. "pdf_OS123.pdf"; the print job title is
    // the app name followed by " Document".
    final String jobName = "pdf_" + documento.getNome();

    PrintDocumentAdapter adapter = new PrintPdfAdapter(pdfInputStream, jobName, null);

    PrintManager pm = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
    Objects.requireNonNull(pm).print(
            context.getString(R.string.app_name) + " Document",
            adapter,
            null
    );
  }

  /**
   * The viewer receives the saved path under "path" and the document name under "title".
   */
  private void visualzar(Context context, InputStream in, Documento documento) throws IOException {
    Intent intent = new Intent(context, VisualizarPdfActivity.class);
    intent.putExtra("path", gravarArquivo(in, documento.getNome()).getPath());
    intent.putExtra("title", documento.getNome());
    context.startActivity(intent);
  }

  private void enviarEmailPopup() {
    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A zero color is fully transparent, so only the popup layout's own background shows; with
    // setCancelable(false), only the two buttons close the dialog.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    dialog.setContentView(R.layout.popup_enviar_email);
    dialog.setCancelable(false);
    dialog.setTitle("Ficha Gerenciamento");

    final EditText listaEmailEditText = dialog.findViewById(R.id.email_edit_text);
    Button cancelarEnvioEmailButton = dialog.findViewById(R.id.cancelar_encio_email_btn);
    Button enviarEmailButton = dialog.findViewById(R.id.enviar_email_btn);

    enviarEmailButton.setOnClickListener((View v) -> {
      String emails = listaEmailEditText.getText().toString();
      // Blank input or a list EmailUtils rejects keeps the dialog open with an error on the field;
      // only a valid list sends and dismisses.
      if (StringUtils.isBlank(emails) || !EmailUtils.isValidList(emails)) {
        listaEmailEditText.setError("E-mail invalido");
      } else {
        // The document is looked up when Send is pressed, using the row's position at that moment.
        enviarEmail(context, documentos.get(getAdapterPosition()).getCaminho(), nroContato, nroOS, emails);
        dialog.dismiss();
      }
    });

    cancelarEnvioEmailButton.setOnClickListener((View v) -> dialog.dismiss());

    dialog.show();
  }

  private void enviarEmail(Context context, String caminhoArquivo, String contato, Integer nroOS, String emails) {
    setLoading(true);

    // A new Filial is built for each send from the code and brand of the app-wide current branch.
    Filial filial = new Filial(HYUNDAIMobile.getFilial().getCodigoFilial(), HYUNDAIMobile.getFilial().getBandeira());

    EnviarEmailModel emailModel = new EnviarEmailModel(filial, contato, nroOS, caminhoArquivo, emails);

    DelphiApiClient.getDelphiApiClient(context)
            .create(DelphiServicesInterface.class)
            .enviarEmail(emailModel)
            .enqueue(new Callback<DelphiResponse>() {
              @Override
              public void onResponse(@NonNull Call<DelphiResponse> call, @NonNull Response<DelphiResponse> response) {
                // Success needs HTTP 200 or 202 and a body whose hasError is false; otherwise the
                // server's error description is shown when a body exists, else a generic message.
                if ((response.code() != HttpURLConnection.HTTP_OK && response.code() != HttpURLConnection.HTTP_ACCEPTED) || call == null || response.body().hasError()) {
                  DialogHelper.showOkDialog(((Activity) context).getFragmentManager(), "ATENÇÃO",
                          response.body() != null ? response.body().errorDescription() : "Ocorreu um erro ao enviar o e-mail", null);
                  setLoading(false);
                  return;
                }
                setLoading(false);
                DialogHelper.showOkDialog(((Activity) context).getFragmentManager(), "E-mail enviado", "O e-mail foi enviado com sucesso", null);
              }

              @Override
              public void onFailure(@NonNull Call<DelphiResponse> call, @NonNull Throwable t) {
                setLoading(false);
                // Transport failures show only a generic message; the throwable's text is not
                // displayed.
                DialogHelper.showOkDialog(((Activity) context).getFragmentManager(), "ATENÇÃO", "Ocorreu um erro ao enviar o e-mail", null);
              }
            });
  }
}
