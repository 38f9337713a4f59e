package br.linx.dmscore.model.evidenciainspecao;

/**
 * Reply of manterEvidenciaInspecao: id of the stored photo and the server path it was saved to
 * (keys IdFoto, CaminhoArquivo).
 */
public class MobChecklistMecEvidenciaResponse {
    private int idFoto;
    private String caminhoArquivo;

    public MobChecklistMecEvidenciaResponse() {
    }

    public int getIdFoto() {
        return idFoto;
    }

    public String getCaminhoArquivo() {
        return caminhoArquivo;
    }

    @Override
    public String toString() {
        return "MobChecklistMecEvidenciaResponse [idFoto=" + idFoto + ", caminhoArquivo=" + caminhoArquivo + "]";
    }
}
