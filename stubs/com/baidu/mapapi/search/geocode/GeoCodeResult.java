// Stand-in for the map SDK's GeoCodeResult (forward geocoding, never searched here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
