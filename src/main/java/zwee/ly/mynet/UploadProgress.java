/*
 * Callback through which an upload task reports its progress as an integer.
 */
package zwee.ly.mynet;

public interface UploadProgress {

    public void taskProgress(int progress);
}
