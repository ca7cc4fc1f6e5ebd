/*
 * Media-scan completion callback whose constructor ignores the given DownloadManager and whose
 * onScanCompleted does nothing, so finished scans have no effect here.
 */
package app.download.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.dorsavia.kwai.download.DownloadManager;

public class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
   public ScanListener(DownloadManager dlmgr) {
   }

   @Override
   public void onScanCompleted(String path, Uri uri) {
   }
}
