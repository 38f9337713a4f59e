/*
 * Renders the step-two checklist as list rows. Each row has a description, an action text, three
 * status radio buttons and a camera button. The data lives in two static lists of
 * InspecaoCondicaoVeiculoActivity that share indexes: itensChecklistPassoDois holds the entries
 * and listMarcadosPassoDois holds one marker code per row. getView restores the radio choice and
 * the entry status from the marker, and the radio listener writes a new choice back to both lists.
 * The camera button opens FotoPopup with the step number and the row index.
 */
package br.hyundai.linx.oficina.SeisPassos;

import static br.hyundai.linx.oficina.SeisPassos.InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois;
import static br.hyundai.linx.oficina.SeisPassos.InspecaoCondicaoVeiculoActivity.listMarcadosPassoDois;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.hyundai.linx.R;

public class PassoDoisAdapter extends BaseAdapter {

	private Context context;
	public LayoutInflater inflater;
	private RadioGroup rdGroup;
	private RadioButton rd1, rd2, rd3;
	private Activity activity;
	private ImageView imgAdapterDois;
	public static int index;
	private TextView txt_1, txt_2;
	/**
	 * Scratch flags for the radio listener. Each branch sets one while scanning and resets it to
	 * false before it returns, so no value carries over between selections.
	 */
	private boolean itemEncontrado, itemEncontradoNa;
    /**
     * Status codes stored through setOk: OK for the first radio button, NOK for the second and NA
     * for the third.
     */
    private String OK = "S";
    private String NOK = "N";
    private String NA = "A";

	@Override
	public int getCount() {
		return itensChecklistPassoDois.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so a row is identified only by its position.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return itensChecklistPassoDois.get(position);
	}

	/**
	 * Empties only the shared entry list; listMarcadosPassoDois keeps its markers at their old
	 * indexes.
	 */
	public void clear(){
		itensChecklistPassoDois.clear();
	}

	public PassoDoisAdapter(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so each row starts
		// from the layout's defaults, such as the camera background, and gets new listeners.
		convertView = activity.getLayoutInflater().inflate(R.layout.passos_adapter_dois, null, true);
		final Intent intent = new Intent().setClass(activity.getApplication(), FotoPopup.class);
		intent.putExtra("passo", 2);
		// The position is fixed into the intent now, so FotoPopup receives this row's index even
		// when the button is pressed later.
		intent.putExtra("index", position);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// These view fields are reassigned on every getView call, and the radio listener reads
		// txt_1 and txt_2 when it runs.
		txt_1 = (TextView) convertView.findViewById(R.id.txt_1);
		txt_2 = (TextView) convertView.findViewById(R.id.txt_status);
		txt_1.setText(itensChecklistPassoDois.get(position).getDescricao());
		txt_2.setText(itensChecklistPassoDois.get(position).getAcao());
		rdGroup = (RadioGroup) convertView.findViewById(R.id.rd_group);
		rd1 = (RadioButton) convertView.findViewById(R.id.rd_1);
		rd2 = (RadioButton) convertView.findViewById(R.id.rd_2);
		rd3 = (RadioButton) convertView.findViewById(R.id.rd_3);

		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rd_1) {
					// remove(int) followed by add at the same index replaces this row's marker
					// with 2 (OK) and keeps the list size, so position must already be a valid
					// index of listMarcadosPassoDois.
					listMarcadosPassoDois.remove(position);
					listMarcadosPassoDois.add(position, 2);
					// Every entry that shares this row's item number gets the new status.
					// itemEncontrado records whether any entry matched.
					for (ItensChecklist itensChecklist : itensChecklistPassoDois) {
						if (itensChecklist.getItem() == itensChecklistPassoDois.get(position).getItem()) {
							// Only entries that are currently NOK or NA change to OK. An entry
							// that is already OK, or that holds any other code, is left as it is.
							if (itensChecklist.getOk().equals(NOK) || itensChecklist.getOk().equals(NA)) {
								itensChecklist.setOk(OK);
							}
							itemEncontrado = true;
						}
					}
					// When nothing matched, this row's entry is replaced by a new one with status
					// OK, built from the texts shown on screen.
					if (!itemEncontrado) {
						ItensChecklist itensChecklist = new ItensChecklist();
						itensChecklist.setAcao(txt_2.getText().toString());
						itensChecklist.setOk(OK);
						itensChecklist.setItem(itensChecklistPassoDois.get(position).getItem());
						itensChecklist.setDescricao(txt_1.getText().toString());
						itensChecklistPassoDois.remove(position);
						itensChecklistPassoDois.add(position, itensChecklist);
					}
					itemEncontrado = false;
				}
				else if (checkedId == R.id.rd_2) {
					// The second button stores marker 1 and status NOK, applied the same way as
					// for OK.
					listMarcadosPassoDois.remove(position);
					listMarcadosPassoDois.add(position, 1);
					for (ItensChecklist itensChecklist : itensChecklistPassoDois) {
						if (itensChecklist.getItem() == itensChecklistPassoDois.get(position).getItem()) {
							if (itensChecklist.getOk().equals(OK) || itensChecklist.getOk().equals(NA)) {
								itensChecklist.setOk(NOK);
							}
							itemEncontrado = true;
						}
					}
					if (!itemEncontrado) {
						ItensChecklist itensChecklist = new ItensChecklist();
						itensChecklist.setAcao(txt_2.getText().toString());
						itensChecklist.setOk(NOK);
						itensChecklist.setItem(itensChecklistPassoDois.get(position).getItem());
						itensChecklist.setDescricao(txt_1.getText().toString());
						itensChecklistPassoDois.remove(position);
						itensChecklistPassoDois.add(position, itensChecklist);
					}
					itemEncontrado = false;
				}
				else if (checkedId == R.id.rd_3) {
					// The third button stores marker 3 and status NA, and tracks matches in its
					// own flag, itemEncontradoNa.
					listMarcadosPassoDois.remove(position);
					listMarcadosPassoDois.add(position, 3);
					for (ItensChecklist itensChecklist : itensChecklistPassoDois) {
						if (itensChecklist.getItem() == itensChecklistPassoDois.get(position).getItem()) {
							if (itensChecklist.getOk().equals(OK) || itensChecklist.getOk().equals(NOK)) {
								itensChecklist.setOk(NA);
							}
							itemEncontradoNa = true;
						}
					}
					if (!itemEncontradoNa) {
						ItensChecklist itensChecklist = new ItensChecklist();
						itensChecklist.setAcao(txt_2.getText().toString());
						itensChecklist.setOk(NA);
						itensChecklist.setItem(itensChecklistPassoDois.get(position).getItem());
						itensChecklist.setDescricao(txt_1.getText().toString());
						itensChecklistPassoDois.remove(position);
						itensChecklistPassoDois.add(position, itensChecklist);
					}
					itemEncontradoNa = false;
				}
			}
		});

		imgAdapterDois = (ImageView) convertView.findViewById(R.id.btn_camera);

		imgAdapterDois.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(intent);
			}
		});

		// Marked state: 0 = none, 1 = NOK, 2 = OK, 3 = NA
		if (listMarcadosPassoDois.get(position) != 1 && listMarcadosPassoDois.get(position) != 0 && listMarcadosPassoDois.get(position) != 3 || listMarcadosPassoDois.get(position) == 2) {
			rd1.setChecked(true);
			itensChecklistPassoDois.get(position).setOk(OK);
		}
		else if (listMarcadosPassoDois.get(position) != 0 && listMarcadosPassoDois.get(position) != 2 && listMarcadosPassoDois.get(position) != 3 || listMarcadosPassoDois.get(position) == 1) {
			rd2.setChecked(true);
			itensChecklistPassoDois.get(position).setOk(NOK);
		}
		else if (listMarcadosPassoDois.get(position) != 0 && listMarcadosPassoDois.get(position) != 1 && listMarcadosPassoDois.get(position) != 2 || listMarcadosPassoDois.get(position) == 3) {
			rd3.setChecked(true);
			itensChecklistPassoDois.get(position).setOk(NA);
		}

		// The camera icon turns red when the entry has at least one evidence item. A null or empty
		// list keeps the layout's icon.
		if(itensChecklistPassoDois.get(position).getEvidencia() != null && itensChecklistPassoDois.get(position).getEvidencia().size() != 0){
			imgAdapterDois.setBackgroundResource(R.drawable.camera_red);
		}

		return convertView;
	}
}
