package br.linx.dmscore.repository.token;

import br.linx.dmscore.model.token.TokenResponse;
import io.reactivex.Observable;

/**
 * The TokenService calls as used by the screens; see TokenRepositoryImpl.
 */
public interface TokenRepository {

    Observable<TokenResponse> token(String grantType, String username, String password);
}
