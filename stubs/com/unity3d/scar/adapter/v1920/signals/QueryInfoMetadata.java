// Stand-in for the Unity ads adapter's QueryInfoMetadata: the query a SCAR ad was requested under,
// kept by ScarAdBase. Here it holds only the query id.
package com.unity3d.scar.adapter.v1920.signals;

public final class QueryInfoMetadata {

    private final String queryId;

    public QueryInfoMetadata(String queryId) {
        this.queryId = queryId;
    }

    public String getQueryId() {
        return queryId;
    }
}
