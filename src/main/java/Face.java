import javax.microedition.lcdui.Graphics;

// one flat coloured polygon of a Mesh
public class Face {

  int color;
  int[] p; // corners as x, y, z triplets
  int[] t; // the corners after setMatrix
  /**
   * Mean depth of the corners, set by setMatrix.
   */
  int s;

  public Face(int color, int[] p) {
    this.color = color;
    this.p = p;
    this.t = new int[p.length];
  }

  /**
   * Must run before paint or getS, which read only t and s.
   */
  public void setMatrix(Matrix3D m) {
    s = 0;
    for (int i = 0; i < p.length; i += 3) {
      for (int k = 0; k < 3; k++)
        t[i + k] = m.get(k, p[i], p[i + 1], p[i + 2]);
      s += t[i + 2];
    }
    // Sum of z divided by the corner count, since p.length is three per corner: depths 100, 100,
    // 200, 200 give 600 * 3 / 12 = 150.
    s = s * 3 / p.length;
  }

  // the depth: larger is farther
  public int getS() {
    return s;
  }

  /**
   * Shifts the untransformed corners; t stays stale until setMatrix runs again.
   */
  public void move(int dx, int dy, int dz) {
    for (int i = 0; i < p.length; i += 3) {
      p[i] += dx;
      p[i + 1] += dy;
      p[i + 2] += dz;
    }
  }

  public void paint(Graphics g, boolean light) {
    int n = p.length / 3;
    int[] x = new int[n], y = new int[n];
    for (int i = 0; i < n; i++) {
      int z = t[i * 3 + 2];
      // One corner behind the viewer or past limit drops the whole face. The z <= 0 check also
      // keeps the divisions below off zero.
      if (z <= 0 || z > Camera.limit) return;
      x[i] = Camera.w / 2 + t[i * 3] * Camera.w / z;
      // Screen y grows downward, hence the minus. Both axes scale by w: x 10 at depth 200 lands 10
      // * w / 200 pixels off centre.
      y[i] = Camera.h / 2 - t[i * 3 + 1] * Camera.w / z;
    }
    int c = color;
    if (light) {
      // shade by how squarely the face looks at the viewer
      int ax = t[3] - t[0], ay = t[4] - t[1], az = t[5] - t[2];
      int bx = t[6] - t[0], by = t[7] - t[1], bz = t[8] - t[2];
      double nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
      // Cosine between the face normal and the view axis; abs lights both sides alike.
      double f = Math.abs(nz) / Math.sqrt(nx * nx + ny * ny + nz * nz);
      c = 0;
      // Scales blue, green and red apart: 0xC08040 at f 0.5 becomes 0x604020.
      for (int k = 0; k <= 16; k += 8)
        c |= (int) (((color >> k) & 255) * f) << k;
    }
    g.setColor(c);
    // Fans out from corner 0, which covers convex polygons only.
    for (int i = 2; i < n; i++)
      g.fillTriangle(x[0], y[0], x[i - 1], y[i - 1], x[i], y[i]);
  }
}
