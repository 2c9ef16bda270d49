// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): which channels to query.
package com.qualerex.sdk.chat.rest.request;

import com.qualerex.sdk.chat.enums.FilterObject;
import com.qualerex.sdk.chat.enums.QuerySort;

public class QueryChannelsRequest {
    private final FilterObject filter;
    private final QuerySort sort;

    public QueryChannelsRequest(FilterObject filter, QuerySort sort) {
        this.filter = filter;
        this.sort = sort;
    }

    public FilterObject getFilter() {
        return filter;
    }
}
