package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK's SearchResult (not the real SDK): the outcome of a search.
 */
public class SearchResult {
    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
