/*
 * Passes the grant type and credentials to the token service untouched and returns its Observable;
 * no credential is stored or altered here.
 */
package br.linx.dmscore.repositoryImp.token;

import br.linx.dmscore.model.token.TokenResponse;
import br.linx.dmscore.repository.token.TokenRepository;
import br.linx.dmscore.service.token.TokenService;
import io.reactivex.Observable;

/**
 * Forwards every call to the Retrofit TokenService built by ApiLinxDMS (or ApiLinxDMSDemo).
 */
public class TokenRepositoryImpl implements TokenRepository {

    private final TokenService service;

    public TokenRepositoryImpl(TokenService service) {
        this.service = service;
    }

    /**
     * The order is grant type, username, password; all three are plain strings, so a swap still
     * compiles.
     */
    @Override
    public Observable<TokenResponse> token(String grantType, String username, String password) {
        return service.token(grantType, username, password);
    }
}
