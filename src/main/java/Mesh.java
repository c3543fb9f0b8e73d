/*
 * Holds a list of faces and draws them by painter's order. Each face gets the current transform,
 * the list is shell-sorted by ascending getS, and the faces are painted from the highest value
 * down.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Mesh {
  
  public Vector faces;
  public boolean light = false;
  
  public void paint( Graphics g, Matrix3D system ) {
    if( this.faces.isEmpty() || g == null || system == null ) return;
    int n = this.faces.size();
    Face face;
    for( int i = 0; i < n; i++ )
      ((Face)this.faces.elementAt(i)).setMatrix(system);
    // Sorting reorders the faces vector itself, so the order carries over between calls.
    this.sort(this.faces);
    for( int i = n-1; i>=0; i-- ) {
      try {
      face = (Face)this.faces.elementAt(i);
      // A face that throws is skipped so the rest still draw.
      face.paint( g, this.light );
      } catch (Exception e) {}
    }
  }
  
  public void addFace( Face face ) {
    this.faces.addElement(face);
  }
  
  public void move( int dx, int dy, int dz ) {
    for( int i = 0; i < this.faces.size(); i++ )
      ((Face)this.faces.elementAt(i)).move( dx, dy, dz );
  }
  
  
  // gap sequence for the shell sort
  final int d[] = {1 , 4 , 10 , 23 , 57 , 145 , 356 , 911 , 1968 , 4711 , 11969 , 27901 , 84801 , 213331 , 543749 , 1355339 , 
                           3501671 , 8810089 , 21521774 , 58548857 , 157840433 , 410151271 , 1131376761 , Integer.MAX_VALUE};

  // shell sort of the faces by ascending getS()
  public void sort(Vector a) {
        
    Face x = null;
    int i = 0, j = 0, k = 0, h = 0;
    int n = a.size();
    
        while (d[h] < n) h++;
        while (--h >= 0) {
            k = d[h];
            for (i = k; i < n; i++) {
                j = i;
                x = (Face) a.elementAt(i);
                int s = x.getS();
                while ((((Face) a.elementAt(j - k)).getS()) > s) {
                    a.setElementAt(a.elementAt(j - k), j);
                    j -= k;
                    // Stops before j-k would go negative.
                    if (j < k)
                        break;
                }
                a.setElementAt(x, j);
            }
        }
  }
  
  public Mesh() {
    this.faces = new Vector();
  }
  
  public Mesh(Vector faces) {
    this.faces = faces;
  }
}
