// Stand-in for the camera scanner library's viewfinder: what the scanner view draws over the preview.
package me.dm7.barcodescanner.core;

/**
 * The library's version declares getFramingRect() and setupViewFinder(); this one declares
 * nothing.
 */
public interface IViewFinder {
}
