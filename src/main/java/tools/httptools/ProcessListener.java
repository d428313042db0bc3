package tools.httptools;

import java.io.IOException;

/**
 * encapsulate the listener of download process.
 *
 */
public interface ProcessListener {
     /**
      * current counts bytes written; total is the declared length.
      */
     void processPer(long current, long total);

     /**
      * True only when the whole body was written.
      */
     void success(boolean flag);

     void fail(IOException e);
}
