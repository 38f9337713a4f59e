package br.linx.dmscore.model.oficina.checkin;

/**
 * Body of geraNotaEntradaVeiculo, the vehicle entry invoice of an OS. The first call usually
 * carries only branch, OS and vehicle value; the server may then ask questions, and each answer
 * is set here (gerarNF, digitarNFDescricaoLivre, vehicle value, typed invoice data) before the
 * same object is sent again. Null values mean "not answered yet".
 */
public class GeraNotaEntradaVeiculoParametros {
    private int empresa;
    private int revenda;
    private Integer nroOs;
    private Double valorVeiculo;
    private Boolean gerarNF;
    private Boolean digitarNFDescricaoLivre;
    private Integer numeroNotaFiscal;
    private String serieNotaFiscal;
    private String tipoTransacao;
    private Integer contador;

    public GeraNotaEntradaVeiculoParametros(int empresa, int revenda, Integer nroOs, Double valorVeiculo,
                                            Boolean gerarNF, Boolean digitarNFDescricaoLivre,
                                            Integer numeroNotaFiscal, String serieNotaFiscal,
                                            String tipoTransacao, Integer contador) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.nroOs = nroOs;
        this.valorVeiculo = valorVeiculo;
        this.gerarNF = gerarNF;
        this.digitarNFDescricaoLivre = digitarNFDescricaoLivre;
        this.numeroNotaFiscal = numeroNotaFiscal;
        this.serieNotaFiscal = serieNotaFiscal;
        this.tipoTransacao = tipoTransacao;
        this.contador = contador;
    }

    public Integer getNroOs() {
        return nroOs;
    }

    public void setValorVeiculo(Double valorVeiculo) {
        this.valorVeiculo = valorVeiculo;
    }

    public void setGerarNF(boolean gerarNF) {
        this.gerarNF = gerarNF;
    }

    public void setDigitarNFDescricaoLivre(boolean digitarNFDescricaoLivre) {
        this.digitarNFDescricaoLivre = digitarNFDescricaoLivre;
    }

    public void setNumeroNotaFiscal(int numeroNotaFiscal) {
        this.numeroNotaFiscal = numeroNotaFiscal;
    }

    public void setSerieNotaFiscal(String serieNotaFiscal) {
        this.serieNotaFiscal = serieNotaFiscal;
    }

    public void setTipoTransacao(String tipoTransacao) {
        this.tipoTransacao = tipoTransacao;
    }

    public void setContador(int contador) {
        this.contador = contador;
    }

    @Override
    public String toString() {
        return "GeraNotaEntradaVeiculoParametros [empresa=" + empresa + ", revenda=" + revenda
                + ", nroOs=" + nroOs + ", valorVeiculo=" + valorVeiculo + ", gerarNF=" + gerarNF
                + ", digitarNFDescricaoLivre=" + digitarNFDescricaoLivre
                + ", numeroNotaFiscal=" + numeroNotaFiscal + ", serieNotaFiscal=" + serieNotaFiscal
                + ", tipoTransacao=" + tipoTransacao + ", contador=" + contador + "]";
    }
}
