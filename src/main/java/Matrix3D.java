// a 3x4 transform; each call applies its step after the ones made before it
public class Matrix3D {

  /**
   * Rows x, y, z; entries 3, 7, 11 hold translation. unit must run first.
   */
  double[] m;

  public void unit() {
    m = new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
  }

  public void translate(int x, int y, int z) {
    m[3] += x;
    m[7] += y;
    m[11] += z;
  }

  // turns +y towards +z
  public void xrot(int degrees) {
    rot(1, 2, degrees);
  }

  // turns +z towards +x
  public void yrot(int degrees) {
    rot(2, 0, degrees);
  }

  // turns row a towards row b
  void rot(int a, int b, int degrees) {
    double r = Math.toRadians(degrees), c = Math.cos(r), s = Math.sin(r);
    for (int i = 0; i < 4; i++) {
      // Turning the translation column too makes the rotation apply after earlier translations.
      double p = m[a * 4 + i], q = m[b * 4 + i];
      // xrot(90) on unit: row y becomes minus row z, row z becomes row y.
      m[a * 4 + i] = c * p - s * q;
      m[b * 4 + i] = s * p + c * q;
    }
  }

  // coordinate k (0 x, 1 y, 2 z) of the point x, y, z after the transform
  public int get(int k, int x, int y, int z) {
    // The cast truncates toward zero.
    return (int) (m[k * 4] * x + m[k * 4 + 1] * y + m[k * 4 + 2] * z + m[k * 4 + 3]);
  }
}
