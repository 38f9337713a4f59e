package br.hyundai.linx.checkin.documentos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.print.PrintManager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.print.PrintPDFUtil;
import br.linx.dmscore.util.print.PrintPdfAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.function.Function;

/**
 * Shows the PDF named by the "path" extra one page at a time, with previous/next buttons and
 * printing; the "title" extra is shown as the file name and used in the print job name.
 */
public class VisualizarPdfActivity extends Activity {

  @BindView(R.id.pdf_image) ImageView imageViewPdf;
  @BindView(R.id.proxima_pagina_button) Button proximaPaginaButton;
  @BindView(R.id.pagina_anterior_button) Button paginaAnteriorButton;
  @BindView(R.id.imprimir_button) Button imprimirButton;
  @BindView(R.id.pagina_atual_text_view) TextView paginaAtualTextView;
  @BindView(R.id.nome_arquivo_text_view) TextView nomeArquivoTextView;
  @BindView(R.id.constrain_pdf) ConstraintLayout constraintLayout;

  /**
   * File descriptor of the PDF
   */
  private ParcelFileDescriptor parcelFileDescriptor;
  /**
   * {@link PdfRenderer} to render the PDF.
   */
  private PdfRenderer pdfRenderer;
  /**
   * {@link PdfRenderer.Page} currently shown.
   */
  private PdfRenderer.Page currentPage;
  private int pageIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.visualizar_pdf_activity);
    ButterKnife.bind(this);

    // Throws if the theme provides no action bar.
    Objects.requireNonNull(getActionBar()).setDisplayHomeAsUpEnabled(true);
    pageIndex = 0;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The renderer is opened here and closed in onStop, so the descriptor is held only while the
    // screen is visible. Each start renders pageIndex again, which only onCreate sets.
    try {
      // Set up the adapter to render PDF.
      openRenderer(v -> {
        showPage(pageIndex);
        return null;
      });
    } catch (Exception e) {
      IOUtilities.logException(this, e);
      e.printStackTrace();
      Toast.makeText(this, "Arquivo de PDF invalido.", Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  @Override
  public void onStop() {
    closeRenderer();
    super.onStop();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @OnClick(R.id.pagina_anterior_button)
  public void onPaginaAnteriorButtonClick() {
    // Relies on updateUi disabling this button on the first page.
    showPage(currentPage.getIndex() - 1);
  }

  @OnClick(R.id.proxima_pagina_button)
  public void onProximaPaginaButtonClick() {
    // showPage ignores an index past the last page.
    showPage(currentPage.getIndex() + 1);
  }

  @OnClick(R.id.imprimir_button)
  public void onImprimirButtonClick() {
    File file = new File(getIntent().getStringExtra("path"));
    // The file is checked again before printing. An invalid file closes the screen.
    PrintPDFUtil.validPdf(this, constraintLayout, file, (bol, file1) -> {
      if (bol) {
        final PrintPdfAdapter printPdfAdapter = new PrintPdfAdapter(file1, "pdf_"+getIntent().getStringExtra("title"), null);
        final PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        printManager.print(getString(R.string.app_name) + " Document", printPdfAdapter, null);
      } else {
        Toast.makeText(this, "Arquivo de PDF invalido.", Toast.LENGTH_SHORT).show();
        finish();
      }
      return null;
    });
  }

  /**
   * Sets up a {@link PdfRenderer} and related resources.
   */
  private void openRenderer(Function<Void, Void> function) throws Exception {
    File file = new File(getIntent().getStringExtra("path"));

    // When nothing exists at the path, the bundled asset "fn" is first copied there in 1024-byte
    // chunks. A failed copy throws to onStart, which closes the screen.
    if (!file.exists()) {
      try (InputStream asset = this.getAssets().open("fn");
           FileOutputStream output = new FileOutputStream(file)) {
        final byte[] buffer = new byte[1024];
        int size;
        while ((size = asset.read(buffer)) != -1) {
          output.write(buffer, 0, size);
        }
      }

    }


    PrintPDFUtil.validPdf(this, constraintLayout, file, (bol, file1) -> {
      if (bol) {
        try {
          parcelFileDescriptor = ParcelFileDescriptor.open(file1, ParcelFileDescriptor.MODE_READ_ONLY);
          pdfRenderer = new PdfRenderer(parcelFileDescriptor);
          function.apply(null);
        } catch (Exception e) {
          // Function.apply cannot throw checked exceptions, so open failures are wrapped.
          throw new RuntimeException(e);
        }

      } else {
        Toast.makeText(this, "Arquivo de PDF invalido.", Toast.LENGTH_SHORT).show();
        finish();
      }

      return null;
    });
  }

  /**
   * Closes the {@link PdfRenderer} and related resources.
   */
  private void closeRenderer() {
    if (null != currentPage) {
      currentPage.close();
      currentPage = null;
    }
    if (null != pdfRenderer) {
      pdfRenderer.close();
      pdfRenderer = null;
    }
    // A NullPointerException here means the descriptor was never opened, for example after a
    // failed validation.
    try {
      parcelFileDescriptor.close();
    } catch (IOException | NullPointerException e) {
      IOUtilities.logException(this, e);
      e.printStackTrace();
    }

  }

  /**
   * Shows the specified page of PDF to the screen.
   *
   * @param index The page index.
   */
  private Function<Void, Void> showPage(int index) {
    // An index at or past the page count leaves the current page as it is.
    if (getPageCount() <= index) {
      return null;
    }

    // PdfRenderer allows only one open page at a time, so the previous page must be closed before
    // openPage.
    if (null != currentPage) {
      currentPage.close();
      currentPage = null;
    }

    // Use `openPage` to open a specific page in PDF.
    currentPage = pdfRenderer.openPage(index);

    // Important: the destination bitmap must be ARGB (not RGB).
    Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth() * 3, currentPage.getHeight() * 3, Bitmap.Config.ARGB_8888);

    // Here, we render the page onto the Bitmap.
    // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
    // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
    currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
    // Set the rendered bitmap to the ImageView.
    imageViewPdf.setImageBitmap(bitmap);
    // The page was rendered at three times its size in points. An A4 page of 595x842 becomes
    // 1785x2526 pixels, about 18 MB at 4 bytes per pixel.
    updateUi();

    return null;
  }

  /**
   * Updates the page and file name texts and the state of the control buttons in response to the current page index.
   */
  private void updateUi() {
    // On index 0 of 5 pages the text shows page 1 of 5, previous is disabled and next is enabled.
    // On index 4 next is disabled, since 5 < 5 fails.
    int index = currentPage.getIndex();
    int pageCount = getPageCount();

    paginaAtualTextView.setText(getString(R.string.pagina_atual_text_view, index + 1, getPageCount()));
    nomeArquivoTextView.setText(getString(R.string.nome_arquivo_text_view, getIntent().getStringExtra("title")));
    imprimirButton.setEnabled(getPageCount() != 0);
    paginaAnteriorButton.setEnabled(0 != index);
    proximaPaginaButton.setEnabled(index + 1 < pageCount);
  }

  /**
   * Gets the number of pages in the PDF.
   *
   * @return The number of pages.
   */
  public int getPageCount() {
    // Valid only after openRenderer has created pdfRenderer.
    return pdfRenderer.getPageCount();
  }
}
