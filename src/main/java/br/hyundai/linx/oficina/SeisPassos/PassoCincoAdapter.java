/*
 * Feeds a list view with the step-five checklist items held in static lists of
 * InspecaoCondicaoVeiculoActivity: one row per item, each with a description, an action text, a
 * camera button and three radio buttons. The item list and the parallel list
 * listMarcadosPassoCinco must stay the same length and order, because both are read and written by
 * row position. Choosing a radio button stores a code in the parallel list (2 for rd_1, 1 for
 * rd_2, 3 for rd_3) and writes the matching status string into the item's ok field. getView reads
 * the code back to restore the choice whenever a row is redrawn.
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

public class PassoCincoAdapter extends BaseAdapter {

	private Context context;
	public static int index = 0;
	private boolean itemEncontrado,itemEncontradoNa;
	public LayoutInflater inflater;
	private RadioButton rd1,rd2,rd3;
	private RadioGroup rdGroup;
	private TextView txt_1,txt_2;
	private ImageView imgAdapterCinco;
	private Activity activity;
	/**
	 * Status strings written to each item's ok field: OK goes with rd_1, NOK with rd_2 and NA with
	 * rd_3.
	 */
	private String OK = "S", NOK="N",NA="A";
	
	
	/**
	 * Both references are kept: rows are inflated through the activity, while the camera popup is
	 * started through the context.
	 */
	public PassoCincoAdapter(Context applicationContext, Activity activity) {
	
		this.context = applicationContext;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The count is read straight from the activity's static list, so it follows whatever that
		// list holds when the view asks.
		return InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.size();
	}

	@Override
	public Object getItem(int position) {
		return InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Empties the activity's shared list itself, so every other reader of itensChecklistPassoCinco
	 * sees it empty; listMarcadosPassoCinco is not touched.
	 */
	public void clear(){
		InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored. The listener and the
		// restored check below are therefore set up anew each time a row is shown.
		View v = activity.getLayoutInflater().inflate(R.layout.passos_adapter_cinco, null, true);
		
		// The popup receives the step number 5 and this row's position as extras.
		final Intent intent = new Intent().setClass(activity.getApplication(), FotoPopup.class);
		
		intent.putExtra("passo",5);
		intent.putExtra("index", position);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an activity, as the stored context may be.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				
		imgAdapterCinco = (ImageView) v.findViewById(R.id.btn_camera);
		imgAdapterCinco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(intent);
			}
		});
		
		
		rd1 = (RadioButton) v.findViewById(R.id.rd_1);
		rd2 = (RadioButton) v.findViewById(R.id.rd_2);
		rd3 = (RadioButton) v.findViewById(R.id.rd_3);
		rdGroup = (RadioGroup) v.findViewById(R.id.rd_group);
		
		txt_1 = (TextView) v.findViewById(R.id.txt_1);
		txt_2 = (TextView) v.findViewById(R.id.txt_status);
				
		txt_1.setText(InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getDescricao());
		txt_2.setText(InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getAcao());

		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
												
				// rd_1 stores code 2 and status OK. Removing and then adding at the same index
				// swaps the code in place, which keeps the list's size and its alignment with the
				// items.
				if(checkedId == R.id.rd_1){ 
					
					InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.remove(position);
					InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.add(position, Integer.valueOf(2));
					
					// Every item whose item number equals this row's, including this row's own
					// item, gets the new status if it held one of the other two. itemEncontrado
					// records that a match was seen.
					for (ItensChecklist itemCheckListOk : InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco) {
							
						if(itemCheckListOk.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getItem()){
							if(itemCheckListOk.getOk().equals(NOK) || itemCheckListOk.getOk().equals(NA)){
								itemCheckListOk.setOk(OK);
							}
							itemEncontrado = true;
						}
					}
					
					if (!itemEncontrado) {					
						ItensChecklist itemCheckItemOk = new ItensChecklist();
						itemCheckItemOk.setAcao(txt_2.getText().toString());
						itemCheckItemOk.setOk(OK);
						itemCheckItemOk.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getItem()); 
						itemCheckItemOk.setDescricao(txt_1.getText().toString());
						InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.remove(position);
						InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.add(position, itemCheckItemOk);
					}
					// itemEncontrado is a field shared by all rows, so it is cleared for the next
					// change.
					itemEncontrado = false;
					
				}else if(checkedId == R.id.rd_2){					
					// rd_2 stores code 1 and status NOK, with the same in-place swap and
					// matching-item update as rd_1.
					InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.remove(position);
					InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.add(position, Integer.valueOf(1));
					
					for (ItensChecklist itemCheckListOk : InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco) {
							
						if(itemCheckListOk.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getItem()){
							if(itemCheckListOk.getOk().equals(OK) || itemCheckListOk.getOk().equals(NA)){
								itemCheckListOk.setOk(NOK);
							}						
							itemEncontrado = true;
						}
					}
					
					if (!itemEncontrado) {					
						ItensChecklist itemCheckItemOk = new ItensChecklist();
						itemCheckItemOk.setAcao(txt_2.getText().toString());
						itemCheckItemOk.setOk(NOK);
						itemCheckItemOk.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getItem()); 
						itemCheckItemOk.setDescricao(txt_1.getText().toString());						
						InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.remove(position);
						InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.add(position, itemCheckItemOk);
					}
					
					itemEncontrado = false;
					
				}else if (checkedId == R.id.rd_3){					
					// rd_3 stores code 3 and status NA. It tracks matches in its own flag,
					// itemEncontradoNa, which is reset the same way afterward.
					InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.remove(position);
					InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.add(position, Integer.valueOf(3));
					
					for (ItensChecklist itemCheckListOk : InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco) {
							
						if(itemCheckListOk.getItem() == InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getItem()){
							if(itemCheckListOk.getOk().equals(OK) || itemCheckListOk.getOk().equals(NOK)){
								itemCheckListOk.setOk(NA);
							}
							itemEncontradoNa = true;
						}
					}
					
					if (!itemEncontradoNa) {
						ItensChecklist itemCheckItemOk = new ItensChecklist();
						itemCheckItemOk.setAcao(txt_2.getText().toString());
						itemCheckItemOk.setOk(NA);
						itemCheckItemOk.setItem(InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getItem());
						itemCheckItemOk.setDescricao(txt_1.getText().toString());						
						InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.remove(position);
						InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.add(position, itemCheckItemOk);
					}
					itemEncontradoNa = false;
				}
			}
		});
		
		// 0 leaves the item unmarked; 1, 2 and 3 restore the stored choice; any other value selects OK
		if (InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) != 1 && 
		    InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) != 0 && 
		    InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) != 3  
		    || InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) == 2  ) {

			// The group's listener is already attached, so checking the button runs it as well and
			// writes the same code back. The explicit setOk gives the row's item the same status.
			rd1.setChecked(true);
			InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).setOk(OK);

		}else if (InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) != 0 &&
				  InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) != 2  && 
				  InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) != 3 
				  || InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) == 1 ) {

			// Code 1 restores rd_2 with status NOK.
			rd2.setChecked(true); 
			InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).setOk(NOK);
			
		}else if (InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) != 0 &&
				  InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) != 1  &&
				  InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) != 2 
				  || InspecaoCondicaoVeiculoActivity.listMarcadosPassoCinco.get(position) == 3) {
	
				// Code 3 restores rd_3 with status NA. With code 0 none of the three branches
				// runs, so no button is checked and the item's ok field is left as it was.
				rd3.setChecked(true);
				InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).setOk(NA);
		}
		
		// The camera icon turns red once the item has at least one evidence entry; a null or empty
		// evidence list keeps the layout's default.
		if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getEvidencia() != null && InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(position).getEvidencia().size() != 0) {
			imgAdapterCinco.setBackgroundResource(R.drawable.camera_red);
		}

		return v;
	}

}
