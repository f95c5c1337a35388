/* Stand-in for the Baidu Map SDK's MKAddrInfo (the real SDK can't be had here): this app only receives it in MKSearchListener. */
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
