// Stand-in for the camera scanner library's viewfinder: what the scanner view draws over the preview.
package f.a.a.a;

public interface e_2 {
}
