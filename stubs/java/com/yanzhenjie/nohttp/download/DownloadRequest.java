// Stand-in for the NoHttp library (not the real one): a request whose body is saved to a file (see
// NoHttp.createDownloadRequest); run it with a DownloadQueue.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest extends BasicRequest {
    final String folder;
    final String fileName;
    final boolean range;
    final boolean deleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName,
                           boolean isRange, boolean isDeleteOld) {
        super(url, method);
        folder = fileFolder;
        this.fileName = fileName;
        range = isRange;
        deleteOld = isDeleteOld;
    }
}
