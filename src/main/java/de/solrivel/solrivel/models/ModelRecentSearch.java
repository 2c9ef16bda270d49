package de.solrivel.solrivel.models;

import java.util.Date;

/**
 * A recent trip search: the query text and, when the search had them, its start and end dates.
 */
public class ModelRecentSearch {
    private String query;
    private Date startDate;
    private Date endDate;

    public String getQuery() {
        return query;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
