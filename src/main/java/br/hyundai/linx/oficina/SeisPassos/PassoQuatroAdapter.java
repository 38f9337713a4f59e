/*
 * Shows the step-four checklist rows the same way the step-two adapter does. Each row has a
 * description, an action text, OK/NOK/NA radio buttons and a camera button that opens FotoPopup
 * with step 4 and the row index. Rows read and write two static lists of
 * InspecaoCondicaoVeiculoActivity that are indexed together: itensChecklistPassoQuatro for the
 * entries and listMarcadosPassoQuatro for the marker per row. getView turns the stored marker into
 * a checked button and a status, and a radio selection stores a new marker and status.
 */
package br.hyundai.linx.oficina.SeisPassos;

import static br.hyundai.linx.oficina.SeisPassos.InspecaoCondicaoVeiculoActivity.itensChecklistPassoQuatro;
import static br.hyundai.linx.oficina.SeisPassos.InspecaoCondicaoVeiculoActivity.listMarcadosPassoQuatro;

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

public class PassoQuatroAdapter extends BaseAdapter {

	private Context context;
	public LayoutInflater inflater;
	private RadioGroup rdGroup;
	private RadioButton rd1, rd2, rd3;
	private Activity activity;
	private ImageView imgAdapterQuatro;
	public static int index;
	private TextView txt_1, txt_2;
	/**
	 * Per-selection flags that each branch sets while scanning and clears to false at its end.
	 */
	private boolean itemEncontrado, itemEncontradoNa;
    /**
     * Status values written through setOk: OK for rd_1, NOK for rd_2 and NA for rd_3.
     */
    private String OK = "S";
    private String NOK = "N";
    private String NA = "A";

	@Override
	public int getCount() {
		return itensChecklistPassoQuatro.size();
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0, so callers must rely on position.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return itensChecklistPassoQuatro.get(position);
	}

	/**
	 * Clears the shared entry list only; the markers in listMarcadosPassoQuatro stay in place.
	 */
	public void clear() {
		itensChecklistPassoQuatro.clear();
	}

	public PassoQuatroAdapter(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is discarded and a new row is inflated each time, so every row begins with
		// the layout's default state and its own listeners.
		convertView = activity.getLayoutInflater().inflate(R.layout.passos_adapter_quatro, null, true);
		final Intent intent = new Intent().setClass(activity.getApplication(), FotoPopup.class);
		intent.putExtra("passo", 4);
		// The row index is captured when the row is built, so the camera button always reports
		// this row's position.
		intent.putExtra("index", position);
		// With NEW_TASK, starting the popup also works from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		imgAdapterQuatro = (ImageView) convertView.findViewById(R.id.btn_camera);

		imgAdapterQuatro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(intent);
			}
		});

		// The view fields are overwritten on each getView call, and the radio listener reads txt_1
		// and txt_2 at selection time.
		rd1 = (RadioButton) convertView.findViewById(R.id.rd_1);
		rd2 = (RadioButton) convertView.findViewById(R.id.rd_2);
		rd3 = (RadioButton) convertView.findViewById(R.id.rd_3);
		rdGroup = (RadioGroup) convertView.findViewById(R.id.rd_group);
		txt_1 = (TextView) convertView.findViewById(R.id.txt_1);
		txt_2 = (TextView) convertView.findViewById(R.id.txt_status);

		txt_1.setText(itensChecklistPassoQuatro.get(position).getDescricao());
		txt_2.setText(itensChecklistPassoQuatro.get(position).getAcao());

		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rd_1) {
					// Removing by index and inserting 2 at the same index swaps this row's marker
					// to OK without shifting later rows, so position must be within
					// listMarcadosPassoQuatro.
					listMarcadosPassoQuatro.remove(position);
					listMarcadosPassoQuatro.add(position, 2);
					// The new status is applied to every entry whose item number equals this
					// row's. itemEncontrado notes whether one was found.
					for (ItensChecklist itensChecklist : itensChecklistPassoQuatro) {
						if (itensChecklist.getItem() == itensChecklistPassoQuatro.get(position).getItem()) {
							// Entries with NOK or NA become OK. Entries already OK, or holding an
							// unexpected code, keep their value.
							if (itensChecklist.getOk().equals(NOK) || itensChecklist.getOk().equals(NA)) {
								itensChecklist.setOk(OK);
							}
							itemEncontrado = true;
						}
					}
					// If no entry matched, the entry at this position is replaced by a new OK
					// entry built from the displayed description and action.
					if (!itemEncontrado) {
						ItensChecklist itensChecklist = new ItensChecklist();
						itensChecklist.setAcao(txt_2.getText().toString());
						itensChecklist.setOk(OK);
						itensChecklist.setItem(itensChecklistPassoQuatro.get(position).getItem());
						itensChecklist.setDescricao(txt_1.getText().toString());
						itensChecklistPassoQuatro.remove(position);
						itensChecklistPassoQuatro.add(position, itensChecklist);
					}
					itemEncontrado = false;
				}
				else if (checkedId == R.id.rd_2) {
					// Marker 1 with status NOK, following the same steps as the OK branch.
					listMarcadosPassoQuatro.remove(position);
					listMarcadosPassoQuatro.add(position, 1);
					for (ItensChecklist itensChecklist : itensChecklistPassoQuatro) {
						if (itensChecklist.getItem() == itensChecklistPassoQuatro.get(position).getItem()) {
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
						itensChecklist.setItem(itensChecklistPassoQuatro.get(position).getItem());
						itensChecklist.setDescricao(txt_1.getText().toString());
						itensChecklistPassoQuatro.remove(position);
						itensChecklistPassoQuatro.add(position, itensChecklist);
					}
					itemEncontrado = false;
				}
				else if (checkedId == R.id.rd_3) {
					// Marker 3 with status NA, with matches recorded in the separate flag
					// itemEncontradoNa.
					listMarcadosPassoQuatro.remove(position);
					listMarcadosPassoQuatro.add(position, 3);
					for (ItensChecklist itensChecklist : itensChecklistPassoQuatro) {
						if (itensChecklist.getItem() == itensChecklistPassoQuatro.get(position).getItem()) {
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
						itensChecklist.setItem(itensChecklistPassoQuatro.get(position).getItem());
						itensChecklist.setDescricao(txt_1.getText().toString());
						itensChecklistPassoQuatro.remove(position);
						itensChecklistPassoQuatro.add(position, itensChecklist);
					}
					itemEncontradoNa = false;
				}
			}
		});

		// Marked state: 0 = none, 1 = NOK, 2 = OK, 3 = NA
		if (listMarcadosPassoQuatro.get(position) != 1 && listMarcadosPassoQuatro.get(position) != 0 && listMarcadosPassoQuatro.get(position) != 3 || listMarcadosPassoQuatro.get(position) == 2) {
			rd1.setChecked(true);
			itensChecklistPassoQuatro.get(position).setOk(OK);
		}
		else if (listMarcadosPassoQuatro.get(position) != 0 && listMarcadosPassoQuatro.get(position) != 2 && listMarcadosPassoQuatro.get(position) != 3 || listMarcadosPassoQuatro.get(position) == 1) {
			rd2.setChecked(true);
			itensChecklistPassoQuatro.get(position).setOk(NOK);
		}
		else if (listMarcadosPassoQuatro.get(position) != 0 && listMarcadosPassoQuatro.get(position) != 1 && listMarcadosPassoQuatro.get(position) != 2 || listMarcadosPassoQuatro.get(position) == 3) {
			rd3.setChecked(true);
			itensChecklistPassoQuatro.get(position).setOk(NA);
		}

		// A non-null, non-empty evidence list switches the camera icon to red. Otherwise the
		// layout's default icon stays.
		if(itensChecklistPassoQuatro.get(position).getEvidencia() != null && itensChecklistPassoQuatro.get(position).getEvidencia().size() != 0){
			imgAdapterQuatro.setBackgroundResource(R.drawable.camera_red);
		}

		return convertView;
	}
}
