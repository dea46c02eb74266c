package com.baidu.mapapi.search;

/*
 * STAND-IN, not the Baidu map SDK: the search service type, which the app only declares a field of.
 */
public class MKSearch {
}
