package nz.pelsarix.gns.gis;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class ShapeScanIterator implements Iterator<ShapeRecord>, Runnable {

  private Scannable source;
  private LinkedList<ShapeRecord> queue;
  private Thread readThread;
  private Rectangle2D extent;
  private boolean intersect;

  private boolean quick;
  /** The read error that ended the scan, if one did. */
  private IOException error;

  public ShapeScanIterator(Scannable source, Rectangle2D extent, boolean intersect, boolean quick) {
    this.source = source;
    // A synchronized list is needed because the scan thread adds records while the caller removes
    // them.
    this.queue = new SynchronizedLinkedList<ShapeRecord>();
    this.readThread = new Thread(this, "Shape Scan Iterator");
    this.extent = extent;
    this.intersect = intersect;
    this.quick = quick;
    // The thread is started last so that every field is set before run() reads it.
    this.readThread.start();
  }

  public boolean hasNext() {
    // The queue is checked again once the thread has ended, so records added between the first
    // check and the end of the scan are still returned. A read error that ended the scan is thrown
    // once the queue is empty.
    if (queue.size() > 0) {
      return true;
    } else if (!this.readThread.isAlive()) {
      if (queue.size() > 0) {
        return true;
      }
      if (error != null) {
        throw new UncheckedIOException(error);
      }
      return false;
    } else {
      try {
        // Polls every 100 ms while the scan is still running and nothing is queued. An interrupt
        // only ends the current wait.
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }
      return this.hasNext();
    }
  }

  public ShapeRecord next() {
    if (!this.hasNext()) {
      throw new NoSuchElementException();
    }
    return this.queue.remove();
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void run() {
    try {
      // An IOException ends the scan; records already queued are still delivered before hasNext
      // throws it.
      source.scanFor(extent, queue, intersect, quick);
    } catch (IOException e) {
      error = e;
    }
  }
}
