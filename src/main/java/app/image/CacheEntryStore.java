/*
 * Contract for a store that says whether it accepts a profile extract request and turns a request
 * into a response, possibly throwing JSONException.
 */
package app.image;

import org.json.JSONException;

import profile.extract.ProfileExtractRequestModel;
import profile.extract.ProfileExtractResponseModel;

public interface CacheEntryStore {
    boolean accepts(ProfileExtractRequestModel profileExtractRequestModel);

    ProfileExtractResponseModel extractUrl(ProfileExtractRequestModel profileExtractRequestModel) throws JSONException;
}
