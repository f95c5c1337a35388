/* Stand-in for the Baidu Map SDK's Overlay (the real SDK can't be had here): the common type of what a MapView holds. */
package com.baidu.mapapi.map;

public class Overlay {
}
