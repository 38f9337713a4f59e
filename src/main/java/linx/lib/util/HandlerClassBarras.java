package linx.lib.util;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Acts as a JavaScript bridge whose loadGraph, called from the page script, builds a bar chart
 * payload. Each pair becomes [value, label], taken from last pair to first, and the height grows
 * by 53 per entry. The method then calls getGraph(data, height, legenda) in the WebView on the UI
 * thread and hides the progress bar and loading text when the page reports full progress.
 */
public class HandlerClassBarras {

	private WebView mAppView;
	private ArrayList<Pair<String, Double>> pair;
	private Activity activity;
	private boolean legenda;
	private ProgressBar pbRelatorio;
	private TextView tvCarregaGrafico;

	public HandlerClassBarras(WebView mAppView, ArrayList<Pair<String, Double>> pair, boolean legenda, ProgressBar pbRelatorio,TextView tvCarregaGrafico,  Activity atividade ){
		this.mAppView = mAppView;
		this.pair = pair;
		this.legenda = legenda;
		this.pbRelatorio = pbRelatorio;
		this.tvCarregaGrafico = tvCarregaGrafico;
		activity = atividade;
	}

	@JavascriptInterface 
	public void loadGraph() throws InterruptedException {
		JSONArray dadosGrafico = new JSONArray();
		int altura = 0;
		int multiplicador = 0;
		try {
			JSONArray auxiliar;
			dadosGrafico = new JSONArray();
			// Pairs (A,1.0),(B,2.0) yield [[2.0,"B"],[1.0,"A"]] and a height of 106. The counter
			// grows only after an entry is added, so the height matches the entries actually
			// built.
			for(int i = pair.size()-1 ; i>=0; i--){
				auxiliar = new JSONArray();
				auxiliar.put(pair.get(i).second);
				auxiliar.put(pair.get(i).first);
				dadosGrafico.put(auxiliar);
				multiplicador = multiplicador+53;
			}
			
		}catch (Exception e){
			Log.e("BravosMobile", e.getMessage()); 
		}
		altura+=multiplicador;
		final String url = "javascript:getGraph("+dadosGrafico.toString()
				+","+ String.valueOf(altura) +","+ String.valueOf(legenda) +")";
		
		// WebView methods must run on the UI thread, while @JavascriptInterface methods are
		// invoked on a WebView background thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAppView.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onProgressChanged(WebView view, int progress) {
						// WebView progress runs from 0 to 100, so the bar receives values from 0
						// to 10000.
						pbRelatorio.setProgress(progress*100);
						if(progress == 100){
							pbRelatorio.setVisibility(View.GONE);
							tvCarregaGrafico.setVisibility(View.GONE);
						}
					}
				});
				mAppView.loadUrl(url);
			}

		});
	}
}
