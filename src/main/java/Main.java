/*
 * Runs a three-segment snake game on a full-screen canvas. A background thread moves the head 10
 * units per step and drags two trailing segments behind it, key presses set the direction, and
 * paint renders through an offscreen image. All of this state lives in plain fields shared by the
 * thread and the canvas callbacks.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
  
  Display display;
  MyCanvas canvas;
  
  /**
   * Builds a new canvas, with fresh state and its own thread, on each call; the end sequence calls
   * this again to restart.
   */
  public void startApp() {
    display = Display.getDisplay(this);
    canvas = new MyCanvas();
    display.setCurrent(canvas);
  }
  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}
  
  public class MyCanvas extends Canvas {
  
    Main outer = Main.this;
    
    Mesh m, m2;
    Matrix3D mat;
    Loader loader;

    int w, h;
    int direction = 1;
    /**
     * Head position; while steering, z stays y plus 240 because vertical moves change y and z
     * together.
     */
    int x = 0, y = 10, z = 250;
    /**
     * The segments start 10 and 20 units along x from the head; the o fields hold segment 1's
     * previous place during a shift.
     */
    int x1 = x + 10, x2 = x1 + 10, x1o;
    int y1 = y, y2 = y1, y1o;
    int z1 = z, z2 = z1, z1o;
    int key;

    /**
     * When targetPlaced is 0, the next paint picks a new target.
     */
    int xt,yt,zt,targetPlaced=0,score=0;
    /**
     * Milliseconds the thread sleeps per step; drops by 10 per point, never below 50.
     */
    int delay = 300;
    
    /**
     * Stays 0 while playing; after leaving the area it counts fall steps, and past 50 the game
     * restarts.
     */
    int end=0;
    
    Image I;
    Graphics G;
    
    SThread thread;
    
    Random rnd = new Random();
    
    
    public void paint(Graphics g) {
      dbuffer(G);
      g.drawImage(I, w/2, h/2, Graphics.HCENTER | Graphics.VCENTER);
      if(targetPlaced==0) {
        // Targets lie on a 10-unit grid: rand 3 and rand2 5 give xt -30, yt 10, zt 250.
        int rand = Math.abs(rnd.nextInt()) % 12;
        int rand2 = Math.abs(rnd.nextInt()) % 9;
        xt = rand * 10;
        yt = rand2 * 10;
        xt += -60;
        yt += -40;
        zt = yt + 240;
        targetPlaced = 1;
      }
      // Exact equality works because the head also moves only in steps of 10 from x 0, y 10.
      if(x==xt&&y==yt) {
        score++;
        targetPlaced = 0;
        delay = delay-10;
        if(delay<50) delay = 50;
      }
    }
    /**
     * Draws back to front: the background first, then the target before or after the snake
     * depending on its y against the head's; the segment order flips when direction is 2.
     */
    public void dbuffer(Graphics g) {
      g.setColor(0);
      g.fillRect(0,0,w,h);
      
      if(end<4) {
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(0,0,375);
      m.paint(g, mat);
      }
      
      if(y<yt) {
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(xt,yt,zt);
      m2.paint(g, mat); 
      }
      if(y==yt) {
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(xt,yt,zt);
      m2.paint(g, mat);
      }
      if(direction==2) {
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(x2,y2,z2);
      m2.paint(g, mat); 
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(x1,y1,z1);
      m2.paint(g, mat);  
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(x,y,z);
      m2.paint(g, mat);   
      } else {
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(x,y,z);
      m2.paint(g, mat);    
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(x1,y1,z1);
      m2.paint(g, mat);  
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(x2,y2,z2);
      m2.paint(g, mat);   
      }
      
      if(y>yt) {
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(xt,yt,zt);
      m2.paint(g, mat); 
      }
      // Four fall steps in, the background and target are drawn over the snake.
      if(end>3) {
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(0,0,375);
      m.paint(g, mat); 
      mat.unit();
      mat.yrot(0);
      mat.xrot(45);
      mat.translate(xt,yt,zt);
      m2.paint(g, mat);  
      }
      g.setColor(255,255,255);
      g.drawString(Integer.toString(score),0,0,0);
      // Requesting another repaint here keeps the canvas redrawing continuously.
      this.repaint();
    }
    /**
     * Direction 1 raises y, 2 lowers it, 3 lowers x and 4 raises it, as the thread applies them.
     */
    public void keyPressed(int keyCode) {
      if(keyCode == -1)
        direction = 1;
      if(keyCode == -2)
        direction = 2;
      if(keyCode == -3)
        direction = 3;
      if(keyCode == -4)
        direction = 4;
    }
    public MyCanvas() {
      setFullScreenMode(true);
      w = Camera.w = getWidth();
      thread = new SThread();
      h = Camera.h = getHeight();
      Camera.limit = 5000;
      loader = new Loader();
      m = loader.load("/test.s3d",1);
      m2 = loader.load("/a.s3d",1);
      mat = new Matrix3D();
      I = Image.createImage(w, h);
      G = I.getGraphics();
      // Started last so every field the thread reads is already set.
      thread.start();
    }
    
    private class SThread extends Thread {
      MyCanvas owner = MyCanvas.this;
      
      public void run() {
        while(true) {
          try {
            // each step the two trailing segments follow the head
            if(owner.direction == 2 && owner.end == 0) {
            x1o = x1;
            y1o = y1;
            z1o = z1;
            x1 = x;
            x2 = x1o;
            y1 = y;
            y2 = y1o;
            z1 = z;
            z2 = z1o;
            owner.y = owner.y - 10;
            owner.z = owner.z - 10;
            }
            if(owner.direction == 1 && owner.end == 0) {
            x1o = x1;
            y1o = y1;
            z1o = z1;
            x1 = x;
            x2 = x1o;
            y1 = y;
            y2 = y1o;
            z1 = z;
            z2 = z1o;
            owner.y = owner.y + 10;
            owner.z = owner.z + 10;
            }
            if(owner.direction == 3 && owner.end == 0) {
            x1o = x1;
            y1o = y1;
            z1o = z1;
            x1 = x;
            x2 = x1o;
            y1 = y;
            y2 = y1o;
            z1 = z;
            z2 = z1o;
            owner.x = owner.x - 10;
            }
            if(owner.direction == 4 && owner.end == 0) {
            x1o = x1;
            y1o = y1;
            z1o = z1;
            x1 = x;
            x2 = x1o;
            y1 = y;
            y2 = y1o;
            z1 = z;
            z2 = z1o;
            owner.x = owner.x + 10;
            }
            // Once ended, the head keeps falling by 10 in y and rising by 10 in z each step,
            // whatever the direction.
            if(owner.end > 0) { 
            x1o = x1;
            y1o = y1;
            z1o = z1;
            x1 = x;
            x2 = x1o;
            y1 = y;
            y2 = y1o;
            z1 = z;
            z2 = z1o;
            owner.y = owner.y - 10;
            owner.z = owner.z + 10;
            owner.end++;
            }
            if(owner.end>3){
              owner.delay = 50;
            }
            // The new canvas installed here brings its own thread.
            if(owner.end>50) {
              owner.outer.startApp();
              this.wait();
            }
            // Leaving x -60..60 or y -40..50 starts the end count, and the steering blocks then
            // stop running.
            if(owner.y<-40||owner.y>50||owner.x<-60||owner.x>60) owner.end++;
            this.sleep(owner.delay);
          } catch (InterruptedException e) {}
        }
      }
    }
  }
}
