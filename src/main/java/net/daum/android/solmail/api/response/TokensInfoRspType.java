/*
 * Response holding a list of TokenInfoType entries alongside its transaction id; getTokens returns
 * the list as stored, so it can be null.
 */
package net.daum.android.solmail.api.response;

import java.util.List;

import net.daum.android.solmail.api.model.TokenInfoType;

public class TokensInfoRspType extends CinnamonRspType{
    private List<TokenInfoType> tokens;

    public TokensInfoRspType(String tranId) {
        super(tranId);
    }

    public List<TokenInfoType> getTokens() {
        return tokens;
    }
}
