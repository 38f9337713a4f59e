package linx.lib.util.quickAction;

/**
 * One entry of a quick-action popup: the id reported on click, the object the entry shows (an
 * Agenda, an EvidenciaDois, an item of an evaluation...) and whether the popup stays open after
 * the click (sticky). The id -1 marks the "add item" entry; for that entry the seminovo evaluation
 * also keeps the vehicle part (codigoParteVeiculo) and its description (local) the new item goes
 * to.
 */
public class MenuAtalhoItem {

    private static final int ACAO_NOVO_ITEM = -1;

    private int actionId;
    private Object item;
    /**
     * No entry of the app is sticky: every click closes its popup.
     */
    private boolean sticky;
    private int codigoParteVeiculo;
    private String local;

    /**
     * "Add item" entry (id -1), e.g. new MenuAtalhoItem(null).
     */
    public MenuAtalhoItem(Object item) {
        this(ACAO_NOVO_ITEM, item);
    }

    public MenuAtalhoItem(int actionId, Object item) {
        this.actionId = actionId;
        this.item = item;
    }

    /**
     * Entry for a vehicle part: the part code and its description.
     */
    public MenuAtalhoItem(int actionId, int codigoParteVeiculo, String local) {
        this.actionId = actionId;
        this.codigoParteVeiculo = codigoParteVeiculo;
        this.local = local;
    }

    public int getActionId() {
        return actionId;
    }

    public Object getItem() {
        return item;
    }

    public boolean isSticky() {
        return sticky;
    }

    public int getCodigoParteVeiculo() {
        return codigoParteVeiculo;
    }

    public String getLocal() {
        return local;
    }
}
