/*
 * Shows the step-one checklist as list rows, each with a description, an action text, three radio
 * buttons and a camera button. Row data lives in two shared static lists on
 * InspecaoCondicaoVeiculoActivity: itensChecklistPassoUm holds the items, and listMarcadosPassoUm
 * holds a marker code at the same index (2 for rd_1, 1 for rd_2, 3 for rd_3, 0 for none). getView
 * restores the radio choice from the marker. A radio change writes the new marker and the matching
 * OK, NOK or NA value back into the items, and the camera button opens FotoPopup for that row.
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

public class PassoUmAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;

    private RadioGroup rdGroup;
    private RadioButton rd1, rd2, rd3;

    /**
     * Values written into an item's ok field; each of the three radio buttons maps to one of them.
     */
    private String OK = "S";
    private String NOK = "N";
    private String NA = "A";

    private TextView txt_1, txt_2;
    private ImageView imgAdapterUm;
    /**
     * Set by the scan in the radio listener when a matching item is found; itemEncontradoNa is
     * used only by the rd_3 branch.
     */
    private boolean itemEncontrado, itemEncontradoNa;

    public LayoutInflater inflater;
    public static int index;


    public PassoUmAdapter(Context c, Activity a) {
        context = c;
        activity = a;
    }


    @Override
    public int getCount() {
        // The count follows the shared static list, so items added or removed elsewhere appear
        // once the list view redraws.
        return InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.size();
    }

    @Override
    public Object getItem(int position) {
        return InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position);
    }

    /**
     * Empties the shared static list itself, so every other holder of itensChecklistPassoUm sees
     * it empty too.
     */
    public void clear() {
        InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.clear();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        // A fresh row is inflated on every call and the recycled rowView is ignored, so state such
        // as the red camera background never carries over from another row.
        rowView = activity.getLayoutInflater().inflate(R.layout.passos_adapter_um, null, true);

        // The intent is built per row so the click handler below captures this row's position.
        final Intent i = new Intent();
        i.setClass(activity.getApplication(), FotoPopup.class);
        i.putExtra("passo", 1);  //Diz qual fragment está intent esta clicuando
        i.putExtra("index", position);  //Diz qual index está sendo clicado para capturar o seu respectivo item
        // The intent is started from the application context, not from an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed for the launch to work.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // txt_1 and txt_2 are fields, not locals, so after each call they point at the most
        // recently built row.
        txt_1 = (TextView) rowView.findViewById(R.id.txt_1);
        txt_2 = (TextView) rowView.findViewById(R.id.txt_status);

        txt_1.setText(InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getDescricao());
        txt_2.setText(InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getAcao());

        rdGroup = (RadioGroup) rowView.findViewById(R.id.rd_group);
        rd1 = (RadioButton) rowView.findViewById(R.id.rd_1);
        rd2 = (RadioButton) rowView.findViewById(R.id.rd_2);
        rd3 = (RadioButton) rowView.findViewById(R.id.rd_3);

        // The listener is registered before the restore block below, so the setChecked calls there
        // also fire it, and it writes back the same marker code.
        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rd_1) {

                    // With an int argument, List.remove removes by index, so this pair replaces
                    // the marker at position with 2 instead of deleting a value;
                    // listMarcadosPassoUm must have an entry at position.
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.remove(position);
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.add(position, 2);
                    // Items whose getItem() equals this row's item (compared with ==) are set to
                    // OK if they hold NOK or NA, and each match sets the found flag.
                    for (final ItensChecklist itens : InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm) {
                        if (itens.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getItem()) {
                            if (itens.getOk().equals(NOK) || itens.getOk().equals(NA))
                                itens.setOk(OK);
                            itemEncontrado = true;
                        }
                    }

                    // If no match was found, the item at position is replaced by a new one built
                    // from the row's texts, with ok set to OK.
                    if (!itemEncontrado) {
                        ItensChecklist itensAux = new ItensChecklist();
                        itensAux.setAcao(txt_2.getText().toString());
                        itensAux.setOk(OK);
                        itensAux.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getItem());
                        itensAux.setDescricao(txt_1.getText().toString());

                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.remove(position);
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.add(position, itensAux);
                    }
                    // itemEncontrado and itemEncontradoNa are fields shared by all rows, so they are
                    // cleared before the next change.
                    itemEncontrado = false;
                } else if (checkedId == R.id.rd_2) {

                    // Same steps as the rd_1 branch, but with marker 1 and NOK.
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.remove(position);
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.add(position, 1);
                    for (final ItensChecklist itens : InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm) {
                        if (itens.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getItem()) {
                            if (itens.getOk().equals(OK) || itens.getOk().equals(NA))
                                itens.setOk(NOK);
                            itemEncontrado = true;
                        }
                    }
                    if (!itemEncontrado) {
                        ItensChecklist itensAux = new ItensChecklist();
                        itensAux.setAcao(txt_2.getText().toString());
                        itensAux.setOk(NOK);
                        itensAux.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getItem());
                        itensAux.setDescricao(txt_1.getText().toString());

                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.remove(position);
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.add(position, itensAux);
                    }
                    itemEncontrado = false;
                } else if (checkedId == R.id.rd_3) {

                    // Same steps with marker 3 and NA, using itemEncontradoNa as the found flag.
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.remove(position);
                    InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.add(position, 3);
                    for (final ItensChecklist itens : InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm) {
                        if (itens.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getItem()) {
                            if (itens.getOk().equals(OK) || itens.getOk().equals(NOK))
                                itens.setOk(NA);
                            itemEncontradoNa = true;
                        }
                    }
                    if (!itemEncontradoNa) {
                        ItensChecklist itensAux = new ItensChecklist();
                        itensAux.setAcao(txt_2.getText().toString());
                        itensAux.setOk(NA);
                        itensAux.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getItem());
                        itensAux.setDescricao(txt_1.getText().toString());

                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.remove(position);
                        InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.add(position, itensAux);
                    }
                    itemEncontradoNa = false;
                }
            }
        });

        imgAdapterUm = (ImageView) rowView.findViewById(R.id.btn_camera);
        imgAdapterUm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getApplication().startActivity(i);
            }
        });

        // Marker 2, or any code other than 0, 1 and 3, checks rd_1 and sets OK; a marker of 5, for
        // example, lands here. Marker 1 reaches the next branch and 3 the last one, while 0
        // matches none, which leaves all buttons unchecked and ok unchanged.
        if ((InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) != 0 && InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) != 1 && InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) != 3) || InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) == 2) {
            rd1.setChecked(true);
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).setOk(OK);
        } else if ((InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) != 0 && InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) != 2 && InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) != 3) || InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) == 1) {
            rd2.setChecked(true);
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).setOk(NOK);
        } else if ((InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) != 0 && InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) != 1 && InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) != 2) || InspecaoCondicaoVeiculoActivity.listMarcadosPassoUm.get(position) == 3) {
            rd3.setChecked(true);
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).setOk(NA);
        }

        // A non-null, non-empty evidence value turns the camera button red; because the row is
        // always new, no branch is needed to reset it.
        if ((InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getEvidencia() != null) && !InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(position).getEvidencia().isEmpty()){
            imgAdapterUm.setBackgroundResource(R.drawable.camera_red);
        }

        return rowView;
    }
}
