package com.calvofen.sdk.json;

import java.util.HashMap;

/**
 * What to create: an alias, the parameters of ParamsHolder, and the app's metadata.
 */
public class CreateConferenceParams {
    public String conferenceAlias;
    public HashMap<String, Object> params;
    public HashMap<String, Object> metadata;

    /**
     * The maps are stored as given, not copied, so later changes by the caller show here.
     */
    public CreateConferenceParams(String conferenceAlias, HashMap<String, Object> params, HashMap<String, Object> metadata) {
        this.conferenceAlias = conferenceAlias;
        this.params = params;
        this.metadata = metadata;
    }
}
