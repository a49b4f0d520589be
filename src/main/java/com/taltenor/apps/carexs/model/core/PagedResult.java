/*
 * Holds one page of results together with its paging counts. Only the items, the current page and
 * the page count have getters. total and perPage appear only in toString.
 */
package com.taltenor.apps.carexs.model.core;

import java.util.ArrayList;

public class PagedResult<T>
{
    private ArrayList<T> items;
    private long total;
    private int page;
    private int pages;
    private int perPage;

    /**
     * Argument order puts page before total, which differs from the field order; total is a long
     * while the other counts are int.
     */
    public PagedResult(ArrayList<T> items, int page, long total, int pages, int perPage)
    {
        this.items = items;
        this.page = page;
        this.total = total;
        this.pages = pages;
        this.perPage = perPage;
    }

    public ArrayList<T> getItems()
    {
        return items;
    }

    public int getPage()
    {
        return page;
    }

    public int getPages()
    {
        return pages;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("page=");
        builder.append(page);
        builder.append(", total=");
        builder.append(total);
        builder.append(", pages=");
        builder.append(pages);
        builder.append(", perPage=");
        builder.append(perPage);
        builder.append(", itemsCount=");
        // Reports the item count rather than the items, so items must not be null here.
        builder.append(items.size());
        builder.append("}");
        return builder.toString();
    }
}
