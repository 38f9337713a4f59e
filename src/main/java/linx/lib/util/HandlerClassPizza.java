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
 * Acts as a JavaScript bridge for a pie chart. loadGraph turns each pair into [label, value] in
 * list order and calls getGraph(data, height) in the WebView on the UI thread. The height comes
 * from the constructor and is raised to at least 300. The progress bar and loading text are hidden
 * once page progress reaches 100.
 */
public class HandlerClassPizza {

	private WebView mAppView;
	private ArrayList<Pair<String, Double>> pair;
	private Activity activity;
	/**
	 * loadGraph overwrites this field with the floored value, so the floor persists across calls.
	 */
	private int altura = 0;
	private ProgressBar pbRelatorio;
	private TextView tvCarregaGrafico;

	public HandlerClassPizza(WebView mAppView,ArrayList<Pair<String, Double>> pair,int altura, ProgressBar pbRelatorio,TextView tvCarregaGrafico,  Activity atividade ){
		this.mAppView = mAppView;
		this.pair = pair;
		this.altura = altura ;
		this.pbRelatorio = pbRelatorio;
		this.tvCarregaGrafico = tvCarregaGrafico;
		activity = atividade;
	}

	@JavascriptInterface 
	public void loadGraph() throws InterruptedException {
		JSONArray dadosGraficoFinal = new JSONArray();
		try {
			JSONArray dadosGrafico;
			dadosGraficoFinal = new JSONArray();
			for(int i = 0; i<pair.size(); i++){
				dadosGrafico = new JSONArray();
				dadosGrafico.put(pair.get(i).first);
				dadosGrafico.put(pair.get(i).second);
				dadosGraficoFinal.put(dadosGrafico);
			}
			
		}catch (Exception e){
			Log.e("BravosMobile", e.getMessage()); 
		}
		 
		// A height of 120 becomes 300, while 450 is kept as is.
		if(altura < 300)
			altura = 300;
		
		final String url = "javascript:getGraph("+dadosGraficoFinal.toString()+","+String.valueOf(altura)+")";
		
		// The WebView must be driven from the UI thread, not the JavaScript bridge thread that
		// calls this method.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAppView.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onProgressChanged(WebView view, int progress) {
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
