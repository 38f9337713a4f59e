/*
 * Binds step six of the vehicle condition checklist to a list view, working directly on two static
 * lists held by InspecaoCondicaoVeiculoActivity: itensChecklistPassoSeis holds the ItensChecklist
 * rows, and listMarcadosPassoSeis holds one choice code per row at the same index (2 for rd_1, 1
 * for rd_2, 3 for rd_3, 0 for none). getCount and getItem read the row list. getView builds each
 * row, wires its camera button to FotoPopup, registers the radio listener and then restores the
 * saved choice. Because every access uses the same position in both lists, they must stay equal in
 * length and order.
 */
package br.hyundai.linx.oficina.SeisPassos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.hyundai.linx.R;

public class PassoSeisAdapter  extends BaseAdapter {

    //************* GLOBAL VARIABLES ************* //
    public LayoutInflater inflater;
    private Activity activity;
    private Context context;
    public static int index;
    private ImageView imgAdapterSeis;
    private RadioButton rd1, rd2, rd3;
    private RadioGroup rdGroup;
    /**
     * Status values written through setOk: S goes with rd_1, N with rd_2 and A with rd_3, both
     * when the user taps a radio and when a saved choice is restored.
     */
    private String OK = "S";
    private String NOK = "N";
    private String NA = "A";
    private TextView txt_1, txt_2;
    /**
     * Scratch flags for the radio listener, set when the scan finds a matching row and put back to
     * false after each tap so the next tap starts from false.
     */
    private boolean itemEncontrado, itemEncontradoNa;


    /**
     * context is only used to start FotoPopup; activity supplies the layout inflater and the
     * application the intent is built against.
     */
    public PassoSeisAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count follows the shared static list, so changes made to it elsewhere appear on the
        // next refresh.
        return InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.size();
    }

    @Override
    public Object getItem(int position) {
        return InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Empties the shared list itself, so getCount returns 0 afterwards for every user of that
     * list; listMarcadosPassoSeis keeps its entries.
     */
    public void clear() {
        InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.clear();
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = activity.getLayoutInflater().inflate(R.layout.passos_adapter_seis, null, true);


        // The intent names the step and the row through the extras passo=6 and index=position.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an Activity.
        final Intent fotoPopUp = new Intent().setClass(
                activity.getApplication(), FotoPopup.class);
        fotoPopUp.putExtra("passo", 6);
        fotoPopUp.putExtra("index", position);
        fotoPopUp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        imgAdapterSeis = (ImageView) view.findViewById(R.id.btn_camera);
        imgAdapterSeis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassoSeisAdapter.this.context.startActivity(fotoPopUp);
            }
        });
        rd1 = (RadioButton) view.findViewById(R.id.rd_1);
        rd2 = (RadioButton) view.findViewById(R.id.rd_2);
        rd3 = (RadioButton) view.findViewById(R.id.rd_3);
        rdGroup = (RadioGroup) view.findViewById(R.id.rd_group);
        txt_1 = (TextView) view.findViewById(R.id.txt_1);
        txt_2 = (TextView) view.findViewById(R.id.txt_status);


        txt_1.setText(InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getDescricao());
        txt_2.setText(InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getAcao());

        // The listener is attached before the saved choice is restored further down, so the
        // setChecked call there runs this listener too, writing the same code back.
        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch records its code by remove followed by add at the same index, which
                // replaces the entry without shifting the codes of later rows.
                if (checkedId == R.id.rd_1) {


                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.remove(position);
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.add(position, 2);

                    // Every row whose getItem() is == to the clicked row's is examined: status N
                    // or A becomes S, any other status is left as is. Example: a row at N, user
                    // taps rd_1, the row ends at S and the code at this position is 2.
                    for (final ItensChecklist item : InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis) {
                        if (item.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getItem()) {
                            if (item.getOk().equals(NOK) || item.getOk().equals(NA)) {
                                item.setOk(OK);
                            }
                            itemEncontrado = true;
                        }
                    }
                    // When no row matched, a new ItensChecklist with status S replaces the row at
                    // this position, keeping the list length unchanged.
                    if (!itemEncontrado) {
                        ItensChecklist i = new ItensChecklist();
                        i.setAcao(txt_2.getText().toString());
                        i.setOk(OK);
                        i.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getItem());
                        i.setDescricao(txt_1.getText().toString());
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.remove(position);
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.add(position, i);
                    }
                    itemEncontrado = false;


                } else if (checkedId == R.id.rd_2) {

                    // Same steps as the rd_1 branch, storing code 1 and moving S or A to N.
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.remove(position);
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.add(position, 1);

                    for (final ItensChecklist item : InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis) {
                        if (item.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getItem()) {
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
                        i.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getItem());
                        i.setDescricao(txt_1.getText().toString());
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.remove(position);
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.add(position, i);
                    }
                    itemEncontrado = false;

                } else if (checkedId == R.id.rd_3) {

                    // Code 3 and status A; this branch uses its own flag, itemEncontradoNa, reset
                    // the same way.
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.remove(position);
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.add(position, 3);

                    for (final ItensChecklist item : InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis) {
                        if (item.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getItem()) {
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
                        i.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getItem());
                        i.setDescricao(txt_1.getText().toString());
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.remove(position);
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.add(position, i);
                    }
                    itemEncontradoNa = false;
                }

            }
        });

        //************** Preenchendo os radios que já foram marcados ************//

        if ((InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() != 1 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() != 0 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() != 3) ||
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() == 2) {
            // This branch takes code 2 and any value outside 0, 1 and 3, for example 7. Code 0
            // matches none of the three branches, so all radios stay unchecked and the row status
            // stays as loaded. Setting the status here keeps the row in step with the radio shown.
            rd1.setChecked(true);
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).setOk(OK);

        } else if ((InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() != 0 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() != 2 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() != 3) ||
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() == 1) {
            // Only code 1 reaches this point, since the first branch already took every value
            // except 0, 1 and 3.
            rd2.setChecked(true);
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).setOk(NOK);

        } else if ((InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() != 0 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() != 1 &&
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() != 2) ||
                InspecaoCondicaoVeiculoActivity.listMarcadosPassoSeis.get(position).intValue() == 3) {
            // Only code 3 reaches this point.
            rd3.setChecked(true);
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).setOk(NA);
        }

        //**************** Trocando a imagem quando há evidências associadas ao item do checklist ******************//

        if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getEvidencia() != null && InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(position).getEvidencia().size() != 0) {
            // A non-empty evidence list switches the camera icon to camera_red; a null or empty
            // list leaves the layout's default image.
            imgAdapterSeis.setBackgroundResource(R.drawable.camera_red);
        }


        return view;
    }

}
