/*
 * Runs a satisfaction survey for a service order, one question per screen. onCreate loads the
 * questionnaire, either by a GET whose result it waits for or, in demo mode, from a bundled string
 * resource. buildView then rebuilds the whole layout for one question, using radio buttons, check
 * boxes or a text box depending on the question type. The Next button stores that screen's answer
 * in respostaQuestaoList, replacing any earlier answer to the same question. On the last question,
 * mantemRespostas merges all answers, derives a grade and POSTs them, or just closes in demo mode.
 * A "true" reply then triggers a feedback e-mail request, and a later non-"true" reply closes the
 * activity.
 */
package br.hyundai.linx.oficina.PesquisaCaixa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.util.DMSErrorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import linx.lib.model.Filial;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.csharp.HttpRequestC;
import linx.lib.util.csharp.HttpRequestEventResponse;
import linx.lib.util.net.Service;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PesquisaCaixaActivity extends Activity implements HttpRequestEventResponse {
    private LinearLayout llEscolhas;
    private EditText etRespostaDescritiva;
    private TextView tvNroPergunta;
    private TextView tvDescricaoPergunta;
    private Button ivAnte;
    private Button ivProx;
    private TextView tvIndex;
    /**
     * Check boxes of the screen now shown; buildView creates a new list on each screen.
     */
    private List<CheckBox> listViewCheckBox;
    private List<RadioButton> listViewRadioButton;
    private List<ItemResposta> itemRespostaList;
    /**
     * Choice codes (also the check box ids) currently checked on this screen, filled from a
     * restored answer and then kept up to date by the check box listener.
     */
    private List<Integer> escolhaMultiplaList;
    /**
     * One RespostaQuestao per answered question, kept across screens; the create methods read a
     * stored answer back by position ordem - 1.
     */
    private List<RespostaQuestao> respostaQuestaoList;
    private int empresa;
    private int revenda;
    private int nroOS;
    /**
     * Position in getQuestaoList() of the question on screen; Previous decrements it and an
     * answered Next increments it.
     */
    private int index = 0;
    /**
     * Id (choice code) of the selected radio button; 0 means none selected on this screen.
     */
    private int escolhaUnica;
    /**
     * Answer item for the selected radio button, either restored from a stored answer or built by
     * the click listener.
     */
    private ItemResposta itemAuxRadioButton;
    /**
     * Question on screen, read by the radio button listener to fill the item's question code.
     */
    private Questao questaoAux;
    private PesquisaCaixaResposta pesquisaCaixaResposta;
    private Filial filial;
    private FragmentManager fragManager;
    private HyundaiMobileApp ldmApp;

    private HttpRequestC httpRequestC;
    /**
     * Type codes compared with Questao.getTipo(); a question with any other code gets no input
     * widget.
     */
    private  final static String ESCOLHA_UNICA = "U";
    private  final static String MULTIPLA_ESCOLHA = "M";
    private final static String DESCRITIVA = "D";
    private String escolhaDescritiva ;
    /**
     * Lowest grade among the stored answers to key single-choice questions, computed in
     * mantemRespostas; stays null when none applies and is then sent as 0.
     */
    private Integer nota;
    /**
     * Set when the feedback e-mail request is sent, so onEventSuccess can tell that a later reply
     * answers that request.
     */
    private boolean emailEnviado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragManager = getFragmentManager();
        ldmApp = (HyundaiMobileApp) getApplication();
        respostaQuestaoList = new ArrayList<>();
        // Reads the branch from the static HYUNDAIMobile.FilialOnline; its company and dealer
        // codes must parse as integers, otherwise parseInt throws NumberFormatException here.
        filial = HYUNDAIMobile.FilialOnline;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras nroOS stays 0 and is still sent in the query path.
            nroOS = extras.getInt("nroOS");
        }

        empresa = Integer.parseInt(filial.getCodigoEmpresa());
        revenda = Integer.parseInt(filial.getCodigoRevenda());
        setupActionBar();

        if(!PreferenceHelper.isViewDemo(getApplicationContext())) {
            httpRequestC = new HttpRequestC(this);
            try {
                // Builds the path as base URL + service + operation + "/empresa/revenda/nroOS",
                // for example ".../1/2/345" for company 1, dealer 2 and order 345.
                httpRequestC.execute(PreferenceHelper.getBaseUrl(this) + Service.FICHA_GERENCIAMENTO + Service.Operation.BUSCA_QUESTIONARIO + "/" + empresa + "/" + revenda + "/" + nroOS, "GET");
                // A failed request (no questionnaire for the OS answers 404) gives null.
                String resposta = httpRequestC.get();
                // A missing reply becomes a JSONException so that the catch below handles it like
                // a parse error.
                if (resposta == null) throw new JSONException("Sem resposta do servidor.");
                pesquisaCaixaResposta = new PesquisaCaixaResposta(new JSONObject(resposta));
                // Shows the first question; an empty question list throws
                // IndexOutOfBoundsException, which this catch does not cover.
                buildView(pesquisaCaixaResposta.getQuestaoList().get(0));
            } catch (InterruptedException | ExecutionException | JSONException e) {
                // After a failure the error is only reported and no layout is set.
                DMSErrorHandler.Crash(e);
                e.printStackTrace();
            }
        }else{
            // Demo mode uses the bundled questionnaire and makes no network call.
            pesquisaCaixaResposta =  obterPesquisaCaixaDemo();
            buildView(pesquisaCaixaResposta.getQuestaoList().get(0));
        }
    }

    public void buildView(Questao questao) {
        // Each call replaces the entire layout, so every widget and listener is created again and
        // the per-screen lists and selection are reset below.
        setContentView(R.layout.pesquisa_caixa_activity);
        listViewCheckBox = new ArrayList<>();
        listViewRadioButton = new ArrayList<>();
        itemRespostaList = new ArrayList<>();
        escolhaMultiplaList = new ArrayList<>();
        escolhaUnica = 0;

        llEscolhas = (LinearLayout) findViewById(R.id.ll_escolhas);
        tvNroPergunta = (TextView) findViewById(R.id.tv_pergunta);
        tvDescricaoPergunta = (TextView) findViewById(R.id.tv_descricao);
        tvIndex = (TextView) findViewById(R.id.tv_index);
        ivAnte = (Button) findViewById(R.id.bt_voltar);
        ivProx = (Button) findViewById(R.id.bt_proximo);
        questaoAux = questao;

        // getOrdem() is 1-based, so Previous is hidden only on the first question.
        if (questao.getOrdem() == 1) {
            ivAnte.setVisibility(View.INVISIBLE);
        } else {
            ivAnte.setVisibility(View.VISIBLE);
        }

        // On the last question, for example ordem 5 of 5, Next becomes "Finalizar" and its click
        // submits the survey instead of advancing.
        if (questao.getOrdem() == this.pesquisaCaixaResposta.getQuestaoList().size()) {
            ivProx.setText("Finalizar");
        } else {
            ivProx.setText("Próximo");
        }

        tvNroPergunta.setText(String.valueOf(questao.getOrdem()));
        tvDescricaoPergunta.setText(questao.getDescricao());
        // tvIndex shows the total number of questions, not the current position.
        tvIndex.setText(String.valueOf(this.pesquisaCaixaResposta.getQuestaoList().size()));

        if (questao.getTipo().equals(ESCOLHA_UNICA)) {
            // ordem - 1 is the position in respostaQuestaoList where an earlier answer to this
            // question is looked up.
            createRadioButton(llEscolhas, questao.getEscolhaList(), questao.getOrdem() - 1);
        } else if (questao.getTipo().equals(MULTIPLA_ESCOLHA)) {
            createCheckBox(llEscolhas, questao.getEscolhaList(), questao.getOrdem() - 1);
        }else if (questao.getTipo().equals(DESCRITIVA)) {
            creatEditText(llEscolhas, questao.getCodigo(), questao.getOrdem() - 1);
        }

        // Listeners are attached only after the widgets exist and restored boxes are checked, so
        // the setChecked(true) calls in createCheckBox do not fire the listener and add their ids
        // a second time.
        if(questao.getTipo().equals(MULTIPLA_ESCOLHA))
            for (CheckBox item : listViewCheckBox)
                item.setOnCheckedChangeListener(setClickCheckBox());
        else if(questao.getTipo().equals(ESCOLHA_UNICA))
            for (RadioButton item : listViewRadioButton)
                item.setOnClickListener(setClickRadioButton());


        // Going back does not store the current screen's answer.
        ivAnte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index--;
                buildView(pesquisaCaixaResposta.getQuestaoList().get(index));
            }
        });

        ivProx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer is stored below only when mensagem does not block moving on.
                itemRespostaList = new ArrayList<>();
                RespostaQuestao respostaQuestao = new RespostaQuestao();
                boolean mensagem = false;

                // Multiple choice gives one item per checked code, with an empty description; no
                // checked box blocks the move.
                if(questao.getTipo().equals(MULTIPLA_ESCOLHA)) {
                    for (Integer item : escolhaMultiplaList) {
                        ItemResposta itemResposta = new ItemResposta();
                        itemResposta.setEscolha(item);
                        itemResposta.setQuestao(questao.getCodigo());
                        itemResposta.setDescricao("");
                        itemRespostaList.add(itemResposta);
                        respostaQuestao.setItemRespostaList(itemRespostaList);
                    }

                    mensagem = escolhaMultiplaList.size() == 0;
                }else  if(questao.getTipo().equals(ESCOLHA_UNICA)) {

                    // 0 means no radio button is selected on this screen. A restored selection
                    // sets it as well.
                    if (escolhaUnica != 0) {
                        // Single choice stores the item from the click listener or from the
                        // restored selection.
                        itemRespostaList.add(itemAuxRadioButton);
                        respostaQuestao.setItemRespostaList(itemRespostaList);
                    } else {
                        mensagem = true;
                    }

                }else  if(questao.getTipo().equals(DESCRITIVA)) {

                    ItemResposta itemResposta = new ItemResposta();
                    // A descriptive answer uses the code of the question's first Escolha as its
                    // choice, so this type needs at least one Escolha; the typed text goes in the
                    // description.
                    itemResposta.setEscolha(questao.getEscolhaList().get(0).getCodigo());
                    itemResposta.setDescricao(etRespostaDescritiva.getText().toString());
                    itemResposta.setQuestao(questao.getCodigo());

                    // Only a completely empty text blocks the move; text made only of spaces is
                    // accepted.
                    if(etRespostaDescritiva.getText().toString().isEmpty() ){
                        mensagem = true;
                    }else{
                        itemRespostaList.add(itemResposta);
                        respostaQuestao.setItemRespostaList(itemRespostaList);
                    }

                }



                if(mensagem) {
                    // an unanswered screen keeps any answer already stored
                } else if(respostaQuestaoList.size() > 0 ) {
                    int index = 0;
                    boolean substitui = false;
                    for (RespostaQuestao respQ : respostaQuestaoList) {
                        // Stored answers with no items are skipped by this search.
                        if(respQ.getItemRespostaList().size() > 0)
                            if (respQ.getItemRespostaList().get(0).getQuestao() == questao.getCodigo()) {
                                index = respostaQuestaoList.indexOf(respQ);
                                substitui = true;
                            }
                    }

                    if(substitui) {
                        // Removing and then inserting at the same index replaces the answer while
                        // keeping its place in the list.
                        respostaQuestaoList.remove(index);
                        respostaQuestaoList.add(index, respostaQuestao);
                    } else {
                        respostaQuestaoList.add(respostaQuestao);
                    }
                }else{
                    // With nothing stored yet, the answer is simply appended.
                    respostaQuestaoList.add(respostaQuestao);
                }


                if (questao.getOrdem() == pesquisaCaixaResposta.getQuestaoList().size()) {

                    if(!mensagem) {
                        try {
                            // Any failure while building or sending the answers is reported and
                            // shown with its message, and the activity stays open.
                            mantemRespostas();
                        } catch (Exception e) {
                            DMSErrorHandler.Crash(e);
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", e.getMessage(), null);
                        }
                    } else {
                        DialogHelper.showOkDialog(fragManager, "Atenção!", "Responda a pergunta antes de continuar.", null);
                    }
                } else {
                    if(!mensagem) {
                        // Moves to the next position in the question list and rebuilds the screen
                        // for it.
                        index++;
                        buildView(pesquisaCaixaResposta.getQuestaoList().get(index));
                    } else {
                        DialogHelper.showOkDialog(fragManager, "Atenção!", "Responda a pergunta antes de continuar.", null);
                    }
                }
            }
        });
    }

    private void creatEditText(LinearLayout llEscolhas, int codigo, int indice) {
        // The size is fixed in pixels, 1000 by 300, and does not depend on screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1000, 300);

        GradientDrawable border = new GradientDrawable();
        border.setColor(0X00000000); //transparent background
        border.setStroke(2, Color.GRAY); //gray border

        EditText editText = new EditText(this);
        editText.setLines(6);
        editText.setLayoutParams(params);
        editText.setBackground(border);
        editText.setGravity(Gravity.TOP);
        // The view id is the question code.
        editText.setId(codigo);
        editText.setAllCaps(true);

        // Restores the text from the description of the first item of the answer stored at
        // position indice, if there is one.
        if (respostaQuestaoList.size() > indice) {
            if (respostaQuestaoList.get(indice).getItemRespostaList().size() > 0)
                editText.setText(respostaQuestaoList.get(indice).getItemRespostaList().get(0).getDescricao());
        }
        // Kept in a field so the Next handler can read the typed text.
        etRespostaDescritiva = editText;
        llEscolhas.addView(editText);
    }

    private void createCheckBox(LinearLayout llEscolhas, List<Escolha> escolhaList, int indice) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        // Each Escolha gets one box; a box is restored as checked when the answer stored at
        // position indice holds an item with that choice code.
        for (Escolha item : escolhaList) {
            boolean ok = false;
            if (respostaQuestaoList.size() > indice) {
                if (respostaQuestaoList.get(indice).getItemRespostaList().size() > 0) {
                    for (ItemResposta itemResposta : respostaQuestaoList.get(indice).getItemRespostaList()) {
                        if (item.getCodigo() == itemResposta.getEscolha()) {
                            ok = true;
                        }
                    }
                }
            }
            if (ok) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setLayoutParams(params);
                checkBox.setText(item.getDescricao());
                checkBox.setId(item.getCodigo());
                checkBox.setGravity(Gravity.CENTER);
                // A restored box is checked and its code is added to escolhaMultiplaList directly,
                // because the listener that would add it is attached later.
                checkBox.setChecked(true);
                llEscolhas.addView(checkBox);
                listViewCheckBox.add(checkBox);
                escolhaMultiplaList.add(checkBox.getId());
            } else {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setLayoutParams(params);
                checkBox.setText(item.getDescricao());
                checkBox.setId(item.getCodigo());
                llEscolhas.addView(checkBox);
                listViewCheckBox.add(checkBox);
            }
        }
    }

    private void createRadioButton(LinearLayout llEscolhas, List<Escolha> escolhaList, int indice) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);

        // Putting the buttons in one RadioGroup makes them mutually exclusive, so at most one is
        // selected.
        RadioGroup radiogroup = new RadioGroup(this);
        radiogroup.setLayoutParams(params);
        radiogroup.setOrientation(RadioGroup.HORIZONTAL);

        for (Escolha item : escolhaList) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(item.getDescricao());
            radioButton.setTextSize(20);
            // The button id is the choice code, which the click listener reads back as
            // escolhaUnica.
            radioButton.setId(item.getCodigo());
            radiogroup.addView(radioButton);
            listViewRadioButton.add(radioButton);
        }

        // Restoring a selection also sets escolhaUnica and itemAuxRadioButton, so Next accepts it
        // without a new click.
        for (RadioButton radioButton : listViewRadioButton) {
            if (respostaQuestaoList.size() > indice) {
                if (respostaQuestaoList.get(indice).getItemRespostaList().size() > 0) {
                    for (ItemResposta itemResposta : respostaQuestaoList.get(indice).getItemRespostaList()) {
                        if (itemResposta.getEscolha() == radioButton.getId()) {
                            radioButton.setChecked(true);
                            escolhaUnica = radioButton.getId();
                            itemAuxRadioButton = itemResposta;
                        }
                    }
                }
            }
        }

        // The group is added to the layout only after all its buttons are created and restored.
        llEscolhas.addView(radiogroup);
    }

    private void mantemRespostas() throws JSONException, ExecutionException, InterruptedException {
        // Flattens the items of every stored answer into one list, in stored order.
        List<ItemResposta> respostaList = new ArrayList<>();
        for (RespostaQuestao item : respostaQuestaoList)
            respostaList.addAll(item.getItemRespostaList());

        MantemResposta mantemResposta = new MantemResposta();
        mantemResposta.setItemRespostaList(respostaList);
        mantemResposta.setEmpresa(empresa);
        mantemResposta.setRevenda(revenda);
        mantemResposta.setCliente(pesquisaCaixaResposta.getCliente());
        mantemResposta.setContato(pesquisaCaixaResposta.getContato());
        // nota is taken from the stored answers, so a changed answer replaces its earlier grade.
        nota = null;
        for (Questao q : pesquisaCaixaResposta.getQuestaoList())
            if (q.getChave().equals("S") && q.getTipo().equals(ESCOLHA_UNICA))
                for (ItemResposta r : respostaList)
                    for (Escolha e : q.getEscolhaList())
                        if (r.getQuestao() == q.getCodigo() && r.getEscolha() == e.getCodigo()
                                && (nota == null || nota > e.getNota()))
                            nota = e.getNota();
        // For example, answers to two key questions with grades 9 and 6 send 6; with no such
        // answer the grade sent is 0.
        mantemResposta.setNota(nota == null ? 0 : nota);
        mantemResposta.setDispositivo(0);
        // The order number comes from the loaded questionnaire, not from the intent extra.
        mantemResposta.setNroOS(pesquisaCaixaResposta.getNroOS());
        mantemResposta.setQuestionario(pesquisaCaixaResposta.getCodigo());
        mantemResposta.setRespondeu(true);

        if(!PreferenceHelper.isViewDemo(getApplicationContext())) {
            // The activity is passed a second time as the HttpRequestEventResponse whose onEvent
            // methods handle the reply.
            httpRequestC = new HttpRequestC(this,this);
            Log.i("JSON", mantemResposta.toJson().toString());
            // The body is the JSON text of mantemResposta; toJson is called once for the log and
            // once again for the request.
            httpRequestC.execute(PreferenceHelper.getBaseUrl(this) + Service.FICHA_GERENCIAMENTO + Service.Operation.MANTEM_RESPOSTAS, "POST", mantemResposta.toJson().toString());
        }else{
            // In demo mode the answers are not sent and the activity just closes.
            finish();
        }

    }

    CompoundButton.OnCheckedChangeListener setClickCheckBox() {
        return new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    // Each check appends the box id, which is its choice code.
                    escolhaMultiplaList.add(buttonView.getId());
                } else {
                    // On uncheck, finds the position of the id; the last matching position is
                    // used.
                    int index = 0;
                    int index2 = 0;
                    for(Integer i: escolhaMultiplaList) {
                        if (i == buttonView.getId()) {
                            index = escolhaMultiplaList.indexOf(i);
                        }
                    }

                    // remove(int) removes by position, not by value, which matters because the
                    // list holds Integer codes.
                    escolhaMultiplaList.remove(index);

                    // Also drops the matching item from itemRespostaList, although the Next
                    // handler rebuilds that list from escolhaMultiplaList anyway.
                    for(ItemResposta r: itemRespostaList) {
                        if (r.getEscolha() == buttonView.getId()) {
                            index2 = itemRespostaList.indexOf(r);
                        }
                    }

                    if(itemRespostaList.size() > index2)
                        itemRespostaList.remove(index2);
                }
            }
        };
    }

    View.OnClickListener setClickRadioButton() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Records the clicked choice and builds the answer item for the question on
                // screen, with an empty description.
                escolhaUnica = v.getId();
                itemAuxRadioButton = new ItemResposta();
                itemAuxRadioButton.setEscolha(escolhaUnica);
                itemAuxRadioButton.setQuestao(questaoAux.getCodigo());
                itemAuxRadioButton.setDescricao("");

            }
        };
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // The combined flags show the home icon, the title and the custom view.
        int options = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM;
        actionBar.setDisplayOptions(options);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Pesquisa de Satisfação");
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_pesquisa_caixa, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow goes through the same exit confirmation as the back key.
                onBackPressed();
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                // The settings screen is told which activity opened it.
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Responda todas as perguntas e clique em 'Enviar Pesquisa' para concluir.");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving, because answers not yet sent are lost;
        // setCancelable(false) means the dialog can only be closed with its buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Voltar para tela da Oficina");
        alertDialogBuilder.setMessage("Todas as informações não enviadas serão perdidas! Tem certeza que deseja voltar para a Oficina?")
                .setCancelable(false);

        alertDialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialogBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void onEventSuccess() {
        // The callback without a body closes the activity directly.
        finish();
    }

    @Override
    public void onEventSuccess(String json) {
        // A reply of "true", in any letter case, means the answers were saved; the branch code,
        // the brand and the contact are then posted to request the feedback e-mail.
        if(json != null && json.toLowerCase().equals("true")) {
            String auxJson = "{" +
                    "\"Filial\":{" +
                    "\"CodigoFilial\":" + "\"" + HYUNDAIMobile.FilialOnline.getCodigoFilial() + "\"" + "," +
                    "\"Bandeira\":" + "\"" + HYUNDAIMobile.FilialOnline.getBandeira() + "\"" +
                    "}, " +
                    "\"Contato\":" + pesquisaCaixaResposta.getContato() +
                    "}";

            // envio o email de feed back
            emailEnviado = true;
            new HttpRequestC(this, this).execute(PreferenceHelper.getBaseUrl(this)
                    + "/Services/CheckinOficina.dll"
                    + "/enviarEmailPesquisa", "POST", auxJson);
        } else if (emailEnviado) {
            finish();
        } else {
            // The first reply was not "true", so the survey stays open and an error is shown.
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Não foi possível finalizar a pesquisa de satisfação", null);
        }
    }

    @Override
    public void onEventFailed() {
        // A failed request only shows the error, and the user can press Finalizar again.
        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Não foi possível finalizar a pesquisa de satisfação", null);
    }

    public void enviarEmail(){
    }

    //método que retorna um JSON de resposta para teste do APP da pesquisa de caixa
    private PesquisaCaixaResposta obterPesquisaCaixaDemo(){
        try {

            // The name of the string resource is the BUSCA_QUESTIONARIO operation with its slashes
            // removed.
            String pathXML = Service.Operation.BUSCA_QUESTIONARIO.toString();
            pathXML = pathXML.replace("/","");
            int identifier = this.getResources().getIdentifier( pathXML,
                    "string", this.getPackageName());
            String returnTestJsonModelo = getResources().getString(identifier);
            return new PesquisaCaixaResposta(new JSONObject(returnTestJsonModelo));
        } catch (Exception e){
            // Any failure, such as a missing resource or invalid JSON, returns an empty
            // PesquisaCaixaResposta.
            return new PesquisaCaixaResposta();
        }
    }
}
