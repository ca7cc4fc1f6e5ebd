/*
 * Serializable holder for one download's descriptive strings and a finished flag; it has no
 * behavior of its own.
 */
package app.download.media;

import java.io.Serializable;

public class DownloadItem implements Serializable {
    public String name;
    public String path;
    public String url;
    public String thumbnail;
    public String mimeType;
    public String date;
    public boolean finished;
}
