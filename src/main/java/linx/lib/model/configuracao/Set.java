/*
 * Lists named settings, each pairing a string key with a default value kept as a string and read
 * through key() and defValue(). Booleans and numbers are stored as text such as "false" or "0", so
 * callers have to convert them. Because the enum is named Set, a file that also uses java.util.Set
 * must qualify one of the two.
 */
package linx.lib.model.configuracao;

public enum Set {
    APP_VERSION("app_version", ""),
    APP_RELEASE_DATE("app_release_date", ""),

    PROP_CONN("prop_conn", ""),

    NET_IP("net_ip", "0.0.0.0"),
    NET_FQDN("net_fqdn", ""),
    NET_PORT("net_port", ""),
    NET_HTTPS("net_https", "false"),
    NET_TEST("net_test", ""),
    /**
     * In the port entries the key and the default are the same port-number text.
     */
    PORTA_80("80", "80"),
    PORTA_8080("8080", "8080"),

    PORTA_443("443", "443"),
    PORTA_8443("8443", "8443"),
    USERNAME("user", ""),
    PASSWORD("password", ""),
    AUTO_LOGIN("auto_login", "false"),
    CODIGO_USUARIO("codigo_usuario", ""),
    BANDEIRA("bandeira", ""),
    CODIGO_FILIAL("codigo_filial", ""),
    DEV_DMS("dev_dms", ""),

    DEV_PIN("dev_pin", ""),
    BD_SYNC("bd_sync", ""),
    REPORT_EMAIL("report_email", ""),
    BUILD_IN_CAMERA("build_in_camera", "false"),
    REPORT_LOG("report_log", ""),
    REPORT_WARNING_LOG("report_warnings", "false"),
    REPORT_FAILURE_LOG("report_failures", "true"),
    NET_ENABLE_FQDN("net_enable_fqdn", "false"),
    VIEW_DEMO("view_demo", ""),

    DMS_APOLLO("Apollo", ""),
    DMS_SISDIA("Sisdia", ""),

    CODIGO_CHECKIN("codigo_checkin", "0"),
    CHECKIN_CODIGO_MODELO_VEICULO("codigo_modelo_veiculo", ""),
    CHECKIN_PACOTES("checkin_pacotes", ""),
    CHECKIN_CODIGO_PRISMA("codigo_prisma", ""),
    CHECKIN_COR_PRISMA("cor_prisma", ""),
    CHECKIN_DESCRICAO_MODELO_VEICULO("descricao_modelo_veiculo", ""),
    EXCLUIR_CHECKIN("excluir_checkin", "false"),
    CARREGAR_CAMPOS_CHECKIN_RESPONSE("carregar_campos_checkin_response", ""),
    CARREGAR_CAMPOS_ITENS_CHECKIN_RESPONSE("carregar_campos_checkin_hyundai_response", ""),
    CODIGO_USUARIO_LOGADO("codigo_usuario_logado", ""),

    ATUALIZAR_BUSCA("atualizar_busca", "false"),
    POSICAO_VEICULO_NOVO_USADO("posicao_veiculo_novo_usado", "0"),
    POSICAO_ORDENACAO_VEICULO_NOVO("posicao_ordenacao_veiculo_novo", "0"),
    POSICAO_ORDENACAO_VEICULO_USADO("posicao_ordenacao_veiculo_usado", "0"),
    POSICAO_BANDEIRA_VEICULO("posicao_bandeira_veiculo", "0"),
    POSICAO_FAMILIA_VEICULO("posicao_familia_veiculo", "0"),
    CONSULTA_ESTOQUE_MODELO_VEICULO("consulta_estoque_modelo_veiculo", ""),
    POSICAO_PRECO_VEICULO("posicao_preco_veiculo", "0"),
    POSICAO_COMBUSTIVEL_VEICULO_NOVO("posicao_combustivel_veiculo_novo", "0"),
    POSICAO_COMBUSTIVEL_VEICULO_USADO("posicao_combustivel_veiculo_usado", "0"),
    POSICAO_ANO_MODELO_MINIMO("posicao_ano_modelo_minimo", "0"),
    POSICAO_ANO_MODELO_MAXIMO("posicao_ano_modelo_maximo", "0"),
    POSICAO_QUILOMETRAGEM_VEICULO("posicao_quilometragem_veiculo", "0"),
    /**
     * The default contains a non-ASCII character, written as a Unicode escape so the source file's
     * encoding does not matter.
     */
    DISPONIBILIDADES_MARCADAS("disponibilidades_marcadas", "Dispon\u00edvel"),
    SITUACOES_VEICULO_MARCADAS("situacoes_veiculo_marcadas", "ESTOQUE"),
    FILIAIS_MARCADAS("filiais_marcadas", ""),

    CHECKIN_AGENDAMENTO_PASSANTE("checkin_agendamento_passante", ""),
    CODIGO_REQUISICAO_DESCONTO("codigo_requisicao_desconto", "");


    /* <Extras>*/
    public static final String EXTRA_IS_NET_EDITABLE = "is_net_editable";
    /* </Extras>*/

    private final String key;
    /**
     * Empty for most entries, which have no fallback beyond an empty string.
     */
    private final String defValue;

    /**
     * Enum constructors are implicitly private, so only the constants listed above can exist.
     */
    Set(String key, String defValue) {
        this.key = key;
        this.defValue = defValue;
    }

    public String key() {
        return key;
    }

    public String defValue() {
        return defValue;
    }
}
