package br.linx.dmscore.api.model.consultaEstoque;

/**
 * What one cell of the stock grid shows for a vehicle. The "more results" cell at the end of the
 * grid is a VeiculoAdapter whose nomeFilial is NOME_FILIAL_CARREGANDO and whose other values are
 * null.
 */
public class VeiculoAdapter {

    private static final String NOME_FILIAL_CARREGANDO = "loading";

    private String descricaoModelo;
    private Integer ano;
    private Double preco;
    private String corExterna;
    private Integer quilometragemVeiculo;
    private Integer diasEmEstoque;
    private String nomeFilial;
    private String placaVeiculo;
    private String chassiVeiculo;
    private String foto;
    private String corDisponibilidade;

    private VeiculoAdapter() {
    }

    /**
     * Takes the model year as the year and the cover photo as the picture. The availability colour
     * is null when the vehicle has no availability.
     */
    public VeiculoAdapter(Estoque estoque) {
        this.descricaoModelo = estoque.getDescricaoModelo();
        this.ano = estoque.getAnoModelo();
        this.preco = estoque.getPreco();
        this.corExterna = estoque.getCorExterna();
        this.quilometragemVeiculo = estoque.getQuilometragem();
        this.diasEmEstoque = estoque.getDiasEmEstoque();
        this.nomeFilial = estoque.getNomeFilial();
        this.placaVeiculo = estoque.getPlaca();
        this.chassiVeiculo = estoque.getChassi();
        this.foto = estoque.getFotoCapa();
        this.corDisponibilidade = estoque.getDisponibilidade() != null ? estoque.getDisponibilidade().getCor() : null;
    }

    /**
     * The placeholder cell that stands for "more results".
     */
    public static VeiculoAdapter carregando() {
        VeiculoAdapter v = new VeiculoAdapter();
        v.nomeFilial = NOME_FILIAL_CARREGANDO;
        return v;
    }

    public String getDescricaoModelo() {
        return descricaoModelo;
    }

    public Integer getAno() {
        return ano;
    }

    public Double getPreco() {
        return preco;
    }

    public String getCorExterna() {
        return corExterna;
    }

    public Integer getQuilometragemVeiculo() {
        return quilometragemVeiculo;
    }

    public Integer getDiasEmEstoque() {
        return diasEmEstoque;
    }

    public String getNomeFilial() {
        return nomeFilial;
    }

    public String getPlacaVeiculo() {
        return placaVeiculo;
    }

    public String getChassiVeiculo() {
        return chassiVeiculo;
    }

    public String getFoto() {
        return foto;
    }

    public String getCorDisponibilidade() {
        return corDisponibilidade;
    }
}
