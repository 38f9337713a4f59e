/*
 * Binds step three of the vehicle condition checklist to a list view, working on the static lists
 * itensChecklistPassoTres (rows) and listMarcadosPassoTres (one choice code per row at the same
 * index) held by InspecaoCondicaoVeiculoActivity. getView builds each row, opens FotoPopup with
 * passo 3 from the camera button, registers the radio listener and then restores the saved choice.
 * Rows whose acao is "M" show a measurement text field in place of the radios, and each edit is
 * written into that row's valor. Both lists must stay equal in length and order, since every
 * access uses the same position in both.
 */
package br.hyundai.linx.oficina.SeisPassos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.hyundai.linx.R;

public class PassoTresAdapter  extends BaseAdapter {

    //************* GLOBAL VARIABLES ************* //
    public LayoutInflater inflater;
    private Activity activity;
    private Context context;
    public static int index;
    private ImageView imgAdapterTres;
    private RadioButton rd1, rd2, rd3;
    private RadioGroup rdGroup;
    /**
     * Status values written through setOk: S goes with rd_1, N with rd_2 and A with rd_3, whether
     * chosen by the user or restored from the saved code.
     */
    private String OK = "S";
    private String NOK = "N";
    private String NA = "A";
    private TextView txt_1, txt_2;
    /**
     * Scratch flags for the radio listener, set when the scan finds a matching row and put back to
     * false after each tap.
     */
    private boolean itemEncontrado, itemEncontradoNa;
    /**
     * The measurement field and the two containers whose visibility depends on the row's acao.
     */
    private EditText etMensuracao;
    private LinearLayout llEditText, llRadioGroup;


    /**
     * context is only used to start FotoPopup; activity supplies the layout inflater and the
     * application the intent is built against.
     */
    public PassoTresAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count follows the shared static list, so changes made elsewhere appear on the next
        // refresh.
        return InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.size();
    }

    @Override
    public Object getItem(int position) {
        return InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Empties the shared list itself, so getCount returns 0 for every user of it;
     * listMarcadosPassoTres keeps its entries.
     */
    public void clear() {
        InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.clear();
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = activity.getLayoutInflater().inflate(R.layout.passos_adapter_tres, null, true);


        // The intent names the step and the row through the extras passo=3 and index=position.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an Activity.
        final Intent fotoPopUp = new Intent().setClass(
                activity.getApplication(), FotoPopup.class);
        fotoPopUp.putExtra("passo", 3);
        fotoPopUp.putExtra("index", position);
        fotoPopUp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        imgAdapterTres = (ImageView) view.findViewById(R.id.btn_camera);
        imgAdapterTres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassoTresAdapter.this.context.startActivity(fotoPopUp);
            }
        });
        rd1 = (RadioButton) view.findViewById(R.id.rd_1);
        rd2 = (RadioButton) view.findViewById(R.id.rd_2);
        rd3 = (RadioButton) view.findViewById(R.id.rd_3);
        rdGroup = (RadioGroup) view.findViewById(R.id.rd_group);
        llEditText = (LinearLayout) view.findViewById(R.id.ll_edit_text);
        llRadioGroup = (LinearLayout) view.findViewById(R.id.ll_radio_group);
        etMensuracao = (EditText) view.findViewById(R.id.et_mensuracao);
        txt_1 = (TextView) view.findViewById(R.id.txt_1);
        txt_2 = (TextView) view.findViewById(R.id.txt_status);


        txt_1.setText(InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getDescricao());
        txt_2.setText(InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getAcao());

        // A measurement row hides the radio group and shows the text field. rd_1 is checked before
        // the listener exists, so this step changes neither listMarcadosPassoTres nor the row
        // status; the restore block below can still check another radio.
        if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getAcao().equals("M")) {
        llRadioGroup.setVisibility(View.GONE);
            rd1.setChecked(true);
        llEditText.setVisibility(View.VISIBLE);


        }else{
            // Rows of any other acao keep the radios and hide the measurement field.
            llEditText.setVisibility(View.GONE);
        }

        // The field is filled before the watcher is added, so loading the saved valor does not
        // write back into the row.
        etMensuracao.setText(InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getValor());
        etMensuracao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit stores the field's whole current text as valor of the row at this
                // position; clearing the field stores an empty string.
                InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).setValor(s.toString());

            }
        });

        // The listener is attached before the saved choice is restored below, so a setChecked
        // there that changes the checked radio runs this listener and writes the same code back.
        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch records its code by remove followed by add at the same index,
                // replacing the entry without shifting the codes of later rows.
                if (checkedId == R.id.rd_1) {


                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.remove(position);
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.add(position, 2);

                    // Every row whose getItem() is == to the clicked row's is examined: status N
                    // or A becomes S, any other status is left as is. Example: a row at A, user
                    // taps rd_1, the row ends at S and the code here is 2.
                    for (final ItensChecklist item : InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres) {
                        if (item.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getItem()) {
                            if (item.getOk().equals(NOK) || item.getOk().equals(NA)) {
                                item.setOk(OK);
                            }
                            itemEncontrado = true;
                        }
                    }
                    // When no row matched, a new ItensChecklist with status S replaces the row at
                    // this position; valor is not copied into it.
                    if (!itemEncontrado) {
                        ItensChecklist i = new ItensChecklist();
                        i.setAcao(txt_2.getText().toString());
                        i.setOk(OK);
                        i.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getItem());
                        i.setDescricao(txt_1.getText().toString());
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.remove(position);
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.add(position, i);
                    }
                    itemEncontrado = false;


                } else if (checkedId == R.id.rd_2) {

                    // Same steps as the rd_1 branch, storing code 1 and moving S or A to N.
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.remove(position);
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.add(position, 1);

                    for (final ItensChecklist item : InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres) {
                        if (item.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getItem()) {
                            if (item.getOk().equals(OK) || item.getOk().equals(NA)) {
                                item.setOk(NOK);
                            }
                            itemEncontrado = true;
                        }
                    }
                    if (!itemEncontrado) {
                        ItensChecklist i = new ItensChecklist();
                        i.setAcao(txt_2.getText().toString());
                        i.setOk(NOK);
                        i.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getItem());
                        i.setDescricao(txt_1.getText().toString());
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.remove(position);
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.add(position, i);
                    }
                    itemEncontrado = false;

                } else if (checkedId == R.id.rd_3) {

                    // Code 3 and status A; this branch uses its own flag, itemEncontradoNa, reset
                    // the same way.
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.remove(position);
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.add(position, 3);

                    for (final ItensChecklist item : InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres) {
                        if (item.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getItem()) {
                            if (item.getOk().equals(OK) || item.getOk().equals(NOK)) {
                                item.setOk(NA);
                            }
                            itemEncontradoNa = true;
                        }
                    }
                    if (!itemEncontradoNa) {
                        ItensChecklist i = new ItensChecklist();
                        i.setAcao(txt_2.getText().toString());
                        i.setOk(NA);
                        i.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getItem());
                        i.setDescricao(txt_1.getText().toString());
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.remove(position);
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.add(position, i);
                    }
                    itemEncontradoNa = false;
                }

            }
        });

        //************** Preenchendo os radios que já foram marcados ************//

        if ((InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() != 1 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() != 0 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() != 3) ||
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() == 2) {
            // This branch takes code 2 and any value outside 0, 1 and 3, for example 7. Code 0
            // matches no branch, so the row status stays as loaded; on a measurement row rd_1
            // still shows as checked from above. Setting the status keeps the row in step with the
            // radio shown.
            rd1.setChecked(true);
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).setOk(OK);

        } else if ((InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() != 0 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() != 2 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() != 3) ||
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() == 1) {
            // Only code 1 reaches this point, since the first branch took every value except 0, 1
            // and 3.
            rd2.setChecked(true);
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).setOk(NOK);

        } else if ((InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() != 0 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() != 1 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() != 2) ||
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoTres.get(position).intValue() == 3) {
            // Only code 3 reaches this point.
            rd3.setChecked(true);
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).setOk(NA);
        }

        //**************** Trocando a imagem quando há evidências associadas ao item do checklist ******************//

        if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getEvidencia() != null && InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(position).getEvidencia().size() != 0) {
            // A non-empty evidence list switches the camera icon to camera_red; a null or empty
            // list keeps the layout's default image.
            imgAdapterTres.setBackgroundResource(R.drawable.camera_red);
        }


        return view;
    }

}
