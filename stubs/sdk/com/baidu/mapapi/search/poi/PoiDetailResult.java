// Stand-in for Baidu's PoiDetailResult (never delivered: no detail search exists here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
