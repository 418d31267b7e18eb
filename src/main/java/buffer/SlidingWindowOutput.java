/*
 * Keeps a circular window of recently written bytes and streams them to an OutputStream. writePos
 * is where the next byte goes and flushPos marks the first byte not yet sent. When writePos
 * reaches windowSize, flushBuffer sends the pending bytes and wraps both positions to zero, but
 * the bytes stay in the buffer so copyFromHistory and peekByte can still read them. setWindowSize
 * must run before any write.
 */
package buffer;

import java.io.IOException;
import java.io.OutputStream;

public class SlidingWindowOutput {
   byte[] buffer;
   int writePos;
   int flushPos;
   OutputStream out;
   int windowSize = 0;

   // Repeats bytes written earlier in the circular window, flushing whenever the window fills.
   public void copyFromHistory(int distance, int length) throws IOException {
      // Distance 0 means the last byte written. Example: window 8, writePos 2 and distance 3 give
      // pos -2, which wraps to 6.
      int pos = this.writePos - distance - 1;
      if (pos < 0) {
         pos += this.windowSize;
      }

      for (int n = length; n != 0; --n) {
         if (pos >= this.windowSize) {
            pos = 0;
         }
         // Copying one byte at a time lets a length longer than the distance repeat bytes just
         // copied. Distance 0 with length 4 writes the last byte four times.
         this.buffer[this.writePos++] = this.buffer[pos++];
         if (this.writePos >= this.windowSize) {
            this.flushBuffer();
         }
     }
   }

   public void setWindowSize(int size) {
      // The old buffer is reused only when the size is unchanged, and both positions are reset
      // either way.
      if (this.buffer == null || this.windowSize != size) {
         this.buffer = new byte[size];
      }
      this.windowSize = size;
      this.writePos = 0;
      this.flushPos = 0;
   }

   public void flushBuffer() throws IOException {
      int write = this.writePos - this.flushPos;
      if (write != 0) {
         this.out.write(this.buffer, this.flushPos, write);
         if (this.writePos >= this.windowSize) {
            this.writePos = 0;
         }

         this.flushPos = this.writePos;
      }
   }

   public byte peekByte(int distance) {
      int pos = this.writePos - distance - 1;
      if (pos < 0) {
         pos += this.windowSize;
      }

      return this.buffer[pos];
   }

   public void setKeepPosition(boolean keep) {
      if (!keep) {
         this.writePos = 0;
         this.flushPos = 0;
      }
   }

   public void writeByte(byte data) throws IOException {
      this.buffer[this.writePos++] = data;
      if (this.writePos >= this.windowSize) {
         this.flushBuffer();
      }
   }

   public void closeStream() throws IOException {
      this.flushBuffer();
      this.out = null;
   }

   public void switchOutput(OutputStream newOut) throws IOException {
      this.closeStream();
      this.out = newOut;
   }
}
